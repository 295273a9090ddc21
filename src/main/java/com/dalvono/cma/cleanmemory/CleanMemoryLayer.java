/*
 * Launcher widget that shows memory use as a percentage and a progress ring and, when tapped,
 * kills background processes on a worker thread while animating the figure. A click starts
 * AppKiller, which reads a comma-separated whitelist from shared preferences, posts
 * MSG_ONE_KEY_CLEAN to the UI handler and then kills background packages. The handler counts the
 * shown percent down to 1, re-reads occupancy, counts back up to the target and toasts how much
 * memory was freed. The static isRunning flag blocks another clean until that toast, and
 * updatePercent sets the baseline for the freed amount.
 */
package com.dalvono.cma.cleanmemory;

import android.app.ActivityManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dalvono.cma.BasePreference;
import com.dalvono.cma.statistics.StatisticsItems;
import com.dalvono.cma.theme.IThemeApply;
import com.dalvono.cma.theme.ThemeFactory;
import com.dalvono.cma.utils.UmengUtils;
import com.dalvono.launcherin.FastBitmapDrawable;
import com.dalvono.launcherin.ICmaWidgetLayer;
import com.dalvono.launcherin.Launcher;
import com.dalvono.launcherin.LauncherApplication;
import com.dalvono.launcherin.R;

import java.util.ArrayList;
import java.util.List;

