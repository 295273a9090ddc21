/*
 * Shows and edits the lock screen settings, with one of two layouts chosen by the BUBBLE_ACTION
 * intent extra: the main layout holds the lock switch, password and wallpaper entries, and the
 * other holds the notification switch and a per-app list. The on/off flags are copied from
 * KeyguardSetting into fields, changed by the click listeners, and written back on back, list
 * taps, select-all and onStop. An AppLoadTask fills the shared mData list in the background, and
 * SettingAdapter reads that same list. keyguardEnableChanged and keyguardMsgEnableChanged then
 * recompute which rows are enabled and visible. If the system-level permission is off, tapping the
 * notification switch opens the platform settings screen and, after a short delay, a tips screen.
 */
package com.dalvono.cma.keyguard.activity;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dalvono.cma.BasePreference;
import com.dalvono.cma.DownloadApkUtils;
import com.dalvono.cma.keyguard.KeyguardUtil;
import com.dalvono.cma.keyguard.setting.KeyguardSetting;
import com.dalvono.cma.keyguard.util.ULog;
import com.dalvono.cma.utils.UmengUtils;
import com.dalvono.launcherin.ApplicationInfo;
import com.dalvono.launcherin.ChoiceLauncherCling;
import com.dalvono.launcherin.CmaActivity;
import com.dalvono.launcherin.FastBitmapDrawable;
import com.dalvono.launcherin.LauncherApplication;
import com.dalvono.launcherin.R;
import com.dalvono.launcherin.WallPaperBlurManager;
import com.dalvono.launcherin.menu.bitmapfun.Utils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Keeps view references and local copies of the stored flags. onResume re-reads the flags, so
 * changes made in the password, wallpaper or system settings screens show when the user comes
 * back.
 */
public class KeyguardSettingActivity extends CmaActivity {

    private static final boolean DEBUG = false;

    private RelativeLayout mKeyguardLayout;
    private RelativeLayout mKeyguardMsgLayout;
    private RelativeLayout mKeyguardPasswordLayout;
    private RelativeLayout mKeyguardWallPaperLayout;

    private CheckBox mKeyguardCheckBox;
    private CheckBox mKeyguardMsgCheckBox;
    private TextView mMsgTitle;
    private TextView mMsgTips;

    private ListView mListView;
    private View mNotifyBelowDivider;

    private SettingAdapter mAdapter;
    private boolean mKeyguardEnable;
    private boolean mKeyguardMsgEnable;
    /**
     * System-level permission flag read from KeyguardSetting. Wherever it is read as false,
     * mKeyguardMsgEnable is forced to false and false is stored.
     */
    private boolean mKeyguardSysEnable;


    private ImageView mSelectAll;
    private boolean mIsSelectAll;

    /**
     * Package names the user chose for lock screen notifications. It is read once in initViews and
     * is never null after that. AppLoadTask checks it to pre-check rows.
     */
    private List<String> mMsgList;

    /**
     * The same list instance is handed to SettingAdapter. onPostExecute refills it in place, so
     * the adapter sees new rows without being given a new list.
     */
    private List<Item> mData;

    private LinearLayout mKeyguardAppLayout;
    private LinearLayout mKeyguardSelectLayout;

    private boolean mComeFromBubbleNotifi = false;
    /**
     * Set only in onPostExecute. saveSettings checks it so the stored package list is not replaced
     * before the rows exist.
     */
    private boolean mAppsLoaded;
    public static final String BUBBLE_ACTION = "bubble_action";

    public static final String TIPS_MODE = "tips_mode";
    /**
     * Codes sent to KeyguardTipsActivity under TIPS_MODE. The accessibility checks choose one from
     * the SDK level and the current permission state.
     */
    public static final int TIPS_DEFAULT = 100;
    public static final int TIPS_43 = 101;
    public static final int TIPS_40 = 102;
    public static final int TIPS_23_1 = 103;
    public static final int TIPS_23_2 = 104;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        DownloadApkUtils.screenNoLimit(this);
        // The platform requires window features to be requested before setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        setContentView(R.layout.keyguard_setting);
        View root = findViewById(com.calrenor.goldlib.R.id.base);
        root.setBackgroundDrawable(WallPaperBlurManager.getDrawable(this));

