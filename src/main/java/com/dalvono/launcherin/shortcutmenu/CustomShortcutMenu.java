/*
 * Builds and drives a paged menu that adds folders, widgets and shortcuts to the launcher's home
 * screen. The constructor finds the menu views inside the launcher layout and fills a list of
 * ShortcutHolder entries: fixed built-in items plus one entry per widget provider reported by the
 * widget host service. It then inflates pages of three TextView items into a ViewPager. Each
 * item's tag picks its click listener: tag 0 calls back into the launcher, tag 1 adds a built-in
 * widget or component, and tag 3 adds a provider widget. showShortcutMenu and hideShortcutMenu
 * toggle the container's visibility, with optional animation.
 */
package com.dalvono.launcherin.shortcutmenu;

import android.annotation.TargetApi;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.support.v4.view.ViewPager;
import android.text.Html;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalvono.cma.DownloadApkUtils;
import com.dalvono.cma.ToastMaster;
import com.dalvono.cma.cleanmemory.CleanMemoryWidgetInfo;
import com.dalvono.cma.cmawidget.CmaWidgetProviderInfo;
import com.dalvono.cma.cmawidget.manager.CmaWidgetHostManager;
import com.dalvono.cma.flashlight.FlashLightWidgetInfo;
import com.dalvono.cma.search.GoogleSearchWidget;
import com.dalvono.cma.search.GoogleSearchWidgetInfo;
import com.dalvono.cma.utils.BitmapUtil;
import com.dalvono.cma.utils.UmengUtils;
import com.dalvono.cma.weather.TWWidgetInfo4x2;
import com.dalvono.cma.weather.TimeWidget;
import com.dalvono.launcherin.CellLayout;
import com.dalvono.launcherin.CmaWidgetInfo;
import com.dalvono.launcherin.FastBitmapDrawable;
import com.dalvono.launcherin.Launcher;
import com.dalvono.launcherin.R;
import com.dalvono.launcherin.Utilities;
import com.dalvono.launcherin.common.VersionManager;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class CustomShortcutMenu {

    /**
     * Web store address, used only when the store client cannot be opened; the package name is
     * appended after "id=".
     */
    private static final String GOOGLE_PLAY_DEFAULT_URL = "https://play.google.com/store/apps/details?id=";
    private static final String GP_CLIENT_URL = "market://details?id=";
    private static final boolean BUILD_IN_WIDGET = true;
    /**
     * Package opened in the store when a provider holder is flagged needDownload.
     */
    private static final String BATTERY_PACKAGE = "com.dalvono.cma.batterywidget";
    private static final boolean DEBUG = true;

    private final Context mContext;
    private final Launcher mLauncher;
    private final ShortcutMenuCallback mShortcutMenuCallback;
    private final CmaWidgetHostManager mCmaManager;
    private FrameLayout myLayout;
    private ShortcutViewPager mViewPager;
    private View viewBg;
    private ShortcutMenuAdapter mAdapter;
    private ImageView mShortcutmenuBackIcon;
    private ImageView mShortcutmenuForwardIcon;
    /**
     * Index of the last ViewPager page, set once the pages are built; the page listener compares
     * against it to disable the forward arrow.
     */
    private int mLastIndex;
    private List<ShortcutHolder> mHolderList;
    /**
     * Time of the last click that isRepeatedClick let through; starts at 0, so the first click
     * always passes.
     */
    private long mainPreClearTime = 0;
    private Animation mShortcutMenuHideAnimation;
    private Animation mShortcutMenuShowAnimation;
    /**
     * Static, so resized provider previews are shared by every instance. Keys are holder titles
     * (label plus span), and weak references let unused bitmaps be collected.
     */
    private static HashMap<String, WeakReference<Bitmap>> sCmaWidgetIconCache = new HashMap<String, WeakReference<Bitmap>>();
    /**
     * Reused by resizeIcon for every icon; the canvas is detached from its target after each draw
     * and the matrix is reset.
     */
    private Canvas mCanvas = new Canvas();
    private Matrix mTransform = new Matrix();
    private DisplayMetrics mDisplayMetrics;
    /**
     * Density read from a reference drawable and stamped onto resized icons; 0 means the source
     * bitmap's own density is used.
     */
    private int mDefaultDensity;

    /**
     * Fade-in for the background, loaded on the first animated show and reused after that.
     */
    Animation alphaAnim;

    /**
     * The context must be the Launcher activity itself, because it is cast directly. The call
     * order matters: views are looked up before the listener is attached, and the host manager and
     * display metrics must exist before initHolderList uses them.
     */
    public CustomShortcutMenu(Context context, ShortcutMenuCallback shortcutMenuCallback) {
        this.mContext = context;
        this.mLauncher = (Launcher) mContext;
        this.mShortcutMenuCallback = shortcutMenuCallback;

        // findViewById only works if the launcher's content view already holds the shortcutmenu
        // container; otherwise myLayout is null and the next lookup throws.
        initView();
        initListener();
        mCmaManager = CmaWidgetHostManager.getInstance(mContext);
        mDisplayMetrics = context.getResources().getDisplayMetrics();
        initHolderList();
        inflateViewPager();
    }

    /**
     * List order is the order shown on the pages: folder, weather, time, search (optional), clean
     * memory, flashlight, each provider widget, system widget, system shortcut. Tag 0 entries are
     * identified by their title resource, tag 1 by a class, tag 3 by a provider component.
     */
    private void initHolderList() {
        long start = System.currentTimeMillis();
        // The bitmap is decoded only to read its density; it is recycled right away, and a failed
        // decode leaves the density at 0.
        Bitmap densityBitmap = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.onekey_clean_background_default);
        if (densityBitmap != null) {
            mDefaultDensity = densityBitmap.getDensity();
            densityBitmap.recycle();
        }
        mHolderList = new ArrayList<ShortcutHolder>();

        ShortcutHolder holder = new ShortcutHolder();
        holder.holderClass = null;
        holder.holderIcon = R.drawable.ic_shortcutmenu_folder;
        holder.holderTitleIndex = R.string.add_folder;
        holder.tag = 0;
        mHolderList.add(holder);
        ShortcutHolder weatherholder = new ShortcutHolder();
        weatherholder.holderClass = TWWidgetInfo4x2.class;
        weatherholder.holderIcon = R.drawable.ic_shortcutmenu_weather;
        weatherholder.holderTitleIndex = R.string.time_weather_title4x2;
        weatherholder.tag = 1;
        mHolderList.add(weatherholder);

        ShortcutHolder timeholder = new ShortcutHolder();
        timeholder.holderClass = TimeWidget.class;
        timeholder.holderIcon = R.drawable.ic_shortcutmenu_time;
        timeholder.holderTitleIndex = R.string.time_layer_title;
        timeholder.tag = 1;
        mHolderList.add(timeholder);

        // The search entry exists only when GoogleSearchWidget reports search as enabled, so the
        // page count can differ by one item.
        if (GoogleSearchWidget.isGoogleSearchEnable(mContext)) {
            ShortcutHolder searchHolder = new ShortcutHolder();
            searchHolder.holderClass = GoogleSearchWidgetInfo.class;
            searchHolder.holderIcon = R.drawable.ic_shortcutmenu_searcher;
            searchHolder.holderTitleIndex = R.string.mobo_searcher_title;
            searchHolder.tag = 1;
            mHolderList.add(searchHolder);
        }

        ShortcutHolder cleanHolder = new ShortcutHolder();
        cleanHolder.holderClass = CleanMemoryWidgetInfo.class;
        cleanHolder.holderIcon = R.drawable.onekey_clean_background_default;
        cleanHolder.holderTitleIndex = R.string.clean_memory_title;
        cleanHolder.tag = 1;
        mHolderList.add(cleanHolder);

        ShortcutHolder flashLightHolder = new ShortcutHolder();
        flashLightHolder.holderClass = FlashLightWidgetInfo.class;
        flashLightHolder.holderIcon = R.drawable.ic_flashlight_off;
        flashLightHolder.holderTitleIndex = R.string.ic_flashlight_title;
        flashLightHolder.tag = 1;
        mHolderList.add(flashLightHolder);

        // The installed providers come from the widget service, when it is bound.
        List<CmaWidgetProviderInfo> cmaWidgetList = mCmaManager.isBindToCmaWidgetService()
                ? mCmaManager.getInstalledProviders() : null;

        // A provider gets an entry only if its package resources can be loaded. Its title is the
        // label plus the cell span; a label "Clock" spanning 2 by 1 cells gives "Clock(2x1)".
        if (cmaWidgetList != null && cmaWidgetList.size() > 0) {
	        PackageManager pm = mLauncher.getPackageManager();
            for (CmaWidgetProviderInfo providerInfo : cmaWidgetList) {
                ShortcutHolder holderTemp = new ShortcutHolder();
                // Provider sizes are complex dimension values, converted to pixels with the screen
                // metrics before they are mapped to cells.
                int minWidth = TypedValue.complexToDimensionPixelSize(providerInfo.minWidth, mDisplayMetrics);
                int minHeight = TypedValue.complexToDimensionPixelSize(providerInfo.minHeight, mDisplayMetrics);
                int[] spanXY = getSpanForWidget(providerInfo.configure, minWidth, minHeight, null);
                holderTemp.holderTitle = providerInfo.label + "(" + spanXY[0] + "x" + spanXY[1] + ")";
                holderTemp.providerName = providerInfo.provider;
                if (providerInfo.provider.getPackageName().equals(BATTERY_PACKAGE)) {
                }
                //如果有预览图，使用该图，否则，使用icon
                Resources resources = null;
                // An unknown package leaves resources null, and the whole provider is skipped, not
                // shown without an image.
                try {
                    resources = pm.getResourcesForApplication(providerInfo.provider.getPackageName());
                } catch (PackageManager.NameNotFoundException e) {
                }
                if (resources != null) {
                	Drawable cmaPreview;
                	// Preview choice: an empty preview name falls back to the icon, a name that
                	// resolves to no drawable (id 0) also falls back to the icon, and otherwise
                	// the named preview drawable is used.
                	if (TextUtils.isEmpty(providerInfo.preview)) {
                		cmaPreview = resources.getDrawable(providerInfo.icon);
                	} else {
                		int drawableId = resources.getIdentifier(providerInfo.preview, "drawable", providerInfo.provider.getPackageName());
                		if (drawableId == 0) {
                    		cmaPreview = resources.getDrawable(providerInfo.icon);
                		} else {
                			cmaPreview = resources.getDrawable(drawableId);
                		}
                	}
                	// Stored as a BitmapDrawable because inflateViewPager copies its bitmap before
                	// resizing.
                	holderTemp.preview = toBitmapDrawable(cmaPreview);
                	holderTemp.tag = 3;
                    mHolderList.add(holderTemp);
                }
            }
        }

        ShortcutHolder systemWidgetHolder = new ShortcutHolder();
        systemWidgetHolder.holderClass = null;
        systemWidgetHolder.holderIcon = R.drawable.ic_shortcutmenu_systemwidget;
        systemWidgetHolder.holderTitleIndex = R.string.add_system_widget;
        systemWidgetHolder.tag = 0;
        mHolderList.add(systemWidgetHolder);

        ShortcutHolder systemShortHolder = new ShortcutHolder();
        systemShortHolder.holderClass = null;
        systemShortHolder.holderIcon = R.drawable.ic_shortcutmenu_systemshortcut;
        systemShortHolder.holderTitleIndex = R.string.add_system_shortcut;
        systemShortHolder.tag = 0;
        mHolderList.add(systemShortHolder);

        // Logs how long building the list took, in milliseconds.
        long timeNeeds = System.currentTimeMillis() - start;
        Log.v("CustomMenu", "initHolderList needs time is " + timeNeeds);
    }

    /**
     * Adds zero padding to the minimum pixel size and asks CellLayout.rectToCell for the span. The
     * caller reads index 0 as columns and index 1 as rows.
     */
    @TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1)
    int[] getSpanForWidget(ComponentName component, int minWidth, int minHeight, int[] spanXY) {
        Rect padding = new Rect(0, 0, 0, 0);
        int requiredWidth = minWidth + padding.left + padding.right;
        int requiredHeight = minHeight + padding.top + padding.bottom;
        return CellLayout.rectToCell(mLauncher.getResources(), requiredWidth, requiredHeight, null);
    }

    /**
     * A BitmapDrawable is returned as the same instance; any other drawable is drawn into a new
     * bitmap by BitmapUtil.
     */
    private BitmapDrawable toBitmapDrawable(Drawable d) {
        if (d instanceof BitmapDrawable) {
            return (BitmapDrawable) d;
        }
        return new BitmapDrawable(mContext.getResources(), BitmapUtil.drawableToBitmap(d));
    }

    /**
     * Every view is looked up under the menu container, not the whole activity.
     */
    private void initView() {
        myLayout = (FrameLayout) mLauncher.findViewById(R.id.shortcutmenu);
        viewBg = myLayout.findViewById(R.id.cutom_menu_bg);
        mViewPager = (ShortcutViewPager) myLayout.findViewById(R.id.shortcutmenu_viewpager);
        mShortcutmenuBackIcon = (ImageView) myLayout.findViewById(R.id.shortcutmenu_back_icon);
        mShortcutmenuForwardIcon = (ImageView) myLayout.findViewById(R.id.shortcutmenu_forward_icon);

    }

    /**
     * Page changes update which of the back and forward arrows are enabled.
     */
    private void initListener() {
        mViewPager.setOnPageChangeListener(pageChangeListener);
    }

    public void onResume() {
    }

    /**
     * Item width is a third of the screen width less one margin. If dipToPixel(20) returns 60 on a
     * 1080 px wide screen, each item is (1080 - 60) / 3 = 340 px wide.
     */
    private void inflateViewPager() {
        List<ShortcutHolder> list = mHolderList;
        int itemMargin = DownloadApkUtils.dipToPixel(20);
        int itemWidth = (DownloadApkUtils.getScreenWidth(mContext) - itemMargin) / 3;
        int itemHeight = mContext.getResources().getDimensionPixelSize(R.dimen.shortcutmenu_item_height);
        LayoutInflater inflater = LayoutInflater.from(mContext);

        int targetCount = list.size();
        // round up to whole pages of three items
        if (targetCount % 3 != 0) {
            // 11 entries round up to 12, which makes 4 pages; 9 entries stay 9, which makes 3
            // pages.
            targetCount += 3 - (targetCount % 3);
        }
        LinearLayout page = null;
        List<View> data = new ArrayList<View>();
        // All empty pages are inflated first; the loop below fills them in order.
        for (int i = 0; i < targetCount / 3; i++) {
            page = (LinearLayout) inflater.inflate(R.layout.shortcutmenu_page, null, false);
            data.add(page);
        }

        // One shared params object with weight 1 and width 0, so the three items on a page split
        // its width equally.
        final LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1.0f);
        params.gravity = Gravity.CENTER;
        int drawablePadding = DownloadApkUtils.dipToPixel(6);

        int itemCount = 0;
        int pageIndex = 0;
        int size = list.size();
        for (int i = 0; i < size; i++) {
            ShortcutHolder holder = list.get(i);
            TextView child = (TextView) inflater.inflate(R.layout.shortcutmenu_item, null, false);
            child.setCompoundDrawablePadding(drawablePadding);
            // Resource icons are shrunk to 90%; if that yields no bitmap, the resource id is set
            // directly instead.
            if (holder.holderIcon > 0) {
                Bitmap b = getBitmap(holder.holderIcon, itemWidth, itemHeight);
                if (b == null) {
                    child.setCompoundDrawablesWithIntrinsicBounds(0, holder.holderIcon, 0, 0);
                } else {
                    child.setCompoundDrawablesWithIntrinsicBounds(null, new FastBitmapDrawable(b), null, null);
                }
            } else if (holder.preview != null) {
                WeakReference<Bitmap> icon = sCmaWidgetIconCache.get(holder.holderTitle);
                if (icon != null && icon.get() != null) {
                    child.setCompoundDrawablesWithIntrinsicBounds(null, new FastBitmapDrawable(icon.get()), null, null);
                } else {
                    // resizeIcon recycles the bitmap it is given, so it is given a copy and the
                    // bitmap inside holder.preview stays drawable.
                    Bitmap b = resizeIcon(holder.preview.getBitmap().copy(Bitmap.Config.ARGB_8888, false), itemWidth - itemMargin, itemHeight);
                    if (b == null) {
                        child.setCompoundDrawablesWithIntrinsicBounds(null, holder.preview, null, null);
                    } else {
                        icon = new WeakReference<Bitmap>(b);
                        sCmaWidgetIconCache.put(holder.holderTitle, icon);
                        child.setCompoundDrawablesWithIntrinsicBounds(null, new FastBitmapDrawable(b), null, null);
                    }
                }
            }
            // Titles from resources are parsed as HTML, and a raw string containing "<br>" lets
            // the label wrap onto more than one line.
            if (holder.holderTitleIndex > 0) {
                String text = mContext.getString(holder.holderTitleIndex);
                child.setText(Html.fromHtml(text));
                if (text.toString().contains("<br>")) {
                    child.setSingleLine(false);
                }
            } else if (holder.holderTitle != null) {
                child.setText(Html.fromHtml(holder.holderTitle));
            }
            // The tag on the view mirrors the holder tag; filler items below get -1.
            child.setTag(Integer.valueOf(holder.tag));
            child.setLayoutParams(params);
            // Tags 0, 1 and 3 get a listener; any other tag leaves the item unclickable.
            switch (holder.tag) {
                case 0:
                    child.setOnClickListener(new ShortcutMenuClickListener(holder.holderTitleIndex));
                    break;
                case 1:
                    child.setOnClickListener(new ShortcutClickListener(holder.holderClass));
                    break;
                case 3:
                    child.setOnClickListener(new CmaWidgetClickListener(holder));
                    break;
                default:
                    break;
            }

            // Every third item moves to the next page. At itemCount 0 this loads page 0, so the
            // page left over from the creation loop is never used.
            if (itemCount % 3 == 0) {
                page = (LinearLayout) data.get(pageIndex);
                pageIndex ++;
            }
            page.addView(child, -1);
            itemCount++;
        }

        // Fills the last page so it still has three equal columns; with 11 entries on 4 pages, one
        // blank item is added.
        int vacantNum = data.size() * 3 - itemCount;
        for (int j = 0; j < vacantNum; j++) {
            TextView child = (TextView) inflater.inflate(R.layout.shortcutmenu_item, null, false);
            child.setCompoundDrawablePadding(drawablePadding);
            child.setTag(Integer.valueOf(-1));
            child.setLayoutParams(params);

            // Continues the same counter, so fillers land right after the last real item on its
            // page.
            if (itemCount % 3 == 0) {
                page = (LinearLayout) data.get(pageIndex);
                pageIndex ++;
            }

            page.addView(child, -1);
            itemCount++;
        }

        //初始化mAdapter, 把每一page放那里
        mAdapter = new ShortcutMenuAdapter(data);
        mViewPager.setAdapter(mAdapter);
        // The limit equals the page count, so every page stays attached and none are rebuilt while
        // paging.
        mViewPager.setOffscreenPageLimit(data.size());
        mLastIndex = mAdapter.getCount() - 1;
        // initialization
        mShortcutmenuBackIcon.setEnabled(false);
        if (mAdapter.getCount() == 1) {
            mShortcutmenuForwardIcon.setEnabled(false);
        }
    }

    /**
     * If the first decode gives no bitmap or a zero-width one, the zero-width result is recycled
     * and the resource is decoded once more before scaling.
     */
    private Bitmap getBitmap(int defImgId, int width, int height) {
        Bitmap bmOrigin = BitmapFactory.decodeResource(mContext.getResources(), defImgId);
        if (bmOrigin == null || bmOrigin.getWidth() == 0) {
            if (bmOrigin != null) {
                bmOrigin.recycle();
            }
            bmOrigin = BitmapFactory.decodeResource(mContext.getResources(), defImgId);
        }
        return getBitmap(bmOrigin, width, height);
    }

    /**
     * Scales by 0.9 on both axes, whatever width and height are passed; 100x100 gives 90x90. The
     * input is recycled, so callers must not draw it afterwards.
     */
    private Bitmap getBitmap(Bitmap bitmap, int width, int height) {
        Matrix matrix = new Matrix();
        matrix.postScale(0.9f, 0.9f);
        Bitmap resizeBmp = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
        bitmap.recycle();
        return resizeBmp;
    }

    /**
     * Images more than twice as wide as tall are fitted to the target width; all others are fitted
     * to the target height and shifted right by (dstWidth - dstHeight) / 2. A 100x100 source into
     * a 280x200 target scales by 2 to 200x200 and moves 40 px right, which centres it.
     */
    private Bitmap resizeIcon(Bitmap bmOrigin, int dstWidth, int dstHeight) {
        int bmWidth = bmOrigin.getWidth();
        int bmHeight = bmOrigin.getHeight();
        float scalor = 1;
        if (bmWidth > bmHeight * 2) {
            scalor = dstWidth / (float) bmWidth;
            // Scaling is applied before translating, so the offsets are in output pixels.
            mTransform.postScale(scalor, scalor);
            mTransform.postTranslate(0, (dstHeight - bmHeight) / 2f);
        } else {
            scalor = dstHeight / (float) bmHeight;
            mTransform.postScale(scalor, scalor);
            mTransform.postTranslate((dstWidth - dstHeight) / 2f, 0);
        }
        Bitmap bitmap = Bitmap.createBitmap(dstWidth, dstHeight, Bitmap.Config.ARGB_8888);
        // Stamping the reference density keeps resized previews at the same drawn size as the
        // built-in icons.
        bitmap.setDensity(mDefaultDensity == 0 ? bmOrigin.getDensity() : mDefaultDensity);
        mCanvas.setBitmap(bitmap);
        mCanvas.drawBitmap(bmOrigin, mTransform, null);
        // The shared matrix must be cleared here, or the next call would stack its scale and
        // offset on top of this one.
        mTransform.reset();
        bmOrigin.recycle();

        // Detaching the shared canvas keeps later draws from landing in the returned bitmap; if
        // detaching throws, the canvas is pointed at the bitmap from Utilities.getFreeBitmap()
        // instead.
        try {
            mCanvas.setBitmap(null);
        } catch (Exception e) {
            mCanvas.setBitmap(Utilities.getFreeBitmap());
            e.printStackTrace();
        }

        return bitmap;
    }

    /**
     * Keeps the arrows in step with the current page: the first page disables back, the last page
     * disables forward, and any page in between enables both.
     */
    private final ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {

        @Override
        public void onPageSelected(int position) {
            if (position == 0) {
                mShortcutmenuBackIcon.setEnabled(false);
            }
            if (position == mLastIndex) {
                mShortcutmenuForwardIcon.setEnabled(false);
            }
            if (position > 0 && position < mLastIndex) {
                mShortcutmenuForwardIcon.setEnabled(true);
                mShortcutmenuBackIcon.setEnabled(true);
            }
        }

        @Override
        public void onPageScrolled(int arg0, float arg1, int arg2) {
        }

        @Override
        public void onPageScrollStateChanged(int arg0) {
        }
    };

    /**
     * One menu entry. A positive holderIcon means a resource icon, otherwise preview is used; a
     * positive holderTitleIndex means a string resource, otherwise holderTitle. tag picks the
     * click listener, and providerName is set only for provider widgets.
     */
    class ShortcutHolder {
        public int holderIcon;
        public int holderTitleIndex;
        public String holderTitle;
        public Class<?> holderClass;
        public int tag;
        public boolean needDownload;
        public BitmapDrawable preview;
        public ComponentName providerName;
    }

    /**
     * Returns true for a click within 1000 ms of the last accepted one. Only accepted clicks reset
     * the time, so held tapping cannot stretch the window. After an accepted click at 5000, a
     * click at 5600 is rejected and one at 6100 is accepted, with 6100 stored. The absolute value
     * also treats a clock that jumped backwards by more than a second as a fresh click.
     */
    private boolean isRepeatedClick() {
        boolean result = false;
        long time = System.currentTimeMillis();
        if (Math.abs(time - mainPreClearTime) > 1000) {
            mainPreClearTime = time;
            result = false;
        } else {
            result = true;
        }
        return result;
    }

    /**
     * The title string resource id doubles as the action id, so these entries must keep the exact
     * ids matched in onClick.
     */
    private class ShortcutMenuClickListener implements View.OnClickListener {

        private int mBtnIndex;

        public ShortcutMenuClickListener(int index) {
            this.mBtnIndex = index;
        }

        @Override
        public void onClick(View v) {
            if (isRepeatedClick()) {
                return;
            } else {
                // Each known action logs an event through UmengUtils and then hands off to the
                // callback; any other id does nothing.
                switch (mBtnIndex) {
                    case R.string.add_folder:
                        UmengUtils.UserEvent(mContext, "menu_add_folder");
                        mShortcutMenuCallback.startFolder();
                        break;
                    case R.string.add_system_shortcut:
                        UmengUtils.UserEvent(mContext, "menu_add_system_shortcut");
                        mShortcutMenuCallback.startSystemShortCut();
                        break;
                    case R.string.add_system_widget:
                        UmengUtils.UserEvent(mContext, "menu_add_system_widget");
                        mShortcutMenuCallback.startSystemWidget();
                        break;
                    default:
                        break;
                }
            }
        }
    }

    /**
     * Entries flagged needDownload open the store page for BATTERY_PACKAGE and close the menu. All
     * others ask the launcher to add the provider's widget, passing the tapped view.
     */
    private final class CmaWidgetClickListener implements View.OnClickListener {

        private ShortcutHolder mHolder;

        public CmaWidgetClickListener(ShortcutHolder holder) {
            mHolder = holder;
        }

        @Override
        public void onClick(View view) {
            if (mHolder.needDownload) {
                moveToGooglePlayByPackageName(BATTERY_PACKAGE);
                mShortcutMenuCallback.hideShortcutMenu();
            } else {
                mLauncher.addCmaWidget(mHolder.providerName, view);
            }
        }
    }

    /**
     * CmaWidgetInfo subclasses go to the widget picker by class name; any other class becomes a
     * component of this app and is added as an application. Failures are printed, not rethrown.
     */
    private class ShortcutClickListener implements View.OnClickListener {

        private Class<?> clazz;

        public ShortcutClickListener(Class<?> clazz) {
            this.clazz = clazz;
        }

        @Override
        public void onClick(View v) {
            try {
                if (CmaWidgetInfo.class.isAssignableFrom(clazz)) {
                    mLauncher.startPickCmaWidget(clazz.getName(), v);
                } else {
                    ComponentName componentName = new ComponentName(mContext, clazz);
                    mLauncher.startAddAppliation(componentName, v);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Does nothing while the menu is visible. With animation, the background stays invisible while
     * the menu slides in, then appears with a fade. The cached animation gets a new listener on
     * each call, which replaces the previous one.
     */
    public void showShortcutMenu(boolean isHasAnimation) {
        if (!isShortcutMenuVisibility()) {
            if (isHasAnimation) {
                if (mShortcutMenuShowAnimation == null) {
                    mShortcutMenuShowAnimation = AnimationUtils.loadAnimation(mContext, R.anim.menushow);
                }
                mShortcutMenuShowAnimation.setAnimationListener(new Animation.AnimationListener() {

                    @Override
                    public void onAnimationStart(Animation animation) {
                        viewBg.setVisibility(View.INVISIBLE);
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {
                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        viewBg.setVisibility(View.VISIBLE);
                        if (alphaAnim == null) {
                            alphaAnim = AnimationUtils.loadAnimation(mContext, android.R.anim.fade_in);
                        }
                        viewBg.startAnimation(alphaAnim);
                    }
                });
                myLayout.startAnimation(mShortcutMenuShowAnimation);
            } else {
                myLayout.setAnimation(null);
            }
            // Visibility is set right after the animation starts, so the slide plays on a visible
            // view.
            myLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Animation is used only when VersionManager.isLaterThanHoneyComb returns true.
     */
    public void showShortcutMenu() {
        if (VersionManager.isLaterThanHoneyComb()) {
            showShortcutMenu(true);
        } else {
            showShortcutMenu(false);
        }
    }

    /**
     * Resets the density and drops the holder list even when the menu is already hidden; the pages
     * already built keep their views and listeners. The container goes GONE right after the hide
     * animation starts.
     */
    public void hideShortcutMenu(boolean isHasAnimation) {
        mDefaultDensity = 0;
        if (mHolderList != null) {
            mHolderList.clear();
            mHolderList = null;
        }
        if (isShortcutMenuVisibility()) {
            if (isHasAnimation) {
                if (mShortcutMenuHideAnimation == null) {
                    mShortcutMenuHideAnimation = AnimationUtils.loadAnimation(mContext, R.anim.menuhide);
                }
                myLayout.startAnimation(mShortcutMenuHideAnimation);
            }
            myLayout.setVisibility(View.GONE);
        }
    }

    public void hideShortcutMenu() {
        hideShortcutMenu(true);
    }

    /**
     * Only VISIBLE counts as shown; INVISIBLE and GONE both read as hidden.
     */
    public boolean isShortcutMenuVisibility() {
        return myLayout.getVisibility() == View.VISIBLE;
    }

    /**
     * The code here calls only startFolder, startSystemShortCut, startSystemWidget and
     * hideShortcutMenu.
     */
    public interface ShortcutMenuCallback {
        void startFolder();

        void startSystemShortCut();

        void startSystemWidget();

        void startLocalWallpapers();

        void startGalleryWallpaper();

        void startApplyCenter();

        void startDefaultTheme();

        void hideShortcutMenu();
    }

    /**
     * Tries the store client first and falls back to the web address if anything in that attempt
     * throws. If the browser intent fails as well, a failure toast is shown with a duration
     * argument of 2000.
     */
    public void moveToGooglePlayByPackageName(String packageName) {
        try {
            try {
                String VENDING_PACKAGE = "com.android.vending";
                PackageManager pm = mContext.getPackageManager();
                PackageInfo pif = null;
                // A missing store package makes getPackageInfo throw NameNotFoundException, which
                // sends control to the web fallback.
                pif = pm.getPackageInfo(VENDING_PACKAGE, 0);
                if (pif == null) {
                    throw new RuntimeException("get packageInfo error");
                }
                Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(GP_CLIENT_URL + packageName));
                // The explicit class name targets one activity of the store app; if it is absent,
                // startActivity throws and the web address is used instead.
                browserIntent.setClassName("com.android.vending", "com.android.vending.AssetBrowserActivity");
                browserIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                mContext.startActivity(browserIntent);
            } catch (Exception e) {
                // If the client is not installed, send the user to the site to download it
                // Build browser url
                Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(GOOGLE_PLAY_DEFAULT_URL + packageName));
                // The web page is opened in a new task.
                browserIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                mContext.startActivity(browserIntent);
            }
        } catch (Exception e0) {
            ToastMaster.makeText(mContext, R.string.move_to_google_play_failure, 2000);
            e0.printStackTrace();
        }
    }
}
