/* Stand-in: part of the replacement backend (see BackendServer) - the paths of the app's Workspace screens. */
package cn.callatec.server;

final class WorkspaceRoutes {
    private WorkspaceRoutes() {}

    static void register(BackendServer s) {
    }
}