        Intent intent = getIntent();
        // The bubble flag stays false when the activity is started without the extra.
        if (intent != null) {
            mComeFromBubbleNotifi = intent.getBooleanExtra(BUBBLE_ACTION, false);
        }

        // The order matters. initViews creates the views and mData that initState touches.
        // initDatas goes last because its task fills mData and refreshes the views.
        initViews();
        initState();
        initDatas();
    }

    private void initViews() {
        TextView title = (TextView) findViewById(com.calrenor.elegant.R.id.title);
        title.setText(R.string.keyguard_setting_text_title);
        ImageView backBtn = (ImageView) findViewById(R.id.btn_left);
        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Settings are saved before finish, so the back button keeps the current state
                // just as onStop does.
                saveSettings();
                finish();
            }
        });

        mMsgList = KeyguardSetting.getKeyguardMsgList(this);
        if (mMsgList == null) {
            mMsgList = new ArrayList<String>();
        }
        ULog.k(DEBUG, "msg list " + mMsgList.toString());

        mNotifyBelowDivider = findViewById(R.id.keyguard_setting_notify_divider);
        mKeyguardAppLayout = (LinearLayout) findViewById(R.id.keyguard_setting_apps);
        mKeyguardSelectLayout = (LinearLayout) findViewById(R.id.keyguard_setting_select_block);

        mKeyguardLayout =
                (RelativeLayout) findViewById(R.id.keyguard_setting_lockscreen_switch);
        mKeyguardMsgLayout =
                (RelativeLayout) findViewById(R.id.keyguard_setting_lockscreen_msg_switch);
        mKeyguardPasswordLayout = (RelativeLayout) findViewById(R.id.keyguard_setting_lockscreen_password);
        mKeyguardWallPaperLayout = (RelativeLayout) findViewById(R.id.keyguard_setting_wallpaper);

        mKeyguardCheckBox =
                (CheckBox) findViewById(R.id.keyguard_setting_lockscreen_switch_checkbox);
        mKeyguardMsgCheckBox =
                (CheckBox) findViewById(R.id.keyguard_setting_lockscreen_msg_switch_checkbox);
        mMsgTitle = (TextView) findViewById(R.id.keyguard_setting_lockscreen_msg_switch_title);
        mMsgTips = (TextView) findViewById(R.id.keyguard_setting_lockscreen_msg_switch_tips);

        mKeyguardEnable = KeyguardSetting.isKeyguardEnable(this);
        mKeyguardSysEnable = KeyguardSetting.isKeyguardSystemEnable(this);

        // Without the system permission the notification switch cannot show as on. The false value
        // is also stored, so other readers of KeyguardSetting see the same state.
        if (mKeyguardSysEnable) {
            mKeyguardMsgEnable = KeyguardSetting.isKeyguardMessageEnable(this);
        } else {
            mKeyguardMsgEnable = mKeyguardSysEnable;
            KeyguardSetting.setKeyguardMessageValue(this, false);
        }

        mKeyguardCheckBox.setChecked(mKeyguardEnable);
        mKeyguardMsgCheckBox.setChecked(mKeyguardMsgEnable);

        mKeyguardLayout.setOnClickListener(new KeyguardListener());
        // This listener can be set to null later by keyguardEnableChanged when the lock is off,
        // and set again when it is turned on.
        mKeyguardMsgLayout.setOnClickListener(new KeyguardMsgListener());

        mKeyguardPasswordLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // Opening the password screen clears the new-function flag first, so
                // initNewFunctionTip removes the badge before the next screen starts.
                BasePreference.getInstance().setLockerPasswordTipEnable(false);
                initNewFunctionTip();
                Intent intent = new Intent(KeyguardSettingActivity.this, KeyguardSettingPasswordActivity.class);
                startActivity(intent);
            }
        });

        mKeyguardWallPaperLayout.setOnClickListener(new setKeyguardWallPaperListener());

        mData = new ArrayList<Item>();
        mAdapter = new SettingAdapter(this, mData);
        mListView = (ListView) findViewById(R.id.keyguard_setting_list);
        mListView.setAdapter(mAdapter);

        mListView.setOnItemClickListener(new NotifyListListener());

        // On KitKat and later, when a navigation bar exists, the list gets a bottom margin equal
        // to the bar height.
        if (Utils.hasKitkat() && DownloadApkUtils.hasNavigationBar()) {
            LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) mListView.getLayoutParams();
            lp.setMargins(0, 0, 0, DownloadApkUtils.getNavigationBarHeight(this));
            mListView.setLayoutParams(lp);
        }

        mSelectAll = (ImageView) findViewById(R.id.keyguard_setting_select_all);
        // The select-all control is enabled from the notification flag only here; later changes to
        // the flag do not update it.
        mSelectAll.setEnabled(mKeyguardMsgEnable);
        mKeyguardSelectLayout.setOnClickListener(new SelectListener());

        initNewFunctionTip();
        // In bubble mode only the notification switch, app list and select-all row stay, and the
        // title changes. Otherwise those notification parts are hidden and the lock, password and
        // wallpaper rows stay.
        if (mComeFromBubbleNotifi) {
            mKeyguardPasswordLayout.setVisibility(View.GONE);
            mKeyguardLayout.setVisibility(View.GONE);
            mNotifyBelowDivider.setVisibility(View.GONE);
            findViewById(R.id.line_devider).setVisibility(View.GONE);
            findViewById(R.id.line_devider_2).setVisibility(View.GONE);
            mKeyguardWallPaperLayout.setVisibility(View.GONE);
            TextView tv = (TextView) findViewById(com.calrenor.elegant.R.id.title);
            tv.setText(R.string.keyguard_setting_text_access_panel_msg);
        } else {
            mKeyguardMsgLayout.setVisibility(View.GONE);
            mKeyguardAppLayout.setVisibility(View.GONE);
            mListView.setVisibility(View.GONE);
            mKeyguardSelectLayout.setVisibility(View.GONE);
            findViewById(R.id.notification_title_view).setVisibility(View.GONE);
        }

    }

    /**
     * A stored preference decides whether the new-function badge is drawn at the right end of the
     * password label or removed.
     */
    private void initNewFunctionTip() {
        boolean showTip = BasePreference.getInstance().getLockerPasswordTipEnable();
        TextView t = (TextView) findViewById(R.id.locker_psw_text);
        Drawable d = null;
        if (showTip) {
            d = getResources().getDrawable(R.drawable.ic_new_function_tip);
            setNewSettingTip(t, d);
        } else {
            setNewSettingTip(t, null);
        }

    }

    private void setNewSettingTip(TextView t, Drawable d) {
        // setCompoundDrawables draws nothing unless bounds are set, so the drawable gets its
        // intrinsic size. A null drawable clears the right slot.
        if (d != null)
            d.setBounds(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
        t.setCompoundDrawables(null, null, d, null);

    }

    private void initState() {
        keyguardEnableChanged(mKeyguardEnable);
    }

    private void initDatas() {
        // The app list is built off the UI thread. mData stays empty, and the app block hidden,
        // until onPostExecute runs.
        new AppLoadTask().execute();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Uses the same forcing rule as initViews, so returning from system settings with the
        // permission still off shows the switch as off again.
        mKeyguardEnable = KeyguardSetting.isKeyguardEnable(this);
        mKeyguardSysEnable = KeyguardSetting.isKeyguardSystemEnable(this);

        if (mKeyguardSysEnable) {
            mKeyguardMsgEnable = KeyguardSetting.isKeyguardMessageEnable(this);
        } else {
            mKeyguardMsgEnable = mKeyguardSysEnable;
            KeyguardSetting.setKeyguardMessageValue(this, false);
        }

        mKeyguardMsgCheckBox.setChecked(mKeyguardMsgEnable);
        initState();
    }

    /**
     * When the lock is off, the notification row loses its background and click listener, and its
     * text and checkbox are greyed. Both branches end by recomputing the app list block from the
     * current notification flag.
     */
    private void keyguardEnableChanged(boolean enable) {
        if (enable) {
            mKeyguardMsgLayout.setBackgroundResource(R.drawable.keyguard_setting_item_bg);
            mKeyguardMsgLayout.setOnClickListener(new KeyguardMsgListener());

            mKeyguardMsgCheckBox.setEnabled(enable);
            mMsgTitle.setTextColor(Color.WHITE);
            mMsgTips.setTextColor(Color.parseColor("#88ffffff"));
        } else {
            mKeyguardMsgLayout.setBackgroundDrawable(null);
            mKeyguardMsgLayout.setOnClickListener(null);


            mKeyguardMsgCheckBox.setEnabled(enable);
            mMsgTitle.setTextColor(Color.parseColor("#33ffffff"));

            mMsgTips.setTextColor(Color.parseColor("#33ffffff"));
        }
        keyguardMsgEnableChanged(mKeyguardMsgEnable);

    }

    /*
     * 通知项整体显示状态
     */
    private void keyguardMsgEnableChanged(boolean enable) {
        // The app block shows only when both the lock and notification flags are on and at least
        // one row has loaded. For example, with both flags on but mData still empty before the
        // task ends, the block stays hidden and the divider shows. onPostExecute runs this again
        // once the size is known.
        if (!(enable && mKeyguardEnable)) {
            mKeyguardAppLayout.setVisibility(View.GONE);
            mNotifyBelowDivider.setVisibility(View.VISIBLE);
        } else {
            if (mData.size() > 0) {
                mKeyguardAppLayout.setVisibility(View.VISIBLE);
                mNotifyBelowDivider.setVisibility(View.GONE);
            } else {
                mKeyguardAppLayout.setVisibility(View.GONE);
                mNotifyBelowDivider.setVisibility(View.VISIBLE);
            }
        }
    }

    private void checkAccessibilityService() {
        ULog.k(DEBUG, "msg click, sdk = " + Build.VERSION.SDK_INT);
        // From SDK 18 the notification listener settings screen is used. Below that, the
        // accessibility settings screen is used.
        if (Build.VERSION.SDK_INT >= 18) {
            checkAccessibilityServiceHighVersion();
        } else {
            checkAccessibilityServiceLowVersion();
        }
    }

    /**
     * Accessibility settings open unless both system accessibility and the keyguard system flag
     * are on. Below Ice Cream Sandwich, TIPS_23_2 is shown when accessibility is already on and
     * TIPS_23_1 when it is off. From Ice Cream Sandwich on, TIPS_40 is shown in both cases.
     */
    private void checkAccessibilityServiceLowVersion() {
        final boolean systemAccessServiceOn = KeyguardSetting.isSystemAccessibilityEnable(this);
        if (systemAccessServiceOn) {
            ULog.k(DEBUG, "msg click, low version sys access checked = true");
            final boolean serviceChecked = KeyguardSetting.isKeyguardSystemEnable(this);
            if (!serviceChecked) {
                ULog.k(DEBUG, "msg click, low version service checked = false");
                try {

                    Intent it = new Intent("android.settings.ACCESSIBILITY_SETTINGS");

                    // showTips is called only after startActivity returns. If no activity handles
                    // the action, the exception is caught and no tip is shown.
                    startActivity(it);
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
                        showTips(TIPS_23_2);
                    } else {
                        showTips(TIPS_40);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

            } else {
                ULog.k(DEBUG, "msg click, low version service checked = true");
            }
        } else {
            ULog.k(DEBUG, "msg click, low version sys access checked = false");
            try {
                Intent it = new Intent("android.settings.ACCESSIBILITY_SETTINGS");

                startActivity(it);
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
                    showTips(TIPS_23_1);
                } else {
                    showTips(TIPS_40);
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }

    private void checkAccessibilityServiceHighVersion() {
        final boolean serviceChecked = KeyguardSetting.isKeyguardSystemEnable(this);
        if (!serviceChecked) {
            try {
                Intent it = new Intent("android.settings.ACTION_NOTIFICATION_LISTENER_SETTINGS");
                // The user returns through onResume, which re-reads the permission flag and shows
                // the resulting switch state.
                startActivityForResult(it, 12345);
                showTips(TIPS_43);
            } catch (Exception e) {
                e.printStackTrace();
            }

        } else {
            ULog.k(DEBUG, "msg click, high version checked = true");
        }
    }

    private void showTips(final int mode) {
        // The 500 ms delay, posted on a view of this screen, starts the tips activity after the
        // settings screen has been launched.
        mKeyguardLayout.postDelayed(new Runnable() {
            @Override
            public void run() {
                showTipsActivity(mode);
            }
        }, 500l);

    }

    private void showTipsActivity(final int mode) {
        Intent intent = new Intent(this, KeyguardTipsActivity.class);
        intent.putExtra(TIPS_MODE, mode);
        startActivity(intent);
    }

    class setKeyguardWallPaperListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            Intent intent = new Intent(KeyguardSettingActivity.this, KeyguardSettingWallPaperActivity.class);
            startActivity(intent);
        }

    }

    /**
     * Flips the lock flag and stores it at once, then updates the dependent notification row. It
     * also starts or stops the keyguard service, except when ChoiceLauncherCling.isXiaoMi() is
     * true.
     */
    class KeyguardListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            mKeyguardEnable = !mKeyguardEnable;
            mKeyguardCheckBox.setChecked(mKeyguardEnable);
            KeyguardSetting.setKeyguardEnable(getBaseContext(), mKeyguardEnable);
            keyguardEnableChanged(mKeyguardEnable);

            if (mKeyguardEnable) {
                UmengUtils.UserEvent(getBaseContext(), "desktop_settings_set_locker_on");
                if (!ChoiceLauncherCling.isXiaoMi()) {
                    KeyguardUtil.startKeyguardService(getBaseContext());
                }
            } else {
                UmengUtils.UserEvent(getBaseContext(), "desktop_settings_set_locker_off");
                if (!ChoiceLauncherCling.isXiaoMi()) {
                    KeyguardUtil.stopKeyguardService(getBaseContext());
                }
            }

        }
    }

    /**
     * The flipped flag is stored before the permission check. With the permission off the checkbox
     * is left alone and the user is sent to settings. For example, tapping off→on with no
     * permission stores true, but onResume later forces it back to false unless the permission was
     * granted.
     */
    class KeyguardMsgListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            mKeyguardMsgEnable = !mKeyguardMsgEnable;

            if (mKeyguardMsgEnable) {
                UmengUtils.UserEvent(getBaseContext(), "desktop_settings_set_locker_notification_on");
            } else {
                UmengUtils.UserEvent(getBaseContext(), "desktop_settings_set_locker_notification_off");
            }

            KeyguardSetting.setKeyguardMessageValue(getBaseContext(), mKeyguardMsgEnable);
            ULog.k(DEBUG, "msg click, enable = " + mKeyguardMsgEnable);
            mKeyguardSysEnable = KeyguardSetting.isKeyguardSystemEnable(getBaseContext());

            if (!mKeyguardSysEnable) {
                checkAccessibilityService();
            } else {
                mKeyguardMsgCheckBox.setChecked(mKeyguardMsgEnable);
                keyguardMsgEnableChanged(mKeyguardMsgEnable);
            }

        }
    }

    /**
     * Flips every row together and saves. With no rows loaded, the adapter does nothing, but the
     * select-all icon still toggles.
     */
    class SelectListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            mIsSelectAll = !mIsSelectAll;
            mSelectAll.setSelected(mIsSelectAll);

            if (mAdapter != null) {
                mAdapter.selectAll(mIsSelectAll);
            }

            saveSettings();
        }
    }

    /**
     * Toggles one row, then recomputes select-all from the adapter, so unchecking any single row
     * turns the select-all icon off.
     */
    class NotifyListListener implements AdapterView.OnItemClickListener {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            ULog.k(DEBUG, "item click position = " + position + " checked = " + mAdapter.getItem(position).checked);
            if (mData.size() > 0) {
                final boolean checked = mAdapter.getItem(position).checked;
                mAdapter.getItem(position).checked = !checked;
                mAdapter.notifyDataSetChanged();
            }

            mIsSelectAll = mAdapter.isSelectedAll();
            mSelectAll.setSelected(mIsSelectAll);
            saveSettings();
        }
    }

    private boolean isPackageNameInMsgList(final String pname) {
        // A null list or an empty name counts as not chosen.
        if (mMsgList == null || TextUtils.isEmpty(pname)) {
            return false;
        }
        Iterator<String> iterator = mMsgList.iterator();
        while (iterator.hasNext()) {
            String s = iterator.next();
            // Stored names are matched case-insensitively.
            if (pname.equalsIgnoreCase(s)) {
                return true;
            }
        }
        return false;
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Saving in onStop keeps changes made before the screen leaves by any route other than the
        // back button.
        saveSettings();
    }

    /**
     * The stored package list is replaced by the packages checked in the adapter, once AppLoadTask
     * has filled it. A stored name that is not among the loaded items is dropped on save.
     */
    private void saveSettings() {
        if (mAdapter != null) {
            ULog.k(DEBUG, "saveSettings");
            // Until AppLoadTask finishes, mData is empty and getCheckedList would return an empty
            // list, which would erase every stored choice.
            if (mAppsLoaded) {
                KeyguardSetting.setKeyguardMsgList(this, mAdapter.getCheckedList());
            }
            KeyguardSetting.setKeyguardEnable(this, mKeyguardEnable);
            KeyguardSetting.setKeyguardMessageValue(this, mKeyguardMsgEnable);
        }
    }

    /**
     * One list row. Only checked changes after loading, through item clicks and selectAll.
     */
    static final class Item {
        Bitmap icon;
        String title;
        String pname;
        boolean checked;
    }

    final class SettingAdapter extends BaseAdapter {

        LayoutInflater mLi;
        private List<Item> mData;

        SettingAdapter(Context c, List<Item> data) {
            mLi = (LayoutInflater) c.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            mData = data;
        }

        /**
         * An empty or null list is left alone, without a redraw.
         */
        private void selectAll(final boolean selectAll) {
            if (mData != null && mData.size() > 0) {
                for (Item item : mData) {
                    item.checked = selectAll;
                }

                notifyDataSetChanged();
            }
        }

        private boolean isSelectedAll() {
            // An empty list counts as not all selected, so the select-all icon stays off until
            // rows exist. The loop checks every item and does not stop early.
            if (mData != null && mData.size() > 0) {
                boolean all = true;
                for (Item item : mData) {
                    if (!item.checked) {
                        all = false;
                    }
                }
                return all;
            }

            return false;
        }

        // get checked list
        private List<String> getCheckedList() {
            // Names come out in row order and only for checked rows. With no rows the result is an
            // empty list, not null.
            List<String> list = new ArrayList<String>();
            if (mData != null && mData.size() > 0) {
                for (Item item : mData) {
                    if (item.checked) {
                        list.add(item.pname);
                    }
                }
            }
            return list;
        }

        @Override
        public int getCount() {
            return mData.size();
        }

        @Override
        public Item getItem(int position) {
            return mData.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Rows have no stable id, so the position is used.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            Holder holder;
            // Rows are reused through a Holder stored in the view tag, so findViewById runs only
            // when a row is first inflated.
            if (convertView == null) {
                holder = new Holder();
                convertView = mLi.inflate(R.layout.keyguard_setting_item, null);
                holder.text = (TextView) convertView.findViewById(R.id.item_title);
                holder.image = (ImageView) convertView.findViewById(R.id.item_icon);
                holder.check = (ImageView) convertView.findViewById(R.id.item_check);
                convertView.setTag(holder);
            } else {
                holder = (Holder) convertView.getTag();
            }
            ULog.k(DEBUG, "getView position = " + position + " checked = " + getItem(position).checked);
            holder.text.setText(getItem(position).title);
            // A new drawable wraps the item bitmap each time a row is bound.
            holder.image.setImageDrawable(new FastBitmapDrawable(getItem(position).icon));
            holder.check.setSelected(getItem(position).checked);
            return convertView;
        }

        final class Holder {
            TextView text;
            ImageView image;
            ImageView check;
        }
    }

    /**
     * Builds the rows: the call app first, then apps from the launcher model that appear in the
     * stored notification map or match the SMS package. A row is pre-checked when its package is
     * in mMsgList.
     */
    class AppLoadTask extends AsyncTask<Void, Void, List<Item>> {

        @Override
        protected List<Item> doInBackground(Void... arg0) {
            LauncherApplication app =
                    (LauncherApplication) getApplicationContext();
            // The launcher model's all-apps list is read here on the background thread.
            ArrayList<ApplicationInfo> appList = app.mModel.mAllAppsList.data;
            Map<String, String> notifyMap = KeyguardSetting.getKeyguardNotificationList(getBaseContext());

            List<Item> data = new ArrayList<KeyguardSettingActivity.Item>();

            int size = appList.size();
            String call = KeyguardSetting.getPackageNameOfCall();
            String mms = KeyguardSetting.getPackageNameOfSms();

            ULog.k(DEBUG, "call = " + call);
            ULog.k(DEBUG, "mms = " + mms);

            // The call app comes from PackageManager, not the launcher list. Its label falls back
            // to the package name, and if the package is not installed no row is added.
            try {
                PackageManager pm = getPackageManager();
                android.content.pm.ApplicationInfo c = pm.getApplicationInfo(call, 0);

                if (c != null) {
                    CharSequence title = c.loadLabel(pm);
                    Bitmap icon = KeyguardSetting.getDrawableOfCall(KeyguardSettingActivity.this);
                    Item item = new Item();
                    item.title = title != null ? title.toString() : call;
                    item.icon = icon;
                    item.pname = call;
                    if (isPackageNameInMsgList(call)) {
                        item.checked = true;
                    }
                    data.add(item);
                }
            } catch (PackageManager.NameNotFoundException e) {

            }

            for (int i = 0; i < size; i++) {
                try {
                    ApplicationInfo a = appList.get(i);
                    String pname = a.getPackageName();

                    // A match here is only logged; the call package still goes through the filter
                    // below.
                    if (call.equals(pname)) {
                        ULog.k(DEBUG, "has phone module");
                    }

                    // For example, a package missing from notifyMap and not equal to the SMS
                    // package is skipped. One that is a key in notifyMap gets a row.
                    if (!notifyMap.containsKey(pname) && !mms.equals(pname)) {
                        continue;
                    }

                    Item item = new Item();
                    item.title = a.title.toString();
                    item.icon = a.getIconBitmap();
                    item.pname = pname;

                    if (isPackageNameInMsgList(pname)) {
                        item.checked = true;
                    }

                    data.add(item);
                } catch (Exception e) {

                }
            }

            return data;
        }

        @Override
        protected void onPostExecute(List<Item> result) {
            // Runs on the UI thread. The shared list is refilled and mAppsLoaded is set before any
            // later save reads the checked rows.
            mData.clear();
            mData.addAll(result);
            mAppsLoaded = true;
            mAdapter.notifyDataSetChanged();
            // Select-all is turned on when every loaded row is pre-checked. Otherwise the current
            // flag is kept.
            if (mAdapter.isSelectedAll()) {
                mIsSelectAll = true;
                mSelectAll.setSelected(mIsSelectAll);
            }
            // Visibility is recomputed now that the row count is known.
            keyguardMsgEnableChanged(mKeyguardMsgEnable);
        }

    }
}
