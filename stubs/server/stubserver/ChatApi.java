package stubserver;

/**
 * Letters, paid media in letters and the random chat paths of the server stand-in.
 */
class ChatApi {

    private final Store store;

    ChatApi(StubServer server) {
        store = server.getStore();
    }
}
