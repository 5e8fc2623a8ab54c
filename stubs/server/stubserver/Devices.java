package stubserver;

import static stubserver.StubServer.*;

/**
 * Devices: control boxes, locks and building doors, as rows of each user's device list.
 */
class Devices {

    static void routes() {
        on(ELOCK, 150, Devices::getAllDeviceList);
    }

    static Object getAllDeviceList(Req q) {
        return a(14, "elist", q.user().devices);
    }
}
