// Stand-in for the MAC device authoriser server (arg_mac_authorizator_server + sha1(mac)): a device
// authorisation (licence) server, so it always refuses. It answers the restricted token
// (arg_mac_authorizator_restricted_token) for every device; the CSM stand-in likewise refuses
// activation codes.
package stubs.server;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

final class DeviceAuthStandIn {

    /** The MAC digests that asked, oldest first. */
    static final List<String> asked = new CopyOnWriteArrayList<>();

    private DeviceAuthStandIn() {
    }

    static StandInServers.Response handle(StandInServers.Request request) {
        asked.add(request.path.substring("/auth/mac/".length()));
        return StandInServers.Response.text(200, "text/plain", "access_restricted");
    }
}
