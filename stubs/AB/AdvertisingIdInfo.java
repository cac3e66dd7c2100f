// Stand-in for Play services' AdvertisingIdClient.Info: the device's advertising id and whether the
// user limited ad tracking.
package AB;

public final class AdvertisingIdInfo {
    public final String id;
    public final boolean limitAdTracking;

    public AdvertisingIdInfo(String id, boolean limitAdTracking) {
        this.id = id;
        this.limitAdTracking = limitAdTracking;
    }
}
