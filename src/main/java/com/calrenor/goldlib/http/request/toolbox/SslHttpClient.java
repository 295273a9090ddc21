/*
 * The constructor loads the store and builds the socket factory. DefaultHttpClient calls
 * createClientConnectionManager lazily, on first use, and that method registers plain http on port
 * 80 and the factory for https on mHttpsPort. The factory and the port must both be set before any
 * request runs.
 */
package com.calrenor.goldlib.http.request.toolbox;

import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;

import java.io.IOException;
import java.io.InputStream;
import java.security.GeneralSecurityException;
import java.security.KeyStore;

/**
 * An HttpClient whose https scheme, on the given port, trusts the certificates of the key store
 * read from the stream (a BKS store, as R.raw.client is) with the given password. Connections are
 * shared safely between Volley's network threads.
 */
public class SslHttpClient extends DefaultHttpClient {

	private final SSLSocketFactory mSslSocketFactory;
	private final int mHttpsPort;

	public SslHttpClient(InputStream keyStore, String password, int httpsPort) {
		try {
			KeyStore store = KeyStore.getInstance("BKS");
			// The stream is always closed in the finally block, whether or not loading succeeds,
			// so the caller must not reuse it.
			store.load(keyStore, password.toCharArray());
			mSslSocketFactory = new SSLSocketFactory(store);
		} catch (IOException | GeneralSecurityException e) {
			// A wrong password or an unreadable stream makes the constructor fail at once instead
			// of producing a client that cannot connect.
			throw new IllegalStateException("trust store not readable", e);
		} finally {
			try {
				keyStore.close();
			} catch (IOException e) {
			}
		}
		mHttpsPort = httpsPort;
	}

	@Override
	protected ClientConnectionManager createClientConnectionManager() {
		SchemeRegistry registry = new SchemeRegistry();
		registry.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
		registry.register(new Scheme("https", mSslSocketFactory, mHttpsPort));
		return new ThreadSafeClientConnManager(getParams(), registry);
	}
}
