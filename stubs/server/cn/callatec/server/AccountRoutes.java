/* Stand-in: part of the replacement backend (see BackendServer) - the paths of the app's Account screens. */
package cn.callatec.server;

final class AccountRoutes {
    private AccountRoutes() {}

    static void register(BackendServer s) {
    }
}
