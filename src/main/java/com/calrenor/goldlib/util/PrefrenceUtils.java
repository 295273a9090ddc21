/*
 * Stores and reads two small records, each a status int and a prize float, in two separate private
 * SharedPreferences files named by the constants. Each save method writes both keys in one commit.
 * Each get method builds a fresh bean from those keys, so it sees whatever the last save wrote.
 */
package com.calrenor.goldlib.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.calrenor.goldlib.bean.InviteInfo;
import com.calrenor.goldlib.bean.SupplyInfo;

public class PrefrenceUtils {
	public static final String SUPPLEY_INFO_NAME = "supplyinfo";
	public static final String INVITE_INFO_NAME = "inviteinfo";

	public static void saveInviteInfo(Context context, int status, float prize) {
		SharedPreferences spf = context.getSharedPreferences(INVITE_INFO_NAME,
				Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = spf.edit();
		editor.putInt("status", status);
		editor.putFloat("prize", prize);
		// commit writes synchronously before returning; its success result is ignored.
		editor.commit();
	}

	public static InviteInfo getInviteInfo(Context context) {
		InviteInfo inviteInfo = new InviteInfo();
		// With a null context the bean is returned as constructed; absent keys read as 0 and 0f.
		if (context != null) {
			SharedPreferences spf = context.getSharedPreferences(
					INVITE_INFO_NAME, Context.MODE_PRIVATE);
			inviteInfo.status = spf.getInt("status", 0);
			inviteInfo.prize = spf.getFloat("prize", 0);
		}
		return inviteInfo;
	}

	public static void saveSupplyInfo(Context context, int status, float prize){
		SharedPreferences spf = context.getSharedPreferences(SUPPLEY_INFO_NAME,
				Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = spf.edit();
		editor.putInt("status", status);
		editor.putFloat("prize", prize);
		editor.commit();
	}

	public static SupplyInfo getSupplyInfo(Context context) {
		SupplyInfo supplyInfo = new SupplyInfo();
		if (context != null) {
			SharedPreferences spf = context.getSharedPreferences(
					SUPPLEY_INFO_NAME, Context.MODE_PRIVATE);
			// Both records use the same key names, so only the file name keeps supply data apart
			// from invite data.
			supplyInfo.status = spf.getInt("status", 0);
			supplyInfo.prize = spf.getFloat("prize", 0);
		}
		return supplyInfo;
	}
}
