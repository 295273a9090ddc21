/*
 * Settings screen for the launcher. The activity shows a title bar with a back button over a
 * blurred wallpaper and hosts PrefsFragement, which builds the preference list, opens sub-settings
 * screens through the activity's loadClass helpers, and switches whether this launcher is the
 * default home app. The advanced screen is started for a result, and a RESULT_OK there makes the
 * activity run reset(). reset() clears data on a worker thread, then restarts the launcher from
 * the UI thread. The fragment casts getActivity() to DesktopSettings, so it only works when hosted
 * by this activity.
 */
package com.dalvono.launcherin;

import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.preference.PreferenceCategory;
import android.preference.PreferenceScreen;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import com.dalvono.cma.BasePreference;
import com.dalvono.cma.CustomPreference;
import com.dalvono.cma.CustomProgressDialog;
import com.dalvono.cma.DownloadApkUtils;
import com.dalvono.cma.keyguard.activity.KeyguardSettingActivity;
import com.dalvono.cma.recommend.GradeActivity;
import com.dalvono.cma.theme.ThemeUtil;
import com.dalvono.cma.utils.UmengUtils;
import com.dalvono.launcherin.common.VersionManager;
import com.dalvono.launcherin.settings.AdvancedActivity;
import com.dalvono.launcherin.settings.AppearanceActivity;
import com.umeng.analytics.MobclickAgent;

import java.io.DataOutputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;

public class DesktopSettings extends CmaFragmentSupportActivity implements View.OnClickListener{

	private ImageButton leftBtn;
	private View mDesktop;
	/**
	 * Preference list whose entries are looked up by key from R.xml.preferences_ds. The key
	 * constants must match the keys in that XML, or findPreference returns null.
	 */
	public static class PrefsFragement extends PreferenceFragment
			implements Preference.OnPreferenceChangeListener, Preference.OnPreferenceClickListener {
		private Context mContext;
		private CheckBoxPreference mSetDefaultDesktop;
		private Resources res;
		private PreferenceCategory mGenericSettings;
		private Preference mAdvanced;
		private Preference mAboutDesktop;
		private Preference mUserGrade;
		private Preference mUserFeedback;
		private Preference mStyle;
        private Preference mLockerSettings;
        private Preference mNotificationSettings;

		private int effectSelectIndex = -1;

		private static final String USER_GRADE = "user_grade";
		private static final String USER_FEEDBACK = "user_feedback";
		private static final String ABOUT_DESKTOP = "about_desktop";
		private static final String OTHERS_SETTING = "other_settings";
		private final String SET_DEFAULT_DESKTOP = "set_default_desktop";
		private final String GENERIC_SETTINGS = "general_settings";
		public static final String APPEARANCE_SETTING = "appearance_settings";
		private final String STYLE_SETTINGS = "style_settings";
		public static final String LOCKER_SETTINGS = "locker_settings";
        public static final String NOTIFICATION_SETTINGS = "notification_settings";
		public final String GESTURE_SWITCH = "gesture_switch";
		private final String EFFECTS_SETTING = "effect_settings";
		private final String ADVANCED = "advanced";
		private final String KEY_WORKSPACE_ROW_SETTING = "workspace_row_setting";
		private BasePreference basePre;
		private PackageManager mPm;

		@Override
		public void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			addPreferencesFromResource(R.xml.preferences_ds);
			mContext = this.getActivity();
			res = mContext.getResources();
			basePre = BasePreference.getInstance();
			mSetDefaultDesktop = (CheckBoxPreference) findPreference(SET_DEFAULT_DESKTOP);
			mGenericSettings = (PreferenceCategory) findPreference(GENERIC_SETTINGS);
			mLockerSettings = findPreference(LOCKER_SETTINGS);
			mNotificationSettings = findPreference(NOTIFICATION_SETTINGS);
			// When ChoiceLauncherCling.isXiaoMi() is true, the locker entry is taken out of the
			// general category. The null check covers an XML without that category.
			if(ChoiceLauncherCling.isXiaoMi()){
			    if(mGenericSettings != null){
		            mGenericSettings.removePreference(mLockerSettings);
			    }
			}
			
			mStyle = findPreference(APPEARANCE_SETTING);
			mUserGrade = findPreference(USER_GRADE);
			if (!VersionManager.isLaterThanIceCreamSandwich()) {//小于ics版本的没有评分按钮
				// The other-settings category is used without a null check, so it must exist in
				// the XML on pre-ICS systems.
				PreferenceCategory mPreferenceCategory = (PreferenceCategory) findPreference(OTHERS_SETTING);
				mPreferenceCategory.removePreference(mUserGrade);
			}
			mUserFeedback = findPreference(USER_FEEDBACK);
			mAboutDesktop = findPreference(ABOUT_DESKTOP);
			mAdvanced = findPreference(ADVANCED);
			
			mPm = getActivity().getPackageManager();
			
			// Seeds the checkbox from the real default-home state before the change listener is
			// attached.
			initcheck();
			mSetDefaultDesktop.setOnPreferenceChangeListener(this);
		}

