/*
 * Static helpers behind the keyguard settings. Most values live in the BasePreference singleton:
 * the locker switch, the message switch stored as "true" or "false", a one-shot tips flag, and the
 * user's package list joined with ':'. Other methods read Settings.Secure to tell whether the
 * notification listener (API level 18 and above) or the accessibility service (below 18) is turned
 * on. A filter of social packages is parsed once from an XML resource into a static map. The call
 * and SMS icons and package names come from the launcher's adapt configuration, with bundled
 * fallbacks. Both notification services call getKeyguardMsgListAsString and the two package-name
 * getters on every event.
 */
package com.dalvono.cma.keyguard.setting;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;

import com.dalvono.cma.BasePreference;
import com.dalvono.cma.adapt.AdaptConfigs;
import com.dalvono.cma.adapt.AdaptEntry;
import com.dalvono.cma.keyguard.util.ULog;
import com.dalvono.launcherin.Launcher;
import com.dalvono.launcherin.R;

import java.io.IOException;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Provide some settings for start keyguard
 * 
 */
public class KeyguardSetting {
	/**
	 * This string is compared, ignoring case, against each entry of the enabled accessibility
	 * services list. It must match KeyguardNotificationService's flattened component name, or the
	 * check below never succeeds.
	 */
	private static final String NOTIFY_SERVICE = "com.dalvono.launcherin/com.dalvono.cma.keyguard.notification.KeyguardNotificationService";
	private static final String CHECK_SERVICES_LIST = "enabled_accessibility_services";
	private static final String CHECK_ENABLE = "accessibility_enabled";
	
	private static final boolean DEBUG = false;
	
	private KeyguardSetting() {}

	public static boolean isKeyguardOperationTipsNeeded(Context context) {
		boolean result = false;
		BasePreference pref = BasePreference.getInstance();
		if(null != pref) {
			// One-shot flag: a true value is cleared as soon as it is read, so only the first call
			// after it was set returns true.
			result = pref.getKeyguardMsgTipsEnabled();
			if(result) {
				pref.setKeyguardMsgTipsEnabled(false);
			}
		}
		
		return result;
	}

	/**
	 * Check if accessibility service is enable
	 * @param context
	 * @return
	 */
	public static boolean isSystemAccessibilityEnable(Context context) {
		boolean result = true;
		
		// only checked below api level 18
		if(android.os.Build.VERSION.SDK_INT < 18) {
			int check_enable = 0;
			try {
				check_enable = Settings.Secure.getInt(context.getContentResolver(), CHECK_ENABLE);
				ULog.k(DEBUG, "accessibility services enable " + check_enable);
			} catch (Settings.SettingNotFoundException e) {
				e.printStackTrace();
			}
			
			if(check_enable != 1) {
				result = false;
				return result;
			}
		}
		
		return result;
	}

	/**
	 * Check if notification listener (android 4.3 or later)
	 * or accessibility service (before 4.3) is enable.
	 * 
	 *@param context
	 */
	public static boolean isKeyguardSystemEnable(Context context) {
		boolean result = true;
		
		if(Build.VERSION.SDK_INT >= 18) {
			String enabledNotificationListeners = Settings.Secure.getString(context.getContentResolver(), "enabled_notification_listeners");
			String packageName = context.getPackageName();
			// This is a substring test on the raw setting, so any enabled listener whose entry
			// contains this package name makes it pass.
			if (enabledNotificationListeners == null || !enabledNotificationListeners.contains(packageName)) {
				return false;
			}
		} else {
			if (!isSystemAccessibilityEnable(context)) {
				return false;
			}
			
			// Below API level 18, accessibility must be switched on globally and this service must
			// also appear in the ':'-separated list. A null list counts as not enabled.
			TextUtils.SimpleStringSplitter sp = new TextUtils.SimpleStringSplitter(':');
			String list = Settings.Secure.getString(context.getContentResolver(), CHECK_SERVICES_LIST);
			
			if(list != null) {
				ULog.k(DEBUG, "accessibility services list " + list);
				sp.setString(list);
				
				while(sp.hasNext()) {
					if (sp.next().equalsIgnoreCase(NOTIFY_SERVICE)) {
						return result;
					}
				}
			}
			
			result = false;
		}
		
		return result;
	}
	
	public static boolean isKeyguardEnable(Context context) {
		boolean result = false;

		BasePreference pref = BasePreference.getInstance();
		if(null != pref) {
			result = pref.getLockerSwitchValue();
		} else {
			// With no preference instance, the keyguard counts as enabled.
			result = true;
		}
		
		return result;
	}

