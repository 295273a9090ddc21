/*
 * Shows a pop-up grid where the user picks apps to group into a folder and names that folder.
 * setListData turns the preselected items into ApplicationInfo entries, taking matching apps out
 * of the unselected list, and hands both lists to SelectAppAdapter. The adapter builds TagInfo
 * entries that hold each app's selection flag. The grid starts with mMaxCountX blank spacer cells,
 * so every grid position is the data index plus mMaxCountX. Item clicks flip TagInfo flags, update
 * mSelectCount and report through SelectAppCallBack, which also receives the chosen apps and
 * titleReturn when OK is pressed. Closing tears down the adapter and removes the layout from the
 * drag layer.
 */
package com.dalvono.launcherin;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.text.InputType;
import android.text.Selection;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;

import com.dalvono.cma.DownloadApkUtils;
import com.dalvono.cma.OverGridView;
import com.dalvono.launcherin.common.VersionManager;
import com.nineoldandroids.view.ViewHelper;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * 选择App图标弹出的View，用于把一些App合成一个文件夹
 *
 */
public class SelectAppLayout extends FrameLayout implements OnFocusChangeListener, OnClickListener, OnEditorActionListener, OnItemClickListener {
    private int mFolderNameHeight;
    private Resources res;
    private Launcher mLauncher;
    private SelectAppAdapter mAdapter;
    private LayoutInflater mInflater;
    private Context mContext;
    private ViewGroup okView;
    Button addBtn;
    FolderEditText mFolderName;
    private InputMethodManager mInputMethodManager;
    private boolean canTitleEdit;
    int headerHeight;
    private GridView mAppGrid;
    /**
     * Folder name passed to getResult on OK. Only doneEditingFolderName assigns it, so it stays
     * null until a name edit has finished at least once.
     */
    private CharSequence titleReturn;
    public Animation animShow;
    public Animation animHide;
    /**
     * Count of entries flagged selected. updateDataList recounts it from the default list, and
     * onItemClick moves it by one on each toggle.
     */
    private int mSelectCount = 0;
    /**
     * Number of entries in the default and unselected lists together, set by updateDataList.
     */
    public int mTotalCount = 0;

    /**
     * Grid column count. It is also the number of blank spacer cells the adapter puts before the
     * first app.
     */
    protected int mMaxCountX;
    /**
     * Number of app rows that must fit below the header, used by computeHeaderViewHeight.
     */
    protected int mMaxCountY;
    private boolean mIsEditingName = false;

    /**
     * Layout params for the spacer cells, so the first grid row is headerHeight tall.
     */
    AbsListView.LayoutParams params;
    SelectAppCallBack mSelectAppCallBack;
    private final IconCache mIconCache;

    /**
     * Set to true for 400 ms after the edit callback finishes name editing, then cleared by a
     * delayed runnable.
     */
    boolean noCloseSelectLayout;
    /**
     * True while the hide animation runs, so animClose ignores repeat calls until onAnimationEnd.
     */
    boolean stateAniming;
    /**
     * Opacity given to the icon of a selected app, both on click and when a recycled cell is
     * rebound.
     */
    private static final float alpha = 0.4f;
    private boolean laterHoneyComb;
    int statusBarH;
    int paddingLR;
    /**
     * Largest upward shift of the header background (44 dp), reached at scroll progress 1.
     */
    int maxTranY;
    private View viewColorBg;
    private View editView;
    /**
     * Guards animOpen so the show animation and menu hiding happen only once per instance.
     */
    boolean opened;

    //流程
    //1.初始化组件 fun：onFinishInflate
    //2.设置显示的数据 fun：setListData
    //3.设置回调信息 fun：setSelectAppCallBack

    /**文件夹名字的hint**/
    private static String sHintText;
    private static String sDefaultFolderName;
    /**
     * Minimum number of selected apps for onItemClick to enable the OK button.
     */
    public static final int MIN_SELCT_APP_COUNT = 1;

