/* Stand-in: part of the replacement backend (see BackendServer) - the paths of the app's Personal screens. */
package cn.callatec.server;

final class PersonalRoutes {
    private PersonalRoutes() {}

    static void register(BackendServer s) {
    }
}
