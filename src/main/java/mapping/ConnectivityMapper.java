/*
 * Maps a network's capabilities to transport names, testing the five known transports in a fixed
 * order.
 */
package mapping;

import android.net.NetworkCapabilities;
import java.util.ArrayList;
import java.util.List;

/** Names the connection types of a network. */
public final class ConnectivityMapper {
    /**
     * Parallel to NAMES: index i of each array describes the same transport, so both arrays must
     * change together.
     */
    private static final int[] TRANSPORTS = {
        NetworkCapabilities.TRANSPORT_WIFI, NetworkCapabilities.TRANSPORT_CELLULAR, NetworkCapabilities.TRANSPORT_ETHERNET,
        NetworkCapabilities.TRANSPORT_VPN, NetworkCapabilities.TRANSPORT_BLUETOOTH};
    private static final String[] NAMES = {"wifi", "mobile", "ethernet", "vpn", "bluetooth"};

    public static List<String> toTypes(NetworkCapabilities capabilities) {
        List<String> types = new ArrayList<>();
        if (capabilities == null) {
            types.add("none");
            return types;
        }
        // Wi-Fi plus VPN yields [wifi, vpn] in array order; a null argument yields [none], and no
        // match yields [other].
        for (int i = 0; i < TRANSPORTS.length; i++) {
            if (capabilities.hasTransport(TRANSPORTS[i])) types.add(NAMES[i]);
        }
        if (types.isEmpty()) types.add("other");
        return types;
    }
}
