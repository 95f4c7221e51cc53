package stubserver;

/**
 * Note feeds, note detail, comments, likes, reports and the media paywall paths of the server stand-in.
 */
class NotesApi {

    private final Store store;

    NotesApi(StubServer server) {
        store = server.getStore();
    }
}
