// Stand-in for the map type of Firebase Cloud Messaging's message data (see Wh1).
package AB;

import java.util.HashMap;

public final class If extends HashMap<String, String> {
}
