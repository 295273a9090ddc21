package stubserver;

import org.junit.rules.ExternalResource;

/**
 * JUnit rule: starts a {@link StubServer} before each test and stops it after.
 * {@code @Rule public final StubServerRule server = new StubServerRule();} then
 * {@code server.get().area(UpdateArea.class)}.
 */
public final class StubServerRule extends ExternalResource {
    private StubServer server;

    @Override
    protected void before() throws Throwable {
        server = StubServer.start();
    }

    @Override
    protected void after() {
        server.stop();
        server = null;
    }

    public StubServer get() {
        return server;
    }
}
