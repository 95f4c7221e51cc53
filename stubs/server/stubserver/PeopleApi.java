package stubserver;

/**
 * Users: lists, search, encounter, follows, blocks and gifts of a user paths of the server stand-in.
 */
class PeopleApi {

    private final Store store;

    PeopleApi(StubServer server) {
        store = server.getStore();
    }
}
