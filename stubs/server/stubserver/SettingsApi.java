package stubserver;

/**
 * Version info and the events inbox paths of the server stand-in.
 */
class SettingsApi {

    private final Store store;

    SettingsApi(StubServer server) {
        store = server.getStore();
    }
}
