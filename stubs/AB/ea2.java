// Stand-in for Firebase Cloud Messaging's RemoteMessage.Notification: its title b and body c.
package AB;

public final class ea2 {
    public final String b;
    public final String c;

    public ea2(H00 params) {
        this.b = params.get("title");
        this.c = params.get("body");
    }
}