public class CleanMemoryLayer extends LinearLayout implements View.OnClickListener, ICmaWidgetLayer,
        SurfaceHolder.Callback
{

    private Context mContext;

    private RelativeLayout mRelativeLayout;

    private CmImageView mImage;

    private AppKiller mAppKiller;

    private TextView mTvPercent;

    private ProgressImageView progressIcon;

    /**
     * Target where the count-up animation stops; after a clean it only moves down, to the new
     * reading when that is lower.
     */
    private int mCurrentPercent = 90;

    /**
     * Static, so all instances share one decoded background, decoded only while this is null.
     */
    private static Bitmap mBmpBackground = null;

    private static final int BEGIN_ANIMATION = 1;

    private static final int CHANGE_STATUS = 2;

    private static final int MIN_LEVEL = 60;

    private static final int MID_LEVEL = 80;

    public static final int TIME_DURATION_SECONT = 60000; // 1 min

    protected static final int INIT_STATUS = 0;

    private static final int MSG_ONE_KEY_CLEAN = 3;

    private static final int MSG_UPDATE_PERCENT = 4;

    private static final int MSG_UPDATE_FONT_COLOR = 5;

    /**
     * Percent currently shown; the handler steps it down and back up during the animation.
     */
    private int mPreviousPercent;

    /**
     * Static, so a clean started from one instance makes onClick ignore taps on every instance
     * until showCleanResult clears it.
     */
    private static boolean isRunning = false;

    private Launcher mLauncher;

    /**
     * Time of the last shown result; updatePercent resets it to zero, so the next result is never
     * treated as repeated.
     */
    private long mOneKeyCleanExecuteTimeStamp;

    private RamUtils mRamUtils;

    /**
     * Available RAM captured by updatePercent, the baseline that showCleanResult subtracts from.
     */
    private long mRamAvail = 0;

    /**
     * Built with no looper argument, so it runs on the looper of the thread that constructs the
     * view, one animation step per message.
     */
    private Handler mLocalHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {

            switch (msg.what) {

                case BEGIN_ANIMATION: // 启动动画时调用
                    initCleanBmpStatus(mPreviousPercent);
                    break;

                case MSG_ONE_KEY_CLEAN:

                    // Counts down by 2 while above 20 and by 1 below, e.g. 75 goes 73, 71 ... 21,
                    // 19, 18 ... 1, where the loop stops.
                    if (mPreviousPercent > 20) {
                        mPreviousPercent -= 2;
                    } else {
                        mPreviousPercent--;
                    }

                    initCleanBmpStatus(mPreviousPercent);

                    if (mPreviousPercent > 1) {
                        sendEmptyMessage(MSG_ONE_KEY_CLEAN);
                    } else {
                        // At 1 the occupancy is re-read; the target is only lowered, so a higher
                        // reading still ends the count-up at the old figure.
                        int p = mRamUtils.getMemoryOccupyPercent();
                        if (p < mCurrentPercent) {
                            mCurrentPercent = p;
                        }
                        sendEmptyMessage(MSG_UPDATE_PERCENT);
                    }
                    break;

                case MSG_UPDATE_PERCENT:

                    // Counts up by 2 while more than 20 below the target, else by 1, e.g. from 1
                    // towards 40 it goes 3, 5 ... 21, then 22, 23 ... 40.
                    if (mCurrentPercent - mPreviousPercent > 20) {
                        mPreviousPercent += 2;
                    } else {
                        mPreviousPercent++;
                    }

                    initCleanBmpStatus(mPreviousPercent);

                    if (mPreviousPercent < mCurrentPercent) {
                        sendEmptyMessage(MSG_UPDATE_PERCENT);
                    } else {
                        showCleanResult(mPreviousPercent);

                    }

                    break;

                case MSG_UPDATE_FONT_COLOR:

                    TextView textview = (TextView)findViewById(R.id.cm_name);
                    // An arg1 of -1 means no colour was supplied, so white is used.
                    if(msg.arg1 != -1){
                        textview.setTextColor(msg.arg1);
                    }else{
                        textview.setTextColor(Color.WHITE);
                    }
                    
                    break;
            }
        }

    };

    /**
     * Freed memory is mRamUtils.mAvailRamSize minus the baseline from updatePercent, e.g. 900 MB
     * against 700 MB reports 200 MB. A difference of zero or less, or a result within a minute of
     * the previous one, shows the best-status message instead.
     */
    private void showCleanResult(int previousPercent) {
        // the result of the clean memory
        long cleanedMem = mRamUtils.mAvailRamSize - mRamAvail;

        if (cleanedMem > 0 && (!isRepeatedClick())) {
            Resources res = mContext.getResources();
            String result = res.getString(R.string.mobo_memory_onemb,
                    FormatUtils.getReadableSize(cleanedMem));
            Toast.makeText(mContext, result, Toast.LENGTH_SHORT).show();
            // memory freed: a happy event, counted for the rating prompt
            notifyUserRateUsIfEventHappen();

        } else {
            Toast.makeText(mContext, R.string.mem_best_status, Toast.LENGTH_SHORT).show();
        }

        // The only place isRunning is reset, reached whether or not memory was freed; it
        // re-enables clicks.
        isRunning = false;

    }

    Canvas canvas = new Canvas();

    /**
     * The context must be a Launcher, as it is cast directly; the shared background is decoded on
     * first construction.
     */
    public CleanMemoryLayer(Context context) {
        super(context);
        mContext = context;
        mLauncher = (Launcher)context;
        loadBitmapsIfNeeded();
    }

    public CleanMemoryLayer(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        mLauncher = (Launcher)context;
        loadBitmapsIfNeeded();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
    }

    /**
     * Child views exist only after inflation, so setup happens here. RamUtils must be created
     * before initRes, whose updatePercent reads it. updateWidget then repeats the reading on a
     * later handler turn, after initialising the progress circle.
     */
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        mRamUtils = RamUtils.create(mContext);
        initRes();
        updateWidget();

        TextView textview = (TextView)findViewById(R.id.cm_name);
        ((Launcher)getContext()).setViewPadding(textview, false);
    }

    /**
     * Every clickable area routes to onClick, so a tap anywhere on the widget starts a clean.
     */
    private void initRes() {

        findViewById(R.id.root).setOnClickListener(this);
        mRelativeLayout = (RelativeLayout)findViewById(R.id.frame_layout);
        mImage = (CmImageView)findViewById(R.id.image);
        progressIcon = (ProgressImageView)findViewById(R.id.progress_icon);
        mImage.setOnClickListener(this);

        mTvPercent = (TextView)findViewById(R.id.text);
        mTvPercent.setOnClickListener(this);
        mRelativeLayout.setOnClickListener(this);

        mTvPercent.setVisibility(View.VISIBLE);
        updatePercent();

        mImage.setImageBitmap(mBmpBackground);
    }

    /**
     * Reports whether no more than a minute has passed since the previous call and restarts the
     * interval on every call, e.g. calls 30 s apart count as repeated and 70 s apart do not.
     */
    private boolean isRepeatedClick() {
        boolean result = false;

        if (System.currentTimeMillis() - mOneKeyCleanExecuteTimeStamp > TIME_DURATION_SECONT) {
            mOneKeyCleanExecuteTimeStamp = System.currentTimeMillis();
        } else {
            mOneKeyCleanExecuteTimeStamp = System.currentTimeMillis();
            result = true;
        }
        return result;
    }

    /**
     * Statistics and the analytics event are recorded for every tap, including taps ignored while
     * a clean is running.
     */
    @Override
    public void onClick(View v) {

        StatisticsItems.STAT_4002.plus(1);
        // Click one key clean on main page
        UmengUtils.UserEvent(mContext, "icon_click_one_key_clean");

        switch (v.getId()) {
        case R.id.root:
        case R.id.frame_layout:
        case R.id.image:
        case R.id.text:

            if (!isRunning) {
                oneKeyClean();
            }

            break;
        }
    }

    /**
     * isRunning is set on the UI thread before the worker starts, so a second tap in between is
     * ignored.
     */
    private void oneKeyClean() {

        isRunning = true;

        mAppKiller = new AppKiller(mContext);
        mAppKiller.setPriority(Thread.NORM_PRIORITY);
        mAppKiller.start();

    }

    /**
     * Worker that does the killing off the UI thread and reaches the UI only by posting to
     * mLocalHandler.
     */
    private class AppKiller extends Thread
    {

        private Context context;

        public AppKiller(Context context) {
            this.context = context;
        }

        @Override
        public void run() {
            super.run();
            // Reads the package's default preferences file in multi-process mode; an empty
            // clean_white_list leaves the whitelist empty.
            LauncherApplication app = (LauncherApplication)(((Launcher)mContext).getApplication());
            String sharedPrefsFile = app.getPackageName() + "_preferences";
            SharedPreferences japWhiteList = app.getSharedPreferences(sharedPrefsFile,
                    Context.MODE_MULTI_PROCESS);
            String wihteList = japWhiteList.getString("clean_white_list", "");
            ArrayList<String> whiteLisArray = new ArrayList<String>();
            if (wihteList != null && wihteList.length() > 0) {
                String[] whiteListSet = wihteList.split(",");
                for (String item : whiteListSet) {
                    whiteLisArray.add(item);
                }
            }
            // The animation is started before any process is killed, so it runs while the loop
            // below is still working.
            mLocalHandler.sendEmptyMessage(MSG_ONE_KEY_CLEAN);
            ActivityManager activityManager = (ActivityManager)context
                    .getSystemService(Context.ACTIVITY_SERVICE);

            // get running app process.
            List<ActivityManager.RunningAppProcessInfo> mList = activityManager
                    .getRunningAppProcesses();
            // Packages whose name contains "com.calrenor" or that appear in the whitelist are never
            // killed. A package shared by several processes may be requested more than once.
            for (ActivityManager.RunningAppProcessInfo mProcInfo : mList) {
                String[] pkgs = mProcInfo.pkgList;
                for (String pkg : pkgs) {
                    if (!pkg.contains("com.calrenor") && !whiteLisArray.contains(pkg))
                        activityManager.killBackgroundProcesses(pkg);
                }
            }

        }
    }

    /**
     * Same as the two-argument form, also making the percent text visible.
     */
    private void initCleanBmpStatus(int previousPercent) {
        initCleanBmpStatus(previousPercent, true);
    }

    /**
     * The text shows mPreviousPercent rather than the argument; every caller passes
     * mPreviousPercent, so ring and text agree.
     */
    private void initCleanBmpStatus(int previousPercent, boolean updateVisible) {
        if (updateVisible)
            mTvPercent.setVisibility(View.VISIBLE);

        progressIcon.setProgress(previousPercent);

        mTvPercent.setText(new StringBuilder(String.valueOf(mPreviousPercent)).append("%")
                .toString());

    }

    @Override
    public void onLauncherUiLoaded() {

    }

    /**
     * Keeps a persisted event counter: events raise it to 1 and then 2, and the next one resets it
     * to 0 and opens the rating dialog when a Launcher is present, so the dialog comes on every
     * third counted event.
     */
    private void notifyUserRateUsIfEventHappen() {

        int eventCount = BasePreference.getInstance().getNotifyEventCount();

        if (eventCount >= 2) {

            BasePreference.getInstance().updateNotifyEventCount(0);
            if (null != mLauncher) {
                mLauncher.showRateStarDialog();
            }

        } else {
            BasePreference.getInstance().updateNotifyEventCount(eventCount + 1);

        }
    }

    /**
     * Takes one reading as both the shown and target percent, stores available RAM as the baseline
     * for the next freed-memory figure and clears the repeat timestamp. Called from initRes,
     * updateWidget and onPageVisible.
     */
    private void updatePercent() {
        mPreviousPercent = mRamUtils.getMemoryOccupyPercent();
        mOneKeyCleanExecuteTimeStamp = 0;
        mCurrentPercent = mPreviousPercent;
        mRamAvail = mRamUtils.mAvailRamSize;
        initCleanBmpStatus(mPreviousPercent, false);
    }

    @Override
    public void onDeleteFromWorkspace() {

    }

    /**
     * Reloads the background, clears the static ProgressImageView.IS_COMPOSED flag, then redraws
     * through updateWidget.
     */
    @Override
    public void applyTheme(IThemeApply.IThemeCallBack callback, IThemeApply.ThemeApplyResource themeResource) {
        reloadBitmapResource(callback);
        ProgressImageView.IS_COMPOSED = false;
        updateWidget();
    }

    /**
     * Posted, so the circle and reading are refreshed on the handler's thread after the current
     * message finishes.
     */
    private void updateWidget() {
        mLocalHandler.post(new Runnable() {
            public void run() {
                ThemeFactory.getThemeFactory()
                        .getCurrentTheme().isClauncherAct();
                progressIcon.initCircle();
                updatePercent();

            }
        });
    }

    /**
     * The decode is bracketed by restoreDefaultDpi and adjustDisplayDpi and is skipped when the
     * shared bitmap already exists.
     */
    private void loadBitmapsIfNeeded() {

        Resources res = getResources();
        LauncherApplication.restoreDefaultDpi();

        if (mBmpBackground == null)
            mBmpBackground = BitmapFactory.decodeResource(res,
                    R.drawable.onekey_clean_background_default);

        LauncherApplication.adjustDisplayDpi();
    }

    /**
     * With a callback the image gets a freshly decoded bitmap inside the callback's updateUI;
     * without one it reuses the shared bitmap.
     */
    private void reloadBitmapResource(IThemeApply.IThemeCallBack callback) {
        loadBitmapsIfNeeded();
        Log.i("app","initBitmapResource");

        if (callback != null) {
            callback.updateUI(new Runnable() {
                public void run() {

                    mImage.setImageBitmap(BitmapFactory.decodeResource(mContext.getResources(),
                            R.drawable.onekey_clean_background_default));
                }
            });
        } else {
            mImage.setImageBitmap(mBmpBackground);
        }
    }

    @Override
    public void onScreenOn() {

    }

    @Override
    public void onScreenOff() {

    }

    @Override
    public boolean isNotifyPageChange() {
        return true;
    }

    @Override
    public void onPageVisible(int currentWorkspacePage,int page) {
        // Each time the page becomes visible the reading and the freed-memory baseline are
        // refreshed.
        updatePercent();
    }

    @Override
    public void onPageInvisible(int currentWorkspacePage,int page) {
    }

    @Override
    public TextView getInnerTextViewForDockbar() {
        return ((TextView)findViewById(R.id.cm_name));
    }

    @Override
    public boolean isPersistForDockbar() {
        return false;
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {

    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {

    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {

    }

    /**
     * Draws the image's shadow at the frame layout's offset before super.onDraw. The cast relies
     * on the image holding a FastBitmapDrawable, which CmImageView.setImageBitmap installs.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        if (mImage != null && mRelativeLayout != null) {
            FastBitmapDrawable d = (FastBitmapDrawable)mImage.getDrawable();

            if (d != null) {
                d.drawShadowBitmap(canvas, true, mRelativeLayout.getLeft(), mRelativeLayout.getTop());
            }

        }

        super.onDraw(canvas);
    }

}