    /**
     * The context is cast to Launcher, so this view can only be inflated inside that activity. The
     * static hint and default-name strings are reloaded from resources on each construction.
     */
    public SelectAppLayout(Context context, AttributeSet attrs) {
        super(context, attrs);

        this.mContext = context;
        this.mLauncher = (Launcher)context;
        res = context.getResources();
        mInflater = LayoutInflater.from(context);

        // Rows and columns are set here, before onFinishInflate uses them for the header height
        // and the spacer count.
        initMaxCountXY();
        maxTranY = DownloadApkUtils.dipToPixel(44);
        mInputMethodManager = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
        sHintText = res.getString(R.string.folder_hint_text);
        sDefaultFolderName = res.getString(R.string.folder_name);
        setFocusableInTouchMode(true);
        animShow = AnimationUtils.loadAnimation(mContext, R.anim.dialog_enter);
        animHide = AnimationUtils.loadAnimation(mContext, R.anim.dialog_exit);
        mIconCache = ((LauncherApplication) context.getApplicationContext()).getIconCache();
        laterHoneyComb = VersionManager.isLaterThanHoneyComb();
        statusBarH = res.getDimensionPixelSize(R.dimen.status_bar_height);
        paddingLR = DownloadApkUtils.dipToPixel(20);
        opened = false;
    }

