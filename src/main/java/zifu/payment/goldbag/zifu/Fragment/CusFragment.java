/*
 * Finds, once when the class loads, the first non-loopback IPv4 address across the device's
 * network interfaces and keeps it in a static field.
 */
package zifu.payment.goldbag.zifu.Fragment;

import android.app.Fragment;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Collections;

public class CusFragment extends Fragment {
    /** The device's IPv4 address, sent with Alipay orders. */
    public static String IP = localIp();

    private static String localIp() {
        try {
            // Interfaces and addresses are walked in the order the platform lists them, so with
            // several networks up the result depends on that order.
            for (NetworkInterface networkInterface : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                for (InetAddress address : Collections.list(networkInterface.getInetAddresses())) {
                    if (!address.isLoopbackAddress() && address instanceof Inet4Address) {
                        return address.getHostAddress();
                    }
                }
            }
        } catch (SocketException e) {
            // An enumeration error and having no IPv4 address both leave IP null.
            return null;
        }
        return null;
    }
}
