package stubserver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.InputStream;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** The hosts and trust setting: the code's host names reach the local server, and nothing else. */
@RunWith(RobolectricTestRunner.class)
// LauncherApplication does not compile yet (see README); the plain Application stands in until it does.
@Config(application = android.app.Application.class)
public class TrustSettingTest {
    @Rule
    public final StubServerRule server = new StubServerRule();

    /** The trust store the code opens itself (R.raw.client, BKS, its placeholder password), as it opens it. */
    @Test
    public void theCodesOwnTrustStoreReachesTheServerOnPort443() throws Exception {
        DefaultHttpClient client = new DefaultHttpClient();
        KeyStore trustStore = KeyStore.getInstance("bks");
        try (InputStream in = RuntimeEnvironment.getApplication().getResources()
                .openRawResource(com.calrenor.elegant.R.raw.client)) {
            trustStore.load(in, "KEYSTORE_PASSWORD".toCharArray());
        }
        client.getConnectionManager().getSchemeRegistry().register(new Scheme("https", new SSLSocketFactory(trustStore), 443));
        HttpPost post = new HttpPost("https://id.api.goldenlauncher.com/feedback/add.do");
        List<NameValuePair> form = new ArrayList<NameValuePair>();
        form.add(new BasicNameValuePair("content", "works"));
        post.setEntity(new UrlEncodedFormEntity(form));
        HttpResponse response = client.execute(post);
        assertEquals(200, response.getStatusLine().getStatusCode());
        assertTrue(EntityUtils.toString(response.getEntity()).contains("\"id\":1"));
        client.getConnectionManager().shutdown();
        assertEquals("works", server.get().area(FeedbackArea.class).feedbacks().get(0).get("content"));
    }

    @Test
    public void aHostOutsideTheListDoesNotResolve() throws Exception {
        assertEquals(server.get().address(), InetAddress.getByName("update.vendor.example"));
        try {
            InetAddress.getByName("example.org");
            fail("example.org resolved");
        } catch (UnknownHostException expected) {
        }
    }
}
