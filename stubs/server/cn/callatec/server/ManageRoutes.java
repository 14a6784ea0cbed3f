/* Stand-in: part of the replacement backend (see BackendServer) - the paths of the app's Manage screens. */
package cn.callatec.server;

final class ManageRoutes {
    private ManageRoutes() {}

    static void register(BackendServer s) {
    }
}