	public static void setKeyguardEnable(Context context, boolean flag) {
		BasePreference pref = BasePreference.getInstance();
		if(null != pref) {
			pref.setLockerSwitchValue(flag);
		}
	}

	public static boolean isKeyguardMessageEnable(Context context) {
		boolean result = false;
		String value = getKeyguardMessageValue(context);
		
		// The value is stored as the text of a boolean, so only the exact string "true" enables
		// messages. A null value or any other text gives false.
		if("true".equals(value)) {
			result = true;
		}
		
		return result;
	}
	
	public static String getKeyguardMessageValue(Context context) {
		String result = null;
		
		BasePreference pref = BasePreference.getInstance();
		if (null != pref) {
			result = pref.getLockerMessageValue();
		}
		
		return result;
	}

	public static void setKeyguardMessageValue(Context context, boolean flag) {
		BasePreference pref = BasePreference.getInstance();
		if(null != pref) {
			pref.setLockerMessageValue( String.valueOf(flag));
		}
	}
	
	public static String getKeyguardMsgListAsString(Context context) {
		String szResult = "";
		
		BasePreference pref = BasePreference.getInstance();
		if(null != pref) {
			// The stored list is ':'-separated, matching what setKeyguardMsgList writes and what
			// the notification services split.
			szResult = pref.getKeyguardMessageEnableList();
		}
		
		return szResult;
	}
	
	/**
	 * Return the whole package names
	 * @param context
	 * @return
	 */
	public static List<String> getKeyguardMsgList(Context context) {
		List<String> listResult = null;
		
		String szResult = getKeyguardMsgListAsString(context);
		if(!TextUtils.isEmpty(szResult)) {
			String szSplitter = ":";
			String[] arrPackageName = szResult.split(szSplitter);
			// This returns null rather than an empty list when nothing is stored. Arrays.asList
			// gives a fixed-size list, so add or remove on it throws
			// UnsupportedOperationException.
			listResult = Arrays.asList(arrPackageName);
		}
		
		return listResult;
	}

	/**
	 * Save the package names joined by ':'.
	 * @param context
	 * @param packages
	 */
	public static void setKeyguardMsgList(Context context, List<String> packages) {
		// A null list saves nothing. An empty list saves "". For example, ["a", "b", "c"] is saved
		// as "a:b:c", with no separator after the last entry.
		if(null != packages) {
			int nSize = packages.size();
			
			StringBuffer szPackages = new StringBuffer();
			for(int i = 0; i < nSize; ++i) {
				String szPackageName = packages.get(i);
				szPackages.append(szPackageName);
				
				if(i != nSize - 1) {
					szPackages.append(":");
				}
			}
			ULog.k(DEBUG, "setKeyguardMsgList "+szPackages.toString());
			BasePreference pref = BasePreference.getInstance();
			if(null != pref) {
				pref.setKeyguardMessageEnableList(szPackages.toString());
			}
		}
	}

	/**
	 * Shared cache filled on first use and returned directly to callers, so any change a caller
	 * makes to it is seen by everyone.
	 */
	private static Map<String, String> PACKAGE_FILTER = new HashMap<String, String>();
	
	public static Map<String, String> getKeyguardNotificationList(
			Context context) {
		// Parsing is repeated only while the map is empty, so a resource with no matching items is
		// parsed again on every call.
		if(null == PACKAGE_FILTER || PACKAGE_FILTER.size() <= 0) {
			getKeyguardNotificationPackages(context);
		}
		
		return PACKAGE_FILTER;
	}

