package stubserver;

/**
 * Posting notes, tags, the photo wall and the lists of notes with news paths of the server stand-in.
 */
class PostApi {

    private final Store store;

    PostApi(StubServer server) {
        store = server.getStore();
    }
}
