/*
 * Uses StubServerRule, which JUnit wraps around each test, to check that a listed host name
 * resolves to the stub server's address while an unlisted name fails to resolve.
 */
package stubserver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import java.net.InetAddress;
import java.net.UnknownHostException;

import org.junit.Rule;
import org.junit.Test;

/**
 * The hosts setting: the code's host names reach the local server, and nothing else. (The trust
 * setting is the code's own: the gold box's requests go over https through R.raw.client.)
 */
public class HostsSettingTest {
    @Rule
    public final StubServerRule server = new StubServerRule();

    @Test
    public void aHostOutsideTheListDoesNotResolve() throws Exception {
        assertEquals(server.get().address(), InetAddress.getByName("update.vendor.example"));
        try {
            // Resolving must throw UnknownHostException; if an address comes back, the test
            // reaches fail().
            InetAddress.getByName("example.org");
            fail("example.org resolved");
        } catch (UnknownHostException expected) {
        }
    }
}