		public void setEffectSelectIndex(int selectIndex) {
			this.effectSelectIndex = selectIndex;
		}

		public int getEffectSelectIndex() {
			return this.effectSelectIndex;
		}

		private void initcheck() {
			boolean defaultDesk = isMyLauncherDefault();
			mSetDefaultDesktop.setChecked(defaultDesk);
		}

		public void setBasePreferebceValue(String key) {
			if (basePre != null) {
				basePre.setEffectValue(key);
			}
		}

		public String getEffectValue(String deValue) {
			String value = null;
			if (basePre != null) {
				value = basePre.getEffectValue(deValue);
			}
			return value;
		}

		@Override
		public View onCreateView(LayoutInflater infater, ViewGroup container,
				Bundle savedInstanceState) {
			return infater.inflate(R.layout.desktop_setting_list, container,
					false);
		}

		/**
		 * The fragment never stores this state itself; it re-reads it in onCreate and onResume.
		 */
		private boolean isMyLauncherDefault() {
			return DownloadApkUtils.isCLauncherDefaultDesktop(getActivity());
		}

		/**
		 * Enables WelcomeActivity, resolves the home intent while it is enabled, then disables it
		 * again; the resolved result is not used. DONT_KILL_APP keeps this process alive across
		 * both component state changes.
		 */
		private void deskPrepare() {
			final PackageManager packageManager = getActivity().getPackageManager();
			final ComponentName cN = new ComponentName(getActivity().getPackageName(), WelcomeActivity.class.getName());
			packageManager.setComponentEnabledSetting(cN, PackageManager.COMPONENT_ENABLED_STATE_ENABLED, PackageManager.DONT_KILL_APP);
			
			packageManager.resolveActivity(sendHomeIntent(),0);
			packageManager.setComponentEnabledSetting(cN, PackageManager.COMPONENT_ENABLED_STATE_DISABLED, PackageManager.DONT_KILL_APP);
		}
		
		private Intent sendHomeIntent() {
			Intent homeIntent = new Intent(Intent.ACTION_MAIN);
			homeIntent.addCategory(Intent.CATEGORY_HOME);
			homeIntent.addCategory(Intent.CATEGORY_DEFAULT);
			return homeIntent;
		}
		
		/**
		 * Re-reads the default-home state on every return, because ticking the box never checks it
		 * directly (onPreferenceChange returns false) and the user picks the home app in another
		 * activity. Style and locker entries that are CustomPreference instances are also asked to
		 * refresh.
		 */
		@Override
		public void onResume() {
			mSetDefaultDesktop.setChecked(isMyLauncherDefault());
			if(mStyle instanceof CustomPreference){
				((CustomPreference) mStyle).notifyDataChanged();
			}
			if(mLockerSettings instanceof CustomPreference){
				((CustomPreference) mLockerSettings).notifyDataChanged();
			}
			super.onResume();
		}

		/**
		 * Returning false rejects the new value, so ticking only opens the chooser, and the tick
		 * appears later through onResume if this launcher became default. Unticking clears this
		 * package's preferred activities and returns true, so the box clears at once.
		 */
		public boolean onPreferenceChange(Preference preference,
				Object newValue) {
			if (preference == mSetDefaultDesktop) {
				if ((Boolean) newValue == true) {
					UmengUtils.UserEvent(getActivity(), "desktop_settings_set_default_open");
					setDefaultDeskTop(newValue);
				} else if ((Boolean) newValue == false) {
					UmengUtils.UserEvent(getActivity(), "desktop_settings_set_default_close");
					closeDefaultDeskTop();
					return true;
				}
			}
			return false;
		}
		
		/**
		 * Removes the preferred-activity defaults recorded for this package, including a home
		 * default.
		 */
		private void closeDefaultDeskTop(){
			String packageName = getActivity().getPackageName();
			mPm.clearPackagePreferredActivities(packageName);
		}