    @Override
    protected void onFinishInflate() {
        //初始化一些消息回调
        mAppGrid = (GridView) findViewById(R.id.select_app_grid);
        mAppGrid.setOnItemClickListener(this);
        if(VersionManager.isLaterThanHoneyComb()){
            mAppGrid.setOverScrollMode(GridView.OVER_SCROLL_NEVER);
        }
        mFolderName = (FolderEditText)findViewById(R.id.folder_name);
        mFolderName.setOnFocusChangeListener(this);
        // When FolderEditText reports the end of editing, the keyboard is hidden, the name is
        // committed, and noCloseSelectLayout is raised for 400 ms.
        mFolderName.setEditCallBack(new FolderEditText.EditCallBack() {

            @Override
            public void doneEditingFolderName(boolean save) {
                SelectAppLayout.this.dismissEditingName();
                noCloseSelectLayout = true;
                postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        noCloseSelectLayout = false;
                    }
                }, 400);
            }
        });
        addBtn = (Button)findViewById(R.id.add_btn);
        addBtn.setOnClickListener(this);
        addBtn.setBackgroundResource(R.drawable.folder_button_ok_selector);
        addBtn.setVisibility(View.INVISIBLE);
        findViewById(R.id.select_cancel).setOnClickListener(this);
        okView = (ViewGroup)findViewById(R.id.select_ok);
        okView.setOnClickListener(this);
        mFolderNameHeight = res.getDimensionPixelSize(R.dimen.folder_title_height);
        mFolderName.setOnEditorActionListener(this);
        mFolderName.setSelectAllOnFocus(true);
        mFolderName.setCursorVisible(false);

        // The flags are OR-ed onto the current input type, so flags set by the layout are kept.
        mFolderName.setInputType(mFolderName.getInputType()
                     | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS
                     | InputType.TYPE_TEXT_FLAG_CAP_WORDS);

        viewColorBg = findViewById(R.id.trans_color_bg);
        editView = findViewById(R.id.head_layout);
        // The coloured background starts fully transparent, and headScrollProgress fades it in as
        // the grid scrolls.
        ViewHelper.setAlpha(viewColorBg,0);
        // Uses the drag layer's height at inflate time, so the header fills whatever the app rows
        // and footer leave over.
        headerHeight = computeHeaderViewHeight();
        params = new AbsListView.LayoutParams(LayoutParams.WRAP_CONTENT, headerHeight);
        // An OverGridView also gets a real header view of headerHeight and reports its scroll
        // progress directly. A plain GridView has its progress derived in onScroll.
        if(mAppGrid instanceof OverGridView){
            View header = new View(mContext);
            header.setLayoutParams(new ViewGroup.LayoutParams(LayoutParams.MATCH_PARENT, headerHeight));
            OverGridView gridView = (OverGridView)mAppGrid;
            gridView.addHeaderView(header);
            gridView.setHeadScrollProgressCallBack(new OverGridView.HeadScrollProgressCallBack() {
                @Override
                public void headScrollProgress(float process) {
                    SelectAppLayout.this.headScrollProgress(process);
                }
            });
        }else{
            mAppGrid.setOnScrollListener(new OnScrollListener() {
                @Override
                public void onScrollStateChanged(AbsListView view, int scrollState) {

                }

                @Override
                public void onScroll(AbsListView view, int firstVisibleItem,int visibleItemCount, int totalItemCount) {
                    int count = mAppGrid.getChildCount();
                    int headerViewHeight = headerHeight;
                    final int columns = mMaxCountX;
                    // Only runs when more children than one row are visible, so the child at index
                    // columns is the first cell of the second visible row.
                    if (count > columns) {
                        View firstView = mAppGrid.getChildAt(columns);
                        if (firstView != null) {
                            // Offset is rows scrolled times row height, plus the header height,
                            // minus the top of that child. Example: firstVisibleItem 0 and a child
                            // top equal to headerHeight give 0. After scrolling 100 px the top is
                            // headerHeight-100, so progress = 100/headerHeight.
                            int result = (firstVisibleItem / columns) * firstView.getMeasuredHeight();
                            int mScrollOfsset = result + headerViewHeight - firstView.getTop();
                            float mScrollProgress = (float) mScrollOfsset / headerHeight;
                            headScrollProgress(mScrollProgress);
                        }
                    }
                }
            });
        }
    }

    /**
     * Progress outside 0..1 is ignored, so the header keeps its last applied state. Example:
     * progress 0.5 with maxTranY 44 dp moves the background up 22 dp at alpha 0.5 and moves the
     * edit view up 11 dp. Before HoneyComb the edit view instead gets a bottom padding of 22 dp.
     */
    private void headScrollProgress(float mScrollProgress){
        if (mScrollProgress >= 0f && mScrollProgress <= 1f) {
            float tranY = -mScrollProgress * maxTranY;
            ViewHelper.setTranslationY(viewColorBg, tranY);
            if(laterHoneyComb){
                ViewHelper.setTranslationY(editView, tranY/2);
            }else{
                editView.setPadding(paddingLR, statusBarH, paddingLR, (int) (-tranY));
            }
            ViewHelper.setAlpha(viewColorBg, mScrollProgress);
        }
    }

    /**
     * Expects the first child of the OK view to be a TextView. The icon is placed at the left, and
     * its bounds are set first because setCompoundDrawables draws with the drawable's existing
     * bounds.
     */
    public void enableOkBtn(){
        if(okView != null){
            okView.setEnabled(true);
            TextView text = (TextView)okView.getChildAt(0);
            text.setTextColor(Color.WHITE);
            Drawable top = res.getDrawable(R.drawable.ic_click_sure);
            top.setBounds(0, 0, top.getIntrinsicWidth(), top.getIntrinsicHeight());
            text.setCompoundDrawables(top, null, null, null);
        }
    }

    /**
     * Mirror of enableOkBtn: disables the view, greys the text and shows the disabled icon.
     */
    public void disableOkBtn(){
        if(okView != null){
            okView.setEnabled(false);
            TextView text = (TextView)okView.getChildAt(0);
            text.setTextColor(Color.GRAY);
            Drawable top = res.getDrawable(R.drawable.ic_click_sure_disable);
            top.setBounds(0, 0, top.getIntrinsicWidth(), top.getIntrinsicHeight());
            text.setCompoundDrawables(top, null, null, null);
        }
    }

    /**
     * Header height is the drag layer height minus the rows area and this view's top padding.
     * Example: a layer height of 1280, grid padding 0, 4 rows of 200 and a footer of 100 give
     * 1280-900 = 380, less mPaddingTop.
     */
    private int computeHeaderViewHeight(){
        return mLauncher.getDragLayer().getHeight() - getGridCountYHeight(mMaxCountY) - mPaddingTop;
    }

    /**
     * Height of y cell rows, plus the grid's top padding and the bottom bar height.
     */
    private int getGridCountYHeight(int y) {
        int cellHeight = res.getDimensionPixelSize(R.dimen.folder_cell_height);
        int footerHeight = res.getDimensionPixelSize(R.dimen.select_app_bottom_bar_height);
        return mAppGrid.getPaddingTop() + cellHeight * y + footerHeight;
    }

    /**
     * 初始化行和列
     */
    protected void initMaxCountXY() {
        // A 4x4 grid by default. Screens at medium density or lower fit only 3 rows.
        mMaxCountX = 4;
        mMaxCountY = 4;
        if(LauncherApplication.sDensityDpi <= DisplayMetrics.DENSITY_MEDIUM){
            mMaxCountY = 3;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Positions below mMaxCountX are spacer cells and are ignored. Otherwise the data index is
        // the position minus mMaxCountX, for example position 5 with 4 columns maps to entry 1.
        if(position >= mMaxCountX){
            int p = position - mMaxCountX;
            TagInfo info = mAdapter.getItem(p);
            final ItemCache cache = (ItemCache)view.getTag();

            // Flipping the flag on the shared TagInfo keeps the state when the cell is recycled,
            // and getView redraws it from that flag.
            if(info.isSelected){
                mSelectCount--;
                info.isSelected = false;
                cache.image.setVisibility(View.GONE);
                ViewHelper.setAlpha(cache.imageItem, 1);
            }else{
                mSelectCount++;
                info.isSelected = true;
                cache.image.setVisibility(View.VISIBLE);
                ViewHelper.setAlpha(cache.imageItem, alpha);
            }

            if (null != mSelectAppCallBack) {
                mSelectAppCallBack.onSelectCountChange(mSelectCount, mTotalCount);
                // The OK button follows the count only when the callback asks for it and no folder
                // is bound. When a folder exists, selection changes leave the button as it is.
                if(mSelectAppCallBack.needDisableOkBtn()){
                    if(mSelectAppCallBack.getFolderInfo() == null){
                        if(mSelectCount >= MIN_SELCT_APP_COUNT){
                            enableOkBtn();
                        }else{
                            disableOkBtn();
                        }
                    }
                }

            }
        }
    }

    /**
     * 设置文件夹名字
     *
     * @param titleStr
     */
    public void setTextTitle(CharSequence titleStr) {

        // A null title or one equal to the default folder name leaves the field empty on HoneyComb
        // and later, so the hint shows. On older versions the hint text is written in as real
        // text.
        if (titleStr == null || sDefaultFolderName.contentEquals(titleStr)) {
            if(VersionManager.isLaterThanHoneyComb()){
                mFolderName.setText("");
            }else{
                mFolderName.setText(sHintText);
            }
        } else{
            mFolderName.setText(titleStr);
        }
    }

    /**
     * 设置列表数据
     *
     * @param defaultSelectApps 默认选定的项
     * @param unselectApps      未选定的
     */
    public void setListData(final ArrayList<? extends ItemInfo> defaultSelectApps, final ArrayList<ApplicationInfo> unselectApps) {
        // Same as the three-argument form, refreshing with notifyDataSetChanged.
        setListData(defaultSelectApps, unselectApps, false);
    }

    /**
     * 设置列表数据
     *
     * @param defaultSelectApps 默认选定的项
     * @param unselectApps      未选定的
     */
    public void setListData(final ArrayList<? extends ItemInfo> defaultSelectApps, final ArrayList<ApplicationInfo> unselectApps, final boolean needInvalidate) {
        // The adapter is created and attached on the first call only, then reused for later data
        // updates.
        if(mAdapter == null){
            mAdapter = new SelectAppAdapter();
            mAppGrid.setAdapter(mAdapter);
        }
        // The conversion may remove apps from unselectApps (the caller's list), so it must run
        // before updateDataList reads that list. This keeps an app from appearing twice.
        ArrayList<ApplicationInfo> defaultApp = changeShortcutListToApp(defaultSelectApps, unselectApps);
        mAdapter.updateDataList(defaultApp, unselectApps, needInvalidate);
        // Reports the counts that updateDataList just rebuilt.
        if (mSelectAppCallBack != null) {
            mSelectAppCallBack.onSelectCountChange(mSelectCount, mTotalCount);
        }
    }

    /**
     * convert ShortcutInfo,destinct default selectApps
     */
    private ArrayList<ApplicationInfo> changeShortcutListToApp(final ArrayList<? extends ItemInfo> defaultSelectApps,final ArrayList<ApplicationInfo> unselectApps) {
        ArrayList<ApplicationInfo> defaultSelectAppsToAppapp = null;
        int size = 0;
        // A null or empty default list returns null, which updateDataList treats as nothing
        // preselected.
        if (defaultSelectApps == null || defaultSelectApps.size() <= 0) {
            return defaultSelectAppsToAppapp;
        }
        size = defaultSelectApps.size();
        defaultSelectAppsToAppapp = new ArrayList<ApplicationInfo>(size);
        ItemInfo info = defaultSelectApps.get(0);
        // The first element decides the list's type. If it is an ApplicationInfo, a shallow copy
        // of the whole list is returned untouched. Otherwise every element is cast to
        // ShortcutInfo.
        if(info instanceof ApplicationInfo){
            return (ArrayList<ApplicationInfo>) defaultSelectApps.clone();
        }

        for(ItemInfo item : defaultSelectApps) {
            boolean found = false;
            ShortcutInfo shortcutInfo = (ShortcutInfo)item;

            // Find out apps which have own shortcut icons and remove them from the original source
            if (shortcutInfo.intent != null && shortcutInfo.intent.getComponent() != null) {
                Iterator<ApplicationInfo> it = unselectApps.iterator();
                while(it.hasNext()){
                    ApplicationInfo app = it.next();
                    // Only the first app with an equal component is moved from unselectApps into
                    // the result, because the loop breaks after removing it through the iterator.
                    if (app.componentName.equals(shortcutInfo.intent.getComponent())) {
                        found = true;
                        defaultSelectAppsToAppapp.add(app);
                        it.remove();
                        break;
                    }
                }
            }

            // Other apps which have only their shortcuts. Copy the settings of the shortcuts.
            if (!found) {
                // A shortcut with no matching app is wrapped in a new ApplicationInfo flagged
                // onlyHasShortcut. getView then draws it with the shortcut's icon and title.
                ApplicationInfo appInfo = new ApplicationInfo();
                appInfo.shortcut = shortcutInfo;
                appInfo.onlyHasShortcut = true;
                defaultSelectAppsToAppapp.add(appInfo);
            }
        }
        return defaultSelectAppsToAppapp;
    }


    /**
     * Empties the adapter data, removes the child views, and drops the callback so later events
     * reach no listener.
     */
    public void destoryView(){
        if(mAdapter != null){
            mAdapter.clear();
        }
        removeAllViews();
        mSelectAppCallBack = null;
    }

    /**设置弹出的标题**/
    public void setListTitle(int resourceId){
        setListTitle(getResources().getString(resourceId));
    }

    /**
     * Writes the text directly, without the default-name handling of setTextTitle. The null check
     * covers calls made before inflation.
     */
    public void setListTitle(String title){
        if(mFolderName != null){
            mFolderName.setText(title);
        }
    }

    /**
     * Calls onOpen at once. If OK should be disabled and no folder is bound, it disables OK
     * whatever mSelectCount is, and only the next item click re-evaluates it.
     */
    public void setSelectAppCallBack(SelectAppCallBack callBack) {
        mSelectAppCallBack = callBack;
        if(mSelectAppCallBack != null){
            mSelectAppCallBack.onOpen();
            if(mSelectAppCallBack.needDisableOkBtn()){
                if(mSelectAppCallBack.getFolderInfo() == null){
                    disableOkBtn();
                }
            }

        }
    }

    public SelectAppCallBack getSelectAppCallBack() {
        return mSelectAppCallBack;
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        //文件夹名字获得焦点时开始编辑
        if(v == mFolderName && hasFocus){
            startEditingFolderName();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.select_cancel:
                if (mSelectAppCallBack != null) {
                    mSelectAppCallBack.onCancelBtnClick();
                }
                break;
            case R.id.select_ok:
                if (mSelectAppCallBack != null) {
                    // getResult receives the selected apps and titleReturn only when onOkBtnClick
                    // returns false. A true return means the callback handled OK itself.
                    if(!mSelectAppCallBack.onOkBtnClick()){
                        mSelectAppCallBack.getResult(mAdapter.getSelectResult(), titleReturn);
                    }
                }
                break;
            // The add button beside the name field finishes editing: keyboard hidden, name
            // committed.
            case R.id.add_btn:
                dismissEditingName();
                break;
            default:
                break;
        }
    }

    public void animOpen(){
        if(!opened){
            opened = true;
            // Hides the launcher option menu while the picker is open. Both close paths restore
            // it.
            mLauncher.showOptionMenu(false);
            startAnimation(animShow);
        }
    }

    /**
     * Ignored while a hide animation is running. Both paths call onClose before destoryView clears
     * the callback, and then remove the layout from the drag layer.
     */
    public void animClose(final boolean animation){
        if(!stateAniming){
            if(animation){
                stateAniming = true;
                // The shared animHide instance gets a new listener on each animated close,
                // replacing any earlier one.
                Animation anim = animHide;
                anim.setAnimationListener(new AnimationListener() {

                    @Override
                    public void onAnimationStart(Animation a) {
                        if(mSelectAppCallBack != null){
                            mSelectAppCallBack.onClose(animation);
                        }
                        mLauncher.showOptionMenu(true);
                    }

                    @Override
                    public void onAnimationRepeat(Animation a) {
                    }

                    @Override
                    public void onAnimationEnd(Animation a) {
                        stateAniming = false;
                        destoryView();
                        removeAllViews();
                        mLauncher.getDragLayer().removeView(SelectAppLayout.this);
                    }
                });
                startAnimation(anim);
            }else{
                if(mSelectAppCallBack != null){
                    mSelectAppCallBack.onClose(animation);
                }
                destoryView();
                removeAllViews();
                mLauncher.getDragLayer().removeView(this);
                mLauncher.showOptionMenu(true);
            }
        }
    }

    /**
     * Closes with the hide animation.
     */
    public void animClose(){
        animClose(true);
    }

    /**
     * 列表数据源
     *
     */
    private class SelectAppAdapter extends BaseAdapter {
        /**
         * Default-selected entries come first, then the unselected ones. Grid position = index +
         * mMaxCountX.
         */
        private ArrayList<TagInfo> mDataList;
        SelectAppAdapter() {
            mDataList = new ArrayList<TagInfo>();
        }

        /**
         * 更新列表数据源，可以选择性的刷新
         *
         * @param defaultSelectApps
         * @param unselectApps
         * @param needInvalidate
         */
        public void updateDataList(final ArrayList<ApplicationInfo> defaultSelectApps, final ArrayList<ApplicationInfo> unselectApps, boolean needInvalidate) {
            // Rebuilds the list and both outer counts from scratch, so an earlier selection is not
            // carried over.
            mDataList.clear();
            mSelectCount = 0;
            mTotalCount = 0;
            if (defaultSelectApps != null) {
                int size = defaultSelectApps.size();
                for (int i = 0; i < size; i++) {
                    mDataList.add(new TagInfo(defaultSelectApps.get(i), true));
                }
                mSelectCount += size;
                mTotalCount += size;
            }
            if (unselectApps != null) {
                int size = unselectApps.size();
                for (int i = 0; i < size; i++) {
                    mDataList.add(new TagInfo(unselectApps.get(i), false));
                }
                mTotalCount += size;
            }

            // needInvalidate makes the grid treat the old data as invalid. Otherwise observers get
            // a plain change notice.
            if(needInvalidate){
                this.notifyDataSetInvalidated();
            }else{
                this.notifyDataSetChanged();

            }
        }

        /**
         * 返回选好的项
         *
         * @return ArrayList<ApplicationInfo>
         */
        public ArrayList<ApplicationInfo> getSelectResult() {
            // Collects the selected apps in list order, so preselected apps that are still checked
            // come first.
            ArrayList<ApplicationInfo> applist = new ArrayList<ApplicationInfo>();
            TagInfo t = null;
            int size = mDataList.size();
            for (int i = 0; i < size; i++) {
                t = mDataList.get(i);
                if (t.isSelected) {
                    applist.add(t.application);
                }
            }
            return applist;
        }

        @Override
        public int getCount() {
            // Adds mMaxCountX spacer cells ahead of the data. Example: 10 apps and 4 columns give
            // 14 cells.
            return mDataList.size() + mMaxCountX;
        }
        public void clear(){
            mDataList.clear();
        }

        @Override
        public TagInfo getItem(int position) {
            // Takes a data index, not a grid position. onItemClick subtracts mMaxCountX before
            // calling it.
            return mDataList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View retv = null;
            ItemCache c;
            // With no data, every cell, spacers included, is a bare View without the spacer layout
            // params.
            if(mDataList.isEmpty()){
                return new View(mContext);
            }

            if(position < mMaxCountX){
                retv = new View(mContext);
                retv.setLayoutParams(params);
                return retv;
            }

            // Spacer views carry no tag, so only tagged app cells are reused, and a spacer is
            // never rebound as an app.
            if (convertView == null || convertView.getTag() == null) {
                retv = mInflater.inflate(R.layout.select_app_item, null, false);
                ImageView image = (ImageView) retv.findViewById(R.id.chosen);
                TextView textView = (TextView) retv.findViewById(R.id.content);
                ImageView imageItem = (ImageView)retv.findViewById(R.id.item_image);

                c = new ItemCache(image, textView, imageItem);
                retv.setTag(c);
            }else {
                c = (ItemCache) convertView.getTag();
                retv = convertView;
            }

            TagInfo item = mDataList.get(position - mMaxCountX);
            // The check mark and the dimmed icon both follow the entry's selection flag, so
            // recycled cells show the right state.
            c.image.setVisibility(item.isSelected ? View.VISIBLE : View.GONE);
            if(item.isSelected){
                ViewHelper.setAlpha(c.imageItem, alpha);
            }else{
                ViewHelper.setAlpha(c.imageItem, 1);
            }

            Bitmap bm = null;
            CharSequence title = null;
            // Shortcut-only entries take their bitmap from the shortcut through the icon cache.
            // Real apps use their own bitmap and title.
            if (item.application.onlyHasShortcut) {
                bm = item.application.shortcut.getIcon(mIconCache);
                title = item.application.shortcut.title;
            } else {
                bm = item.application.getIconBitmap();
                title = item.application.title;
            }
            c.imageItem.setImageDrawable(new FastBitmapDrawable(bm));
            c.text.setText(title);

            return retv;
        }

    }

    /**
     * 选择界面的回调
     *
     */
    public interface SelectAppCallBack {

        /**当点击某项是触发**/
        void onItemClick(final ApplicationInfo info);

        /**当点击OK时触发**/
        boolean onOkBtnClick();

        /**当点击cancel时触发**/
        void onCancelBtnClick();

        /**返回最终选出的项**/
        void getResult(final ArrayList<ApplicationInfo> appInfos,CharSequence titleStr);

        /**当选择项改变时触发**/
        void onSelectCountChange(int selectCount, int totalCount);

        /**获取默认选取的项**/
        ArrayList<? extends ItemInfo> getDefaultSelected();

        /**获取标题**/
        CharSequence getTitle();

        /**是否关联有文件夹，当启动Layout时，编辑是和文件夹捆绑上**/
        FolderInfo getFolderInfo();

        /**当启动控件时触发**/
        void onOpen();

        /**当关闭控件时触发**/
        void onClose(boolean animation);

        /**未选择任何项时是否禁用OK按钮**/
        boolean needDisableOkBtn();

    }

    /**
     * View holder stored as an app cell's tag, so rebinding skips findViewById.
     */
    private class ItemCache {
        public ImageView image;//选中图标
        public TextView text;//app文字标题
        public ImageView imageItem;//app图标

        public ItemCache(ImageView i, TextView t, ImageView item) {
            image = i;
            text = t;
            imageItem = item;
        }
    }

    /**
     * Pairs an app with its selection flag. onItemClick flips the flag and getView reads it.
     */
    private class TagInfo {
        public boolean isSelected = false;
        public ApplicationInfo application;
        public TagInfo(ApplicationInfo application, boolean selected) {
            isSelected = selected;
            this.application = application;
        }
    }

    public boolean isEditingName() {
        return mIsEditingName;
    }

    /**
     * Marks editing at once but applies the edit styling 50 ms later on the UI thread, giving the
     * field a background, padding, a cursor and the add button.
     */
    public void startEditingFolderName() {
        mFolderName.setHint("");
        mIsEditingName = true;
        postDelayed(new Runnable() {

            @Override
            public void run() {
                mFolderName.setBackgroundResource(R.drawable.folder_edit_text_bg);
                addBtn.setVisibility(View.VISIBLE);
                int padding = DownloadApkUtils.dipToPixel(10);
                mFolderName.setPadding(padding, 0, padding, 0);
                mFolderName.setCursorVisible(true);
            }
        }, 50);
    }

    /**
     * Hides the soft keyboard for this window, then commits the name.
     */
    public void dismissEditingName() {
        mInputMethodManager.hideSoftInputFromWindow(this.getWindowToken(), 0);
        doneEditingFolderName(true);
    }

    public void doneEditingFolderName(boolean commit) {
        // Restores the hint, drops the edit background and hides the cursor and the add button,
        // undoing startEditingFolderName.
        mFolderName.setHint(sHintText);
        mFolderName.setBackgroundDrawable(null);
        addBtn.setVisibility(View.INVISIBLE);
        int padding = DownloadApkUtils.dipToPixel(10);
        mFolderName.setPadding(padding, 0, padding, 0);
        mFolderName.setCursorVisible(false);

        final CharSequence newTitle = mFolderName.getText();

        // An empty name falls back to the default folder name, so titleReturn is never empty after
        // a commit.
        if(!TextUtils.isEmpty(newTitle)){
            titleReturn = newTitle;
        }else{
            titleReturn = sDefaultFolderName;
        }
        // Move focus away from the folder name field.
        requestFocus();
        // Collapses the select-all highlight to the start of the text.
        Selection.setSelection(mFolderName.getText(), 0, 0);
        mIsEditingName = false;
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        boolean result = false;
        // Only the IME Done action is consumed. Other actions return false so the field handles
        // them.
        if (actionId == EditorInfo.IME_ACTION_DONE) {
            dismissEditingName();
            result = true;
        }
        return result;
    }

    /**
     * Returns the header layout, which holds the name field.
     */
    public View getEditTextRegion() {
        return editView;
    }

    /**清除所有数据**/
    public void clearData(){
        // Drops the adapter's entries if an adapter exists. The counts are left unchanged.
        if(mAdapter != null){
            mAdapter.clear();
        }
    }

    /**
     * No-op callback to extend. onOkBtnClick returns false, so getResult always runs on OK.
     * needDisableOkBtn returns true and getFolderInfo returns null, so OK starts disabled and
     * follows the selection count.
     */
    public static class SelectAppCallBackAdapter implements SelectAppCallBack {

        @Override
        public void onItemClick(final ApplicationInfo info) {
        }

        @Override
        public boolean onOkBtnClick() {
            return false;
        }

        @Override
        public void onCancelBtnClick() {
        }

        @Override
        public void getResult(final ArrayList<ApplicationInfo> appInfos, CharSequence titleStr) {
        }

        @Override
        public void onSelectCountChange(int selectCount, int totalCount) {
        }

        @Override
        public ArrayList<? extends ItemInfo> getDefaultSelected() {
            return null;
        }

        @Override
        public CharSequence getTitle() {
            return null;
        }

        @Override
        public FolderInfo getFolderInfo() {
            return null;
        }

        @Override
        public void onOpen() {

        }

        @Override
        public void onClose(boolean animation) {

        }

        @Override
        public boolean needDisableOkBtn() {
            return true;
        }
    }
}
