/* Stand-in: part of the replacement backend (see BackendServer) - the paths of the app's Sinfo screens. */
package cn.callatec.server;

final class SinfoRoutes {
    private SinfoRoutes() {}

    static void register(BackendServer s) {
    }
}
