package stubserver;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.InputStream;
import java.math.BigInteger;
import java.net.InetAddress;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.security.PrivateKey;
import java.security.SecureRandom;
import java.security.Signature;
import java.security.cert.Certificate;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.text.SimpleDateFormat;
import java.util.Collection;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import javax.security.auth.x500.X500Principal;

/**
 * The https server's key and certificate, made at start: a new RSA key and a certificate naming
 * every host of hosts.txt (and the bind address) as a subject alternative name, signed by the test
 * CA of stubs/server/ca.p12 (tools/gen_stub_ca.sh). Clients trust that CA: the JVM through
 * stubs/server/trust.p12, the code's own BKS store through R.raw.client.
 */
final class Certificates {
    private static final String CA_PASSWORD = "changeit";
    private static final byte[] SHA256_WITH_RSA = {0x2a, (byte) 0x86, 0x48, (byte) 0x86, (byte) 0xf7, 0x0d, 0x01, 0x01, 0x0b};
    private static final byte[] SUBJECT_ALT_NAME = {0x55, 0x1d, 0x11};

    /** The last context made, reused while the CA file, hosts and address stay the same. */
    private static String lastKey;
    private static SSLContext lastContext;

    private Certificates() {}

    /** A server-side TLS context presenting a certificate for hosts and address. */
    static synchronized SSLContext serverContext(String caFile, Collection<String> hosts, InetAddress address)
            throws Exception {
        String key = caFile + " " + hosts + " " + address;
        if (!key.equals(lastKey)) {
            lastContext = newContext(caFile, hosts, address);
            lastKey = key;
        }
        return lastContext;
    }

    private static SSLContext newContext(String caFile, Collection<String> hosts, InetAddress address) throws Exception {
        KeyStore ca = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(caFile)) {
            ca.load(in, CA_PASSWORD.toCharArray());
        }
        PrivateKey caKey = (PrivateKey) ca.getKey("ca", CA_PASSWORD.toCharArray());
        X509Certificate caCert = (X509Certificate) ca.getCertificate("ca");

        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        generator.initialize(2048);
        KeyPair pair = generator.generateKeyPair();
        X509Certificate leaf = sign(caKey, caCert, pair, hosts, address);

        KeyStore store = KeyStore.getInstance("PKCS12");
        store.load(null, null);
        store.setKeyEntry("server", pair.getPrivate(), CA_PASSWORD.toCharArray(), new Certificate[] {leaf, caCert});
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(store, CA_PASSWORD.toCharArray());
        // the first provider's TLS: under Robolectric that is Conscrypt, and SunJSSE's engine then
        // fails to start (its curve set asks Conscrypt for binary curves)
        SSLContext context = SSLContext.getInstance("TLS");
        context.init(kmf.getKeyManagers(), null, new SecureRandom());
        return context;
    }

    private static X509Certificate sign(PrivateKey caKey, X509Certificate caCert, KeyPair pair,
            Collection<String> hosts, InetAddress address) throws Exception {
        ByteArrayOutputStream names = new ByteArrayOutputStream();
        for (String host : hosts) {
            names.write(der(0x82, host.getBytes("US-ASCII")));        // dNSName
        }
        names.write(der(0x87, address.getAddress()));                // iPAddress
        byte[] extensions = der(0xa3, der(0x30, der(0x30, der(0x06, SUBJECT_ALT_NAME), der(0x04, der(0x30, names.toByteArray())))));
        byte[] algorithm = der(0x30, der(0x06, SHA256_WITH_RSA), new byte[] {0x05, 0x00});
        long now = System.currentTimeMillis();
        byte[] validity = der(0x30, time(new Date(now - 86400000L)), time(new Date(now + 3650L * 86400000L)));
        String first = hosts.isEmpty() ? address.getHostAddress() : hosts.iterator().next();
        byte[] tbs = der(0x30,
                der(0xa0, der(0x02, new byte[] {2})),                 // version 3
                der(0x02, new BigInteger(63, new SecureRandom()).add(BigInteger.ONE).toByteArray()),
                algorithm,
                caCert.getSubjectX500Principal().getEncoded(),
                validity,
                new X500Principal("CN=" + first + ", O=Local replacement server").getEncoded(),
                pair.getPublic().getEncoded(),
                extensions);
        Signature signature = Signature.getInstance("SHA256withRSA");
        signature.initSign(caKey);
        signature.update(tbs);
        byte[] signed = signature.sign();
        byte[] bits = new byte[signed.length + 1];
        System.arraycopy(signed, 0, bits, 1, signed.length);
        byte[] certificate = der(0x30, tbs, algorithm, der(0x03, bits));
        return (X509Certificate) CertificateFactory.getInstance("X.509")
                .generateCertificate(new ByteArrayInputStream(certificate));
    }

    private static byte[] time(Date date) throws Exception {
        SimpleDateFormat format = new SimpleDateFormat("yyMMddHHmmss'Z'", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return der(0x17, format.format(date).getBytes("US-ASCII"));    // UTCTime
    }

    /** One DER element: tag, length, then the parts as its content. */
    private static byte[] der(int tag, byte[]... parts) {
        ByteArrayOutputStream content = new ByteArrayOutputStream();
        for (byte[] part : parts) {
            content.write(part, 0, part.length);
        }
        int length = content.size();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(tag);
        if (length < 0x80) {
            out.write(length);
        } else {
            int bytes = length > 0xffff ? 3 : length > 0xff ? 2 : 1;
            out.write(0x80 | bytes);
            for (int i = bytes - 1; i >= 0; i--) {
                out.write(length >> (8 * i));
            }
        }
        out.write(content.toByteArray(), 0, length);
        return out.toByteArray();
    }
}
