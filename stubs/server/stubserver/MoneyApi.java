package stubserver;

/**
 * Points, sign-in, VIP, wallet, gifts and games paths of the server stand-in.
 */
class MoneyApi {

    private final Store store;

    MoneyApi(StubServer server) {
        store = server.getStore();
    }
}