		/**
		 * Each entry starts its screen through the host activity, and most also log an analytics
		 * event first. Only the advanced screen is started for a result, which onActivityResult
		 * uses to trigger reset(). The notification entry opens the same keyguard settings
		 * activity as the locker entry, but with the bubble_action extra set.
		 */
		public boolean onPreferenceTreeClick(PreferenceScreen preferenceScreen, Preference preference) {
			if (preference == mStyle) {
				Intent intent = new Intent();
				((DesktopSettings) getActivity()).loadClass(AppearanceActivity.class, intent);
			} 
			else if (preference == mAdvanced) {
				UmengUtils.UserEvent(getActivity(), "desktop_settings_advanced");
				Intent intent = new Intent();
				intent.putExtra("advanced_item", AdvancedActivity.ADVANCED_ADVANCED);
				((DesktopSettings) getActivity())
						.loadClassForResult(AdvancedActivity.class, intent);
			}
			else if (preference == mUserGrade) {
				UmengUtils.UserEvent(getActivity(), "desktop_settings_grade");
				((DesktopSettings)getActivity()).loadClass(GradeActivity.class);
			}
			else if (preference == mUserFeedback) {
				UmengUtils.UserEvent(getActivity(), "desktop_settings_feedback");
				((DesktopSettings)getActivity()).loadClass(UserFeedBack.class);
			}
			else if (preference == mAboutDesktop) {
				UmengUtils.UserEvent(getActivity(), "desktop_settings_about");
				((DesktopSettings)getActivity()).loadClass(AboutDesktop.class);
			}
			else if (preference == mLockerSettings) {
				((DesktopSettings)getActivity()).loadClass(KeyguardSettingActivity.class);
			}else if(preference == mNotificationSettings){
			    Intent intent = new Intent((DesktopSettings)getActivity(),KeyguardSettingActivity.class);
			    intent.putExtra("bubble_action", true);
			    ((DesktopSettings)getActivity()).startActivity(intent);
			}
			return super.onPreferenceTreeClick(preferenceScreen, preference);
		}

		/**
		 * Order matters: deskPrepare runs first, then this package's preferred activities are
		 * cleared so the home intent no longer goes straight to this launcher, then the home
		 * intent is started so the user can pick. The cling is shown last, on top.
		 */
		private void setDefaultDeskTop(Object newValue) {
			deskPrepare();
			getActivity().getPackageManager().clearPackagePreferredActivities(
					getActivity().getPackageName());

			Intent localIntent = new Intent(Intent.ACTION_MAIN);
			localIntent.addCategory(Intent.CATEGORY_HOME);
			localIntent.addCategory(Intent.CATEGORY_DEFAULT);

			// On devices whose Build.BRAND matches this string, the intent is aimed explicitly at
			// the framework ResolverActivity, the system chooser.
			if ("Xiaomi".equalsIgnoreCase(Build.BRAND)) {
				localIntent.setClassName("android",
						"com.android.internal.app.ResolverActivity");
			}

			startActivity(localIntent);
			ChoiceLauncherCling.showCling(getActivity().getApplicationContext());
		}

		public boolean onPreferenceClick(Preference preference) {
			return false;
		}
		

