/*
 * Looks up the device maker in tb_factory with a LIKE match on Build.MANUFACTURER, then reads that
 * factory's rows from tb_appinfo into AdaptEntry objects. The caller supplies the database, and
 * only destroy closes it.
 */
package com.dalvono.cma.adapt;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Build;

import java.util.ArrayList;
import java.util.List;

public final class AdaptBaseFactory implements AdaptFactory {
	private static final String ADAPT_TABLE_NAME_FACTORY = "tb_factory";
	private static final String ADAPT_TABLE_NAME_APPINFO = "tb_appinfo";
	private SQLiteDatabase mDb;

	public AdaptBaseFactory(SQLiteDatabase db) {
		this.mDb = db;
	}

	@Override
	public List<AdaptEntry> getAdaptEntries() {
		Cursor faccursor = null;
		Cursor cursor = null;
		try {
			faccursor = this.mDb.query(ADAPT_TABLE_NAME_FACTORY,
					new String[] { "pk_fac_id" }, "fac_name like ?",
					new String[] { "%" + Build.MANUFACTURER + "%" }, null,
					null, null);
			// Zero matching factories and several matching factories both give null, so an
			// ambiguous manufacturer name yields no entries rather than a guess.
			if (faccursor.getCount() != 1)
				return null;
			faccursor.moveToFirst();
			int facID = faccursor.getInt(0);
			cursor = this.mDb.query(ADAPT_TABLE_NAME_APPINFO, new String[] {
					"ai_code", "ai_pkg_name", "ai_clz_name" },
					"fk_fac_id = ?", new String[] { String.valueOf(facID) },
					null, null, null);
			// With no app rows, moveToFirst leaves the cursor after the last row, so the loop is
			// skipped and an empty list is returned.
			cursor.moveToFirst();
			List<AdaptEntry> list = new ArrayList<AdaptEntry>();
			while (!cursor.isAfterLast()) {
				AdaptEntry entry = new AdaptEntry();
				entry.code = cursor.getString(0);
				entry.pkgName = cursor.getString(1);
				entry.clzName = cursor.getString(2);
				list.add(entry);

				cursor.moveToNext();
			}
			return list;
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (faccursor != null)
				faccursor.close();
			if (cursor != null) {
				cursor.close();
			}
		}
		return null;
	}

	@Override
	public void destroy() {
		if (this.mDb != null)
			this.mDb.close();
	}
}
