package stubserver;

/**
 * My own space: locked accounts, VIP refresh, head picture, photo album, who likes me paths of the server stand-in.
 */
class SpaceApi {

    private final Store store;

    SpaceApi(StubServer server) {
        store = server.getStore();
    }
}
