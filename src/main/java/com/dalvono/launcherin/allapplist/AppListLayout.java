/*
 * Hosts the all-apps list. After inflation it looks up a side index bar, its hint text and the
 * list, builds a content adapter and a big-icon adapter over the same app data, and picks one of
 * them from a list type stored in shared preferences. Loading, adding and removing apps update
 * both adapters and then refilter the active one with an empty query, while text changes filter it
 * with the typed text. Open and close play view animations guarded by a state flag, and clicking
 * an app opens the system details screen for its package.
 */
package com.dalvono.launcherin.allapplist;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dalvono.launcherin.ApplicationInfo;
import com.dalvono.launcherin.IconCache;
import com.dalvono.launcherin.Launcher;
import com.dalvono.launcherin.R;

import java.util.ArrayList;

public class AppListLayout extends RelativeLayout implements TextWatcher, AllAppListView.OnAppItemClickListener {

    /**
     * Scheme of the URI that carries the package name to the details screen on API 9 and above.
     */
    private static final String SCHEME = "package";
    /**
     * 调用系统InstalledAppDetails界面所需的Extra名称(用于Android 2.1及之前版本)
     */
    private static final String APP_PKG_NAME_21 = "com.android.settings.ApplicationPkgName";
    /**
     * 调用系统InstalledAppDetails界面所需的Extra名称(用于Android 2.2)
     */
    private static final String APP_PKG_NAME_22 = "pkg";
    /**
     * InstalledAppDetails所在包名
     */
    private static final String APP_DETAILS_PACKAGE_NAME = "com.android.settings";
    /**
     * InstalledAppDetails类名
     */
    private static final String APP_DETAILS_CLASS_NAME = "com.android.settings.InstalledAppDetails";
    /**
     * mState is STATE_ANIMATIONING between the start and end of an open or close animation, and
     * STATE_NORMAL otherwise.
     */
    private final int STATE_ANIMATIONING = 1;
    private final int STATE_NORMAL = 2;
    private IndexScrollBar mScrollBar;
    private TextView mBarHint;
    private IconCache mIconCache;
    private AllAppListView mListView;
    private ListAdapterBase mAdapter;
    private IndexBigIconListAdapter mIndexBigIconListAdapter;
    private IndexContentListAdapter mIndexContentListAdapter;
    private OnAnimationEndCallback mOnAnimationEndCallback;
    private int mState = STATE_NORMAL;
    private View mIndexBar;
    public View mSidebarShadow;
    /**
     * readListType replaces this value during inflation.
     */
    private int mListType = Constants.LISTTYPE_INDEXCONTENT;

    public AppListLayout(Context context) {
        super(context);
    }

