/* Stand-in: part of the replacement backend (see BackendServer) - the paths of the app's Welife screens. */
package cn.callatec.server;

final class WelifeRoutes {
    private WelifeRoutes() {}

    static void register(BackendServer s) {
    }
}
