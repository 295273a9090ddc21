/*
 * Base for zip theme sources; closeResource closes mIs, ignoring null and close failures.
 */
package com.dalvono.cma.theme;

import java.io.InputStream;

public abstract class ZipResource implements IThemeSource {

	InputStream mIs;

	@Override
	public void closeResource() {
		if(mIs == null){
			return;
		}
		try {
			mIs.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