	/**
	 * Scans the classify_group XML for a component element whose name attribute is folder_social.
	 * It adds the package attribute of each item element that follows, until that component's end
	 * tag. Each package is stored as both key and value, so duplicates collapse. For example,
	 * `<component name="folder_social"><item package="p"/></component>` adds p→p.
	 */
	private static void getKeyguardNotificationPackages(Context context) {
		XmlPullParser xml = context.getResources().getXml(
				R.xml.classify_group);
		try {
			String tagGroupName = "component";
			String attributeToMatch = null;
			String nameToMatch = "folder_social";
			String nameMatched = "";
			boolean matchStartTag = false;

			for (int event = xml.getEventType(); event != XmlPullParser.END_DOCUMENT; event = xml
					.next()) {
				switch (event) {
				case XmlPullParser.START_TAG:
					// Every component start tag updates nameMatched, but only the folder_social
					// one sets matchStartTag, which gates the item handling below.
					if (xml.getName().equals(tagGroupName)) {
						attributeToMatch = "name";
						String nameAttrValue = xml.getAttributeValue(null,
								attributeToMatch);
						nameMatched = nameAttrValue;
						if (nameToMatch.equals(nameMatched)) {
							matchStartTag = true;
						}
					} else if (xml.getName().equals("item") && matchStartTag) {
						if (nameToMatch.equals(nameMatched)) {
							String pname = xml.getAttributeValue(null,
									"package");
							PACKAGE_FILTER.put(pname, pname);
						}
					}
					break;
				case XmlPullParser.END_TAG:
					if (xml.getName().equals(tagGroupName)) {
						if (matchStartTag && nameToMatch.equals(nameMatched)) {
							// Resets the flag at the end of the matching component, so items in
							// later components are not collected.
							matchStartTag = false;
						}
					}
					break;
				}
			}
		} catch (XmlPullParserException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * First tries the launcher icon cache for the "dial" adapt entry, whose package and class
	 * names must both be set. Whatever getIcon returns, including null, is returned as is. An
	 * exception, or a missing launcher or entry, falls back to the bundled drawable, which must be
	 * a BitmapDrawable for the cast to hold.
	 */
	public final static Bitmap getDrawableOfCall(Context context) {
		Bitmap result = null;

		Launcher launcher = Launcher.getLauncher();
		if (launcher != null) {
			AdaptConfigs configs = AdaptConfigs.INSTANCE;
			AdaptEntry entry = configs.get("dial");
			if (null != entry) {
				Intent intentOfSettings = new Intent();

				if (!TextUtils.isEmpty(entry.pkgName)
						&& !TextUtils.isEmpty(entry.clzName)) {
					intentOfSettings.setClassName(entry.pkgName, entry.clzName);
					try {
						result = launcher.getIconCache().getIcon(
								intentOfSettings);
						return result;
					} catch (Exception e) {
					}
				}
			}
		}

		Drawable drawable = context.getResources().getDrawable(
				R.drawable.keyguard_notify_call);
		result = ((BitmapDrawable) drawable).getBitmap();

		return result;
	}

	/**
	 * Same lookup order as getDrawableOfCall, using the "mms" adapt entry and the bundled SMS
	 * drawable.
	 */
	public final static Bitmap getDrawableOfMms(Context context) {
		Bitmap result = null;

		Launcher launcher = Launcher.getLauncher();
		if (launcher != null) {
			AdaptConfigs configs = AdaptConfigs.INSTANCE;
			AdaptEntry entry = configs.get("mms");
			if (null != entry) {
				Intent intentOfSettings = new Intent();

				if (!TextUtils.isEmpty(entry.pkgName)
						&& !TextUtils.isEmpty(entry.clzName)) {
					intentOfSettings.setClassName(entry.pkgName, entry.clzName);
					try {
						result = launcher.getIconCache().getIcon(
								intentOfSettings);
						return result;
					} catch (Exception e) {
					}
				}
			}
		}

		Drawable drawable = context.getResources().getDrawable(
				R.drawable.keyguard_notify_sms);
		result = ((BitmapDrawable) drawable).getBitmap();

		return result;
	}

	private static String PKG_CALL;
	public static final String getPackageNameOfCall() {
		// Reassigned on every call, so the same fixed package is always returned.
		PKG_CALL = "com.android.phone";
		ULog.k(DEBUG, "call package name = " + PKG_CALL);
		return PKG_CALL;
	}

	private static String PKG_SMS;
	public final static String getPackageNameOfSms() {
		// Resolved once and then cached. It uses the "mms" adapt entry's package when that is
		// non-empty, and otherwise a fixed default, so it never returns an empty value.
		if (TextUtils.isEmpty(PKG_SMS)) {
			AdaptConfigs configs = AdaptConfigs.INSTANCE;
			AdaptEntry entry = configs.get("mms");
			String pkgName = entry != null ? entry.pkgName : "";
			if (!TextUtils.isEmpty(pkgName)) {
				PKG_SMS = pkgName;
			} else {
				PKG_SMS = "com.android.mms";
			}
		}
		ULog.k(DEBUG, "mms package name = " + PKG_SMS);
		return PKG_SMS;
	}

}
