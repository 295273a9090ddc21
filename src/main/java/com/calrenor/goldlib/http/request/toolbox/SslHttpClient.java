package com.calrenor.goldlib.http.request.toolbox;

import android.util.Log;

import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;

import java.io.IOException;
import java.io.InputStream;
import java.security.KeyStore;

/**
 * An HttpClient whose https scheme, on the given port, trusts the certificates of the key store
 * read from the stream (a BKS store, as R.raw.client is) with the given password.
 * Where that store cannot be read, https trusts what the platform trusts. Connections are shared
 * safely between Volley's network threads.
 */
public class SslHttpClient extends DefaultHttpClient {

	private static final String TAG = "SslHttpClient";

	private final KeyStore mTrustStore;
	private final int mHttpsPort;

	public SslHttpClient(InputStream keyStore, String password, int httpsPort) {
		mTrustStore = loadKeyStore(keyStore, password);
		mHttpsPort = httpsPort;
	}

	private static KeyStore loadKeyStore(InputStream in, String password) {
		try {
			KeyStore store = KeyStore.getInstance("BKS");
			store.load(in, password == null ? null : password.toCharArray());
			return store;
		} catch (Exception e) {
			Log.w(TAG, "trust store not readable, using the platform's: " + e);
			return null;
		} finally {
			try {
				in.close();
			} catch (IOException e) {
			}
		}
	}

	@Override
	protected ClientConnectionManager createClientConnectionManager() {
		SchemeRegistry registry = new SchemeRegistry();
		registry.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
		registry.register(new Scheme("https", createSslSocketFactory(), mHttpsPort));
		return new ThreadSafeClientConnManager(getParams(), registry);
	}

	private SSLSocketFactory createSslSocketFactory() {
		if (mTrustStore != null) {
			try {
				return new SSLSocketFactory(mTrustStore);
			} catch (Exception e) {
				Log.w(TAG, "trust store not usable, using the platform's: " + e);
			}
		}
		return SSLSocketFactory.getSocketFactory();
	}
}
