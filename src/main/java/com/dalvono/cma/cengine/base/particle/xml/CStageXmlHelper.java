/*
 * Reads a particle scene description from an input stream with a SAX parser and passes each parse
 * event to a CXmlHandler, which fills in the given CyScene. Any failure during parsing is shown as
 * a long toast and printed, and parse returns false. A single shared instance is created when the
 * class loads.
 */
package com.dalvono.cma.cengine.base.particle.xml;

import android.app.Activity;
import android.content.Context;
import android.widget.Toast;

import com.dalvono.cma.cengine.base.particle.CyScene;

import java.io.IOException;
import java.io.InputStream;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.SAXException;

public class CStageXmlHelper {

	/**
	 * Created eagerly, so getInstance only returns it; the synchronized modifier guards no lazy
	 * creation.
	 */
	private static CStageXmlHelper instance = new CStageXmlHelper();

	public static synchronized CStageXmlHelper getInstance() {
		return instance;
	}

	/**
	 * Returns true only when sp.parse completes; any exception leaves isSuccess false. The scene
	 * may already be partly filled when parsing stops early.
	 */
	public boolean parse(InputStream is, CyScene scene, final Context context) {
		boolean isSuccess = false;
		try {
			SAXParserFactory spf = SAXParserFactory.newInstance();
			// do not resolve external entities; ignored where the parser lacks these features
			try {
				spf.setFeature("http://xml.org/sax/features/external-general-entities", false);
				spf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			} catch (Exception ignored) {
			}
			SAXParser sp = spf.newSAXParser();
			CXmlHandler handler = new CXmlHandler(scene);
			sp.parse(is, handler);
			isSuccess = true;
		} catch (final ParserConfigurationException e) {
			showToast(e.toString(), context);
			e.printStackTrace();
		} catch (final SAXException e) {
			showToast(e.toString(), context);
			e.printStackTrace();
		} catch (final IOException e) {
			showToast(e.toString(), context);
			e.printStackTrace();
		} catch (final Exception e) {
			showToast(e.toString(), context);
			e.printStackTrace();
		}
		return isSuccess;
	}

	private void showToast(String str, final Context context) {
		try {
			// The toast needs an Activity; any other Context makes this cast throw, and the catch
			// below only prints the error.
			Activity act = (Activity) context;
			final String msg = str;
			// Posting through runOnUiThread lets the toast appear whichever thread parse runs on.
			act.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					Toast.makeText(context, msg, Toast.LENGTH_LONG).show();
				}
			});

		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
