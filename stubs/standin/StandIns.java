// Starts every stand-in server of stubs/standin on loopback in one process: IDM REST (idm.port, 7001),
// notification service (notification.port, 7002), PSM (psm.port, 7003), compute console API
// (compute.port, 7004) and SDI (sdi.port, 7011), each with the system properties its own main reads.
package standin;

public class StandIns {
    public static void main(String[] args) throws Exception {
        IdmServer.main(args);
        NotificationServer.main(args);
        PsmServer.main(args);
        ComputeApiServer.main(args);
        SdiServer.main(args);
    }
}