    public AppListLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AppListLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }


    public void setOnAnimationEndCallback(OnAnimationEndCallback cb) {
        this.mOnAnimationEndCallback = cb;
    }

    public void animationOpen() {
        Animation animationOpen = AnimationUtils.loadAnimation(mContext, R.anim.dialog_enter);
        animationOpen.setAnimationListener(new Animation.AnimationListener() {


            public void onAnimationStart(Animation animation) {
                mState = STATE_ANIMATIONING;
            }


            public void onAnimationRepeat(Animation animation) {

            }


            public void onAnimationEnd(Animation animation) {
                mState = STATE_NORMAL;
            }
        });
        this.startAnimation(animationOpen);
    }

    /**
     * Does nothing while an animation is running, so the callback is not called for that request.
     * Otherwise it clears any leftover animation and either plays the exit animation, calling the
     * callback when it ends, or calls the callback at once.
     */
    public void animationClose(boolean hasAnimation) {
        if (this.mState == STATE_NORMAL) {
            this.clearAnimation();
            if (hasAnimation) {
                Animation animationClose = AnimationUtils.loadAnimation(mContext, R.anim.dialog_exit);
                animationClose.setAnimationListener(new Animation.AnimationListener() {


                    public void onAnimationStart(Animation animation) {
                        mState = STATE_ANIMATIONING;
                    }


                    public void onAnimationRepeat(Animation animation) {

                    }


                    public void onAnimationEnd(Animation animation) {
                        mState = STATE_NORMAL;
                        if (mOnAnimationEndCallback != null) {
                            mOnAnimationEndCallback.animationCloseEnd();
                        }
                    }
                });
                this.startAnimation(animationClose);
            } else {
                mState = STATE_NORMAL;
                if (mOnAnimationEndCallback != null) {
                    mOnAnimationEndCallback.animationCloseEnd();
                }
            }
        }
    }


    public void animationClose() {
        this.animationClose(true);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
    }


    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // The order matters: the icon cache and list type must be read and the views found before
        // initViews builds the adapters and chooses one.
        mIconCache = Launcher.getLauncher().getIconCache();
        readListType();
        findView();
        initViews();
    }


    /**
     * Requires an active adapter; it empties the adapter, detaches it from the list and drops the
     * close callback.
     */
    public void destoryView() {
        mAdapter.clear();
        mListView.setAdapter(null);
        this.mOnAnimationEndCallback = null;
    }

    /**
     * Both adapters get the same data, whichever one is active, and the active adapter is set on
     * the list before the first filter.
     */
    public void startLoad(ArrayList<ApplicationInfo> list) {
        mIndexContentListAdapter.setListData(list);
        mIndexBigIconListAdapter.setListData(list);
        mListView.setAdapter(mAdapter);
        mAdapter.filterData("");
    }

    /**
     * As in startLoad, changes go to both adapters, and the active one is refiltered with an empty
     * query before being notified.
     */
    public void addApps(ArrayList<ApplicationInfo> list) {
        mIndexContentListAdapter.addApps(list);
        mIndexBigIconListAdapter.addApps(list);
        mAdapter.filterData("");
        mAdapter.notifyDataSetChanged();
    }

    public void removeApps(ArrayList<ApplicationInfo> list) {
        mIndexContentListAdapter.removeApps(list);
        mIndexBigIconListAdapter.removeApps(list);
        mAdapter.filterData("");
        mAdapter.notifyDataSetChanged();
    }

    private void findView() {
        mScrollBar = (IndexScrollBar) findViewById(R.id.sidebar);
        mBarHint = (TextView) findViewById(R.id.dialog);
        mListView = (AllAppListView) findViewById(R.id.country_lvcountry);
        // mIndexBar is looked up by the same id as mScrollBar, so hiding the index bar hides the
        // scroll bar itself.
        mIndexBar = findViewById(R.id.sidebar);
        mSidebarShadow = findViewById(R.id.shadow);

    }


    private void readListType() {

        // Reads the stored list type, defaulting to 1, which is LISTTYPE_INDEXCONTENT.
        this.mListType = this.getContext().getSharedPreferences(Constants.SHARE_FILE_NAME, Context.MODE_PRIVATE)
                .getInt(Constants.COMMON_KEY, 1);
    }

    private void initViews() {
        mScrollBar.setTextView(mBarHint);

        mIndexContentListAdapter = new IndexContentListAdapter(this.getContext(), mIconCache);
        mIndexBigIconListAdapter = new IndexBigIconListAdapter(this.getContext(), mIconCache);

        this.initListView(this.mListType);

        // Dragging over a letter scrolls the list to the first row whose code matches it; -1 means
        // no row has that code, and the list stays where it is.
        mScrollBar.onTouchingLetterChangedListener = new IndexScrollBar.OnTouchingLetterChangedListener() {
            public void onTouchingLetterChanged(String s) {
                int position = mAdapter.getFirstPositionForCode(s);
                if (position != -1) {
                    mListView.setSelection(position);
                }
            }
        };

        mListView.setOnAppItemClickListener(this);

    }

    @Override
    public boolean onKeyDown(int keyCode,
                             KeyEvent event) {

        // Returns true without calling super, so every key event delivered to this view is
        // consumed here.
        return true;
    }

    /**
     * The common types use the index content adapter and also hide the index bar and its
     * shadow.
     */
    private void initListView(int type) {
        switch (type) {
            case Constants.LISTTYPE_INDEXBIGICON:
                this.mAdapter = this.mIndexBigIconListAdapter;
                break;
            case Constants.LISTTYPE_INDEXCONTENT:
                this.mAdapter = this.mIndexContentListAdapter;
                break;
            case Constants.LISTTYPE_COMMON_ASC:
                this.mAdapter = this.mIndexContentListAdapter;
                this.mIndexBar.setVisibility(View.GONE);
                this.mSidebarShadow.setVisibility(View.GONE);

                break;
            case Constants.LISTTYPE_COMMON_DESC:
                this.mAdapter = this.mIndexContentListAdapter;
                this.mIndexBar.setVisibility(View.GONE);
                this.mSidebarShadow.setVisibility(View.GONE);
                break;

            // LISTTYPE_DEFAULT and unknown values leave mAdapter null, which startLoad, filtering
            // and the letter listener would then dereference.
            default:
                break;
        }

    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
    }


    @Override
    public void afterTextChanged(Editable s) {

    }

    @Override
    public void beforeTextChanged(CharSequence s, int start,
                                  int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start,
                              int before, int count) {
        // Each change refilters the active adapter with the whole current text.
        mAdapter.filterData(s.toString());

    }


    public void onAppItemClick(View targetVIew, ApplicationInfo appInfo) {
        targetVIew.setPressed(true);
        // The view's context must be the Launcher activity; the null check covers only a missing
        // context or app.
        Launcher launcher = (Launcher) this.getContext();
        if (launcher != null && appInfo != null) {
            showInstalledAppDetails(launcher, appInfo.getPackageName());
        }
    }


    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Never intercepts, so touches always reach the list and the index bar.
        return false;
    }

    public static void showInstalledAppDetails(Launcher launcher, String packageName) {
        Intent intent = new Intent();
        final int apiLevel = Build.VERSION.SDK_INT;
        if (apiLevel >= 9) { // 2.3（ApiLevel 9）以上，使用SDK提供的接口
            intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
            // For a package named com.example.app this yields the URI package:com.example.app.
            Uri uri = Uri.fromParts(SCHEME, packageName, null);
            intent.setData(uri);
        } else { // 2.3以下，使用非公开的接口（查看InstalledAppDetails源码）
            // 2.2和2.1中，InstalledAppDetails使用的APP_PKG_NAME不同。
            final String appPkgName = (apiLevel == 8 ? APP_PKG_NAME_22
                    : APP_PKG_NAME_21);
            intent.setAction(Intent.ACTION_VIEW);
            intent.setClassName(APP_DETAILS_PACKAGE_NAME,
                    APP_DETAILS_CLASS_NAME);
            intent.putExtra(appPkgName, packageName);
        }
        // startActivity throws ActivityNotFoundException if no activity handles the intent.
        launcher.startActivity(intent);
    }

    /**
     * Called once per completed close, both after the exit animation and when closing without one.
     */
    public static interface OnAnimationEndCallback {
        public void animationCloseEnd();
    }


}