		private void delayFinsih() {
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					getActivity().finish();
				}
			}, 300);
		}

		ArrayList<Preference> listPref = new ArrayList<Preference>();

	}

	/**
	 * Request code for the advanced screen; onActivityResult matches on it.
	 */
	private final int ADVABCED_CONTENT = 20020;
	/**
	 * Id of the non-cancelable wait dialog shown while reset() runs.
	 */
	private final int DIALOG_RESET_WAIT = 1002;
	private static boolean isClickable = true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		DownloadApkUtils.screenNoLimit(this);
		setContentView(R.layout.desktop_setting_layout);
		mDesktop = findViewById(R.id.desktop);
		this.leftBtn = (ImageButton)this.findViewById(R.id.btn_left);
		this.findViewById(R.id.divider).setVisibility(View.GONE);
		TextView title = (TextView)this.findViewById(R.id.title);
		title.setText(R.string.application_name);
		leftBtn.setOnClickListener(this);

		getSupportFragmentManager().beginTransaction().replace(R.id.content, new PrefsFragement()).commit();
		//修改背景为虚化壁纸
		mDesktop.setBackgroundDrawable(WallPaperBlurManager.getDrawable(this));
		
	}

	private void loadClass(Class<?> cls) {
		Intent intent = new Intent();
		loadClass(cls, intent);
	}
	
	private void loadClass(Class<?> cls, Intent intent) {
		intent.setClass(this, cls);
		startActivity(intent);
	}
	
	private void loadClassForResult(Class<?> cls, Intent intent){
		intent.setClass(this, cls);
		startActivityForResult(intent, ADVABCED_CONTENT);
	}
	
	/**
	 * Captures the current locale string, MCC and MNC and writes them to launcher.preferences.
	 * reset() calls it so the stored configuration matches the device after data is cleared.
	 */
	void setConfigureation(Context context) {
		final Launcher.LocaleConfiguration localeConfiguration = new Launcher.LocaleConfiguration();
        final Configuration configuration = this.getResources().getConfiguration();
        localeConfiguration.locale = configuration.locale.toString();
        localeConfiguration.mcc = configuration.mcc;
        localeConfiguration.mnc = configuration.mnc;
        writeConfiguration(context, localeConfiguration);
	}
	
	/**
	 * The locale is written with writeUTF, followed by mcc and mnc as ints, so a reader must call
	 * readUTF, readInt, readInt in that order. FileNotFoundException is caught before its parent
	 * IOException, so a file that cannot be opened is left alone, while a failed write deletes the
	 * partial file.
	 */
	void writeConfiguration(Context context, Launcher.LocaleConfiguration localeConfiguration) {
        DataOutputStream out = null;
        try {
            out = new DataOutputStream(context.openFileOutput("launcher.preferences", MODE_PRIVATE));
            out.writeUTF(localeConfiguration.locale);
            out.writeInt(localeConfiguration.mcc);
            out.writeInt(localeConfiguration.mnc);
            out.flush();
        } catch (FileNotFoundException e) {
            // Ignore
        } catch (IOException e) {
            //noinspection ResultOfMethodCallIgnored
            context.getFileStreamPath("launcher.preferences").delete();
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    // Ignore
                }
            }
        }
    }
	
	/**
	 * Runs on the UI thread after the worker in reset() finishes. It reports the process end to
	 * analytics, closes the wait dialog, clears the resetting flag and then restarts the launcher.
	 */
	private void resetAfterClear() {
			MobclickAgent.onKillProcess(this);
			removeDialog(DIALOG_RESET_WAIT);
			((LauncherApplication)getApplicationContext()).setResetIng(false);
			DownloadApkUtils.restartLaunhcer(DesktopSettings.this);

	}

	/**
	 * Shows the wait dialog and marks the application as resetting before the worker starts. All
	 * clearing then runs off the UI thread, and resetAfterClear is posted back with runOnUiThread,
	 * since dialog and activity calls belong on the UI thread.
	 */
	private void reset() {
		showDialog(DIALOG_RESET_WAIT);
		//将运行状态置为true
		((LauncherApplication)getApplicationContext()).setResetIng(true);
		Thread pThread = new Thread() {
			public void run() {
				
				//清除DB
				DataClean.cleanApplicationData(DesktopSettings.this);
				//清除默认配置信息
				setConfigureation(DesktopSettings.this);
				//重置主题
				ThemeUtil.unClauncherActResource((LauncherApplication)DesktopSettings.this.getApplication(), "theme_default");
				DownloadApkUtils.setResetFlagForLauncherProvider(DesktopSettings.this);
				DownloadApkUtils.setAllAppFlag(DesktopSettings.this);
				// clear() runs before the two setters, so the icon-sorting and reset-launcher
				// values written next survive the wipe.
				BasePreference.getInstance().clear();
				BasePreference.getInstance().setIconSortingNewState(false);
				BasePreference.getInstance().setResetLauncher(true);
				
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						resetAfterClear();
					}
				});
			}
		};
		pThread.start();
	}
	
	@Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog;
        switch (id) {
        case DIALOG_RESET_WAIT:
            dialog = new CustomProgressDialog(this);
            // Neither back nor an outside touch can dismiss the dialog, so it stays until
            // resetAfterClear removes it.
            dialog.setCancelable(false);
            dialog.setCanceledOnTouchOutside(false);
            ((CustomProgressDialog)dialog).setMessage(R.string.wait_reset);
            break;
        default:
            dialog = super.onCreateDialog(id);
            break;
        }
        return dialog;
    }

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case ADVABCED_CONTENT:
			// Only RESULT_OK from the advanced screen starts a reset; any other result does
			// nothing.
			if(resultCode == RESULT_OK){
				reset();
			}
			break;
		default:
			break;
		}
	}
	
	
	@Override
	public void onDestroy() {
	    super.onDestroy();
	    removeDialog(DIALOG_RESET_WAIT);
	}

	
	@Override
	protected void onResume() {
	    // The cling shown by setDefaultDeskTop is removed when this screen returns to the front,
	    // and again when it stops.
	    ChoiceLauncherCling.removeCling(this);
	    super.onResume();
	}
	
	
	@Override
	protected void onStop() {
	    super.onStop();
	    ChoiceLauncherCling.removeCling(this);
	}


	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			Intent intent = new Intent(this, Launcher.class);
			// FLAG_ACTIVITY_CLEAR_TOP reuses a Launcher already in the task and closes the
			// activities above it, instead of stacking a new one.
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
			return true;
		}
		return super.onOptionsItemSelected(item);
	}
    
    public void setClickable(boolean clickable){
        isClickable = clickable;
    }
    
    @Override
    public void onClick(View arg0) {
        // Only leftBtn registers this listener, so every click here is the back button closing the
        // screen.
        finish();
    }

}
