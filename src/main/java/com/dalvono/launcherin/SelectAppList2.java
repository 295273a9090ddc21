/*
 * A frame that shows the hidden applications (isHide) as a 4-column icon grid inside an
 * OverScrollView, with an edit entry that opens a SelectAppLayout to change that set. After
 * inflation it reads the launcher model's app list, sorts it by name and places the hidden apps
 * row by row in a CellLayout, or shows an empty view when there are none. On edit, the selection
 * layout is inflated once and reused; when it delivers a result, the callback gets the old and new
 * lists, mDefaultSelectList is replaced, the grid is rebuilt and the layout is animated away.
 * Scroll reports from the OverScrollView move the header and fade its background. The context must
 * be the Launcher activity because the constructor casts it.
 */
package com.dalvono.launcherin;

import android.content.Context;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.AbsListView;
import android.widget.FrameLayout;

import com.dalvono.cma.Constant;
import com.dalvono.cma.DownloadApkUtils;
import com.dalvono.cma.OverScrollView;
import com.dalvono.launcherin.common.VersionManager;
import com.nineoldandroids.view.ViewHelper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 
 * @desc <p>
 *       进入选择APP界面的处理类
 *       </p>
 *       <p>
 *       包括UI，OverScrollView,OverScrollChangeLister等，处理第一次 显示默认已选择的APPS ，进入SelectAppLayout
 *       </p>
 */
public class SelectAppList2 extends FrameLayout implements View.OnClickListener,
		OverScrollView.OverScrollChangeListener {
	private SelectApplistCallBack mCallBack;
	private Context mContext;
	private Launcher mLauncher;
	private OverScrollView mOverScrollView;
	private View viewColorBg;
	private View editContainer;//包含editview，以下代码会用的高度
	private View editView;//带头部view，需要进行滑动动画
	/**
	 * maxTranY is 44dp of header travel; avaiableTranY caches the header's usable travel and is
	 * filled lazily by getAvaliebleTranY.
	 */
	int maxTranY, headerHeight, statusBarH, avaiableTranY;
	private boolean laterHoneyComb;
	/**
	 * Extra space taken off the scroll offset when the grid has fewer rows than mMaxCountY.
	 */
	private int folderOpenOffset = 0;
	private View mContentNone;//默认没有应用，显示空View
	private View mDefaultView;//默认APP列表
	/**
	 * Grid columns and the most rows shown at once, set by initMaxCountXY.
	 */
	protected int mMaxCountX;
	protected int mMaxCountY;
	private CellLayout mAppGrid;
	AbsListView.LayoutParams params;
	int paddingLR;
	private LayoutInflater mInflater;
	/**
	 * Holds the current hidden-app selection; the edit flow passes it to the callback as the old
	 * list before replacing its contents.
	 */
	private ArrayList<ApplicationInfo> mDefaultSelectList;//已经选中的List,与内容区应用会用

	public SelectAppList2(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
		// Throws ClassCastException if the view is inflated with any context other than Launcher.
		mLauncher = (Launcher) mContext;
		mInflater = LayoutInflater.from(mContext);
		initMaxCountXY();
		maxTranY = DownloadApkUtils.dipToPixel(44);
		laterHoneyComb = VersionManager.isLaterThanHoneyComb();
		statusBarH = context.getResources().getDimensionPixelSize(R.dimen.status_bar_height);
		paddingLR = DownloadApkUtils.dipToPixel(20);
		folderOpenOffset = (int) getResources().getDimension(R.dimen.folder_open_offset);
	}

	@Override
	protected void onFinishInflate() {
		mAppGrid = (CellLayout) findViewById(R.id.select_app_grid);
		//进入
		findViewById(R.id.select_app_list_edit).setOnClickListener(this);
		if (VersionManager.isLaterThanHoneyComb())
			mAppGrid.setOverScrollMode(View.OVER_SCROLL_NEVER);

		viewColorBg = findViewById(R.id.trans_color_bg);//滑动时候的背景控制
		editView = findViewById(R.id.head_layout);// 用于动画拖动
		editContainer = findViewById(R.id.edit_container);
		mDefaultView = findViewById(R.id.select_app_content);
		mContentNone = findViewById(R.id.privacy_content_none);//默认没有应用，显示空View
		ViewHelper.setAlpha(viewColorBg, 0);
		// Drag-layer height minus the full grid height and this view's top padding, read at
		// inflation time.
		headerHeight = computeHeaderViewHeight();
		params = new AbsListView.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, headerHeight);

		mOverScrollView = (OverScrollView) findViewById(R.id.cell_layout_scroll_view);
		mOverScrollView.setScrollChangeListener(this);
		// Starts with an empty grid; showAllApplist then sets the real size through setListData.
		mAppGrid.setGridSize(0, 0);
		showAllApplist();
	}

	/**
	 * 获得滚动视图对应的Y偏移量
	 */
	public int getScrollYOffset() {
		// With 4 rows allowed and 5 icons (2 rows), 2 < 4, so folderOpenOffset is also subtracted.
		// With 16 or more icons it is not.
		int num = getRowNumbers();
		if (num < mMaxCountY) {
			return mLauncher.getDragLayer().getHeight() - mAppGrid.getDesiredHeight(mMaxCountY) - statusBarH
					- folderOpenOffset;
		} else {
			return mLauncher.getDragLayer().getHeight() - mAppGrid.getDesiredHeight(mMaxCountY) - statusBarH;
		}
	}

	private int getRowNumbers() {
		int count = mAppGrid.getChildrenLayout().getChildCount();
		// Ceiling division over the icons currently in the grid: 9 icons in 4 columns give 2 full
		// rows plus 1, which is 3.
		if (count % mMaxCountX == 0) {
			return count / mMaxCountX;
		}
		return (count / mMaxCountX) + 1;
	}

	private int computeHeaderViewHeight() {
		// mPaddingTop is this view's own top padding.
		return mLauncher.getDragLayer().getHeight() - getGridCountYHeight(mMaxCountY) - mPaddingTop;
	}

	/**
	 * 获得GrideView高度（上padding + 行数 x 单元格高 + 底栏高度）
	 */
	private int getGridCountYHeight(int cellCountY) {
		int item_h = mContext.getResources().getDimensionPixelSize(R.dimen.folder_cell_height);
		int locker_h = mContext.getResources().getDimensionPixelSize(R.dimen.select_app_bottom_bar_height);
		// For example, with 4 rows this is top padding + 4 × cell height + bottom bar height.
		return mAppGrid.getPaddingTop() + item_h * cellCountY + locker_h;
	}

	protected void initMaxCountXY() {
		mMaxCountX = 4;
		mMaxCountY = 4;
		// Medium density or lower allows 3 rows; columns stay at 4 in every case.
		if (LauncherApplication.sDensityDpi <= DisplayMetrics.DENSITY_MEDIUM) {
			mMaxCountY = 3;
		}
	}

	/**
	 * @desc 选中APP的回调
	 */
	public interface SelectApplistCallBack {
		public void onItemClick(ApplicationInfo applicationInfo);

		public void getResult(ArrayList<ApplicationInfo> mDefaultSelect, ArrayList<ApplicationInfo> result);

	}

	/**
	 * 设置回调函数
	 * 
	 * @param l
	 */
	public void setCallBack(SelectApplistCallBack l) {
		mCallBack = l;
	}

	/**
	 * 往外部提供设置数据方法（需包含已经选择的内容）
	 * 
	 * @param mDefaultSelect
	 */
	public void setListData(ArrayList<ApplicationInfo> mDefaultSelect) {
		// Old icons are removed before the grid is resized, so no stale icon lands outside the new
		// size.
		mAppGrid.removeAllViews();// 清空之前的数据
		int app_count = mDefaultSelect == null ? 0 : mDefaultSelect.size();
		setupGridSize(app_count);
		for (int i = 0; i < app_count; i++) {
			createAndAddApplicationInfo(mDefaultSelect.get(i), i);
		}
		// Set after the icons are added, because getScrollYOffset counts the grid's current
		// children.
		mOverScrollView.setScrollOffset(getScrollYOffset());
		// An empty or null list shows the placeholder and hides the scroll view.
		if (app_count == 0) {
			mContentNone.setVisibility(View.VISIBLE);
			mOverScrollView.setVisibility(View.GONE);
		} else {
			mContentNone.setVisibility(View.GONE);
			mOverScrollView.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * 根据应用个数设置gridView的行列数
	 * 
	 * @param count
	 */
	private void setupGridSize(int count) {
		int columns = mMaxCountX;
		// Ceiling division: 6 apps in 4 columns need 2 rows, 8 apps need exactly 2.
		int rows = count % columns == 0 ? count / columns : (count / columns) + 1;
		mAppGrid.setGridSize(columns, rows);
	}

	protected boolean createAndAddApplicationInfo(ApplicationInfo i, int index) {
		PagedViewIcon v = (PagedViewIcon) mInflater.inflate(R.layout.apps_customize_application, this, false);
		v.applyFromApplicationInfo(i);
		int iconDrawablePadding = mContext.getResources().getDimensionPixelSize(R.dimen.app_icon_top_offset);
		v.setCompoundDrawablePadding(iconDrawablePadding);
		// Icon taps reach the default branch of onClick, which forwards only views whose tag is an
		// ApplicationInfo.
		v.setOnClickListener(this);
		// Row-major placement: index 5 with 4 columns goes to cell (1, 1).
		int cellX = index % mMaxCountX;
		int cellY = index / mMaxCountX;
		CellLayout.LayoutParams lp = new CellLayout.LayoutParams(cellX, cellY, i.spanX, i.spanY);
		boolean insert = false;
		mAppGrid.addViewToCellLayout(v, insert ? 0 : -1, (int) i.id, lp, true);
		return true;
	}

	/**
	 * 清理相关变量和监听器
	 */
	public void destoryView() {
		// mDefaultSelectList is created by showAllApplist during onFinishInflate, so this relies
		// on inflation having finished. The child layout is destroyed before the views are
		// removed.
		mDefaultSelectList.clear();
		mAppGrid.removeAllViews();
		mOverScrollView.setScrollChangeListener(null);
		mCallBack = null;
		if (mLayout != null)
			mLayout.destoryView();
		removeAllViews();
		mLayout = null;
	}

	public SelectAppLayout mLayout;

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.select_app_list_edit:
			// Inflated only on the first edit and then reused; its name field is turned into a
			// read-only label that shows the selected and total counts.
			if (mLayout == null) {
				mLayout = (SelectAppLayout) mInflater.inflate(R.layout.select_app_layout, null);
				mLayout.mFolderName.setFocusable(false);
				mLayout.mFolderName.setEnabled(false);
				mLayout.setSelectAppCallBack(new SelectAppLayout.SelectAppCallBack() {
					@Override
					public void onSelectCountChange(int selectCount, int totalCount) {
						mLayout.mFolderName.setText(mContext.getResources().getString(
								R.string.choose_applications, selectCount, totalCount));
					}

					@Override
					public void getResult(ArrayList<ApplicationInfo> result, CharSequence title) {
						// The result is written back into the selection layout before the callback
						// gets the old and new lists.
						mLayout.setListData(result, null);
						if (mCallBack != null) {
							// At this point mDefaultSelectList still holds the selection from
							// before the edit.
							mCallBack.getResult(mDefaultSelectList, result);
						}
						mDefaultSelectList.clear();
						mDefaultSelectList.addAll(result);
						SelectAppList2.this.setListData(mDefaultSelectList);
						animationCloseLayout();
					}

					@Override
					public void onItemClick(ApplicationInfo application) {
					}

					@Override
					public boolean onOkBtnClick() {
						return false;
					}

					@Override
					public void onCancelBtnClick() {
						animationCloseLayout();
					}

					@Override
					public void onOpen() {
					}

					@Override
					public void onClose(boolean setResult) {
					}

					@Override
					public CharSequence getTitle() {
						return null;
					}

					@Override
					public ArrayList<? extends ItemInfo> getDefaultSelected() {
						return null;
					}

					@Override
					public FolderInfo getFolderInfo() {
						return null;
					}

					@Override
					public boolean needDisableOkBtn() {
						return false;
					}
				});
			}
			// The reused layout is attached only when it has no parent, so repeated edits never
			// add it twice.
			if (mLayout.getParent() == null) {
				addView(mLayout);
			}

			mLayout.setVisibility(View.VISIBLE);
			// The selection data is filled in before the show animation starts.
			showChose();
			mLayout.startAnimation(mLayout.animShow);
			mDefaultView.setVisibility(View.GONE);
			break;
		default:
			// Any other clicked view is treated as an app icon.
			if (mCallBack != null) {
				Object obj = v.getTag();
				if (obj instanceof ApplicationInfo) {
					mCallBack.onItemClick((ApplicationInfo) obj);
				}
			}
			break;
		}
	}

	private void animationCloseLayout() {
		// On newer platform versions the layout is hidden only when the hide animation ends;
		// otherwise it is hidden at once with no animation.
		if (laterHoneyComb) {
			mLayout.animHide.setAnimationListener(new Animation.AnimationListener() {
				@Override
				public void onAnimationStart(Animation animation) {
				}

				@Override
				public void onAnimationRepeat(Animation animation) {
				}

				@Override
				public void onAnimationEnd(Animation animation) {
					// Clears the finished animation before hiding, so the layout does not stay
					// drawn at its last animated frame.
					mLayout.clearAnimation();
					mLayout.setVisibility(View.GONE);
					mLayout.clearData();
					mDefaultView.setVisibility(View.VISIBLE);
				}
			});
			mLayout.startAnimation(mLayout.animHide);
		} else {
			mLayout.setVisibility(View.GONE);
			mLayout.clearData();
			mDefaultView.setVisibility(View.VISIBLE);
		}
	}

	public static final int MIN_SELCT_APP_COUNT = 1;

	/**
	 * 仅仅用在第一次显示本Layout的时候，处理使用，以初始化数据
	 */
	private void showAllApplist() {
		// Works on a sorted copy, so the model's own list order is left unchanged. The package
		// named by Constant.PACKAGE_CLAUNCHER is skipped before the hidden check.
		List<ApplicationInfo> AllList = ((LauncherApplication) getContext().getApplicationContext()).getModel().mAllAppsList.data;
		ArrayList<ApplicationInfo> list = new ArrayList<ApplicationInfo>(AllList);
		Collections.sort(list, LauncherModel.APP_NAME_COMPARATOR);
		int size = list.size();

		ArrayList<ApplicationInfo> mUnSelected = new ArrayList<ApplicationInfo>();
		if (mDefaultSelectList == null) {
			mDefaultSelectList = new ArrayList<ApplicationInfo>();
		} else {
			mDefaultSelectList.clear();
		}
		for (int i = 0; i < size; i++) {
			ApplicationInfo item = list.get(i);
			if (Constant.PACKAGE_CLAUNCHER.equals(item.getPackageName()))
				continue;
			if (item.isHide)
				mDefaultSelectList.add(item);
			else
				mUnSelected.add(item);
		}
		setListData(mDefaultSelectList);
	}

	/**
	 * 初始化已选择，未选择应用
	 */
	private void showChose() {
		// Unlike showAllApplist, the Constant.PACKAGE_CLAUNCHER check applies only to apps that
		// are not hidden, so a hidden one is still offered as selected.
		List<ApplicationInfo> AllList = ((LauncherApplication) getContext().getApplicationContext()).getModel().mAllAppsList.data;
		ArrayList<ApplicationInfo> list = new ArrayList<ApplicationInfo>(AllList);
		Collections.sort(list, LauncherModel.APP_NAME_COMPARATOR);
		int size = list.size();

		ArrayList<ApplicationInfo> mUnSelected = new ArrayList<ApplicationInfo>();
		if (mDefaultSelectList == null) {
			mDefaultSelectList = new ArrayList<ApplicationInfo>();
		} else {
			mDefaultSelectList.clear();
		}
		for (int i = 0; i < size; i++) {
			ApplicationInfo item = list.get(i);
			if (item.isHide)
				mDefaultSelectList.add(item);
			else {
				if (Constant.PACKAGE_CLAUNCHER.equals(item.getPackageName()))
					continue;
				mUnSelected.add(item);
			}
		}
		mLayout.setListData(mDefaultSelectList, mUnSelected, true);
	}

	@Override
	public void scrollChanged(int l, int t, int oldl, int oldt, int cellContentHeight) {
		// Reacts only to a negative top offset; positive scrolling is ignored.
		if (t < 0) {
			//只管头部滑动处理，不管下拉
			float absT = Math.abs(t);
			// With t = -100 and a content height of 400, f = 0.75 and transY = -0.75 × maxTranY.
			// Once |t| is larger than the content height, f turns negative, transY turns positive
			// and is capped at the available travel.
			float f = 1 - absT / cellContentHeight;
			float transY = -f * maxTranY;
			int totalTransY = getAvaliebleTranY();
			if (totalTransY > 0) {
				if (transY > totalTransY) {
					transY = totalTransY;
				}
			}
			ViewHelper.setTranslationY(viewColorBg, transY);
			if (laterHoneyComb) {
				// Newer platform versions move the header by half the distance; older ones use a
				// bottom padding of -transY instead.
				ViewHelper.setTranslationY(editView, transY / 2);
			} else {
				editView.setPadding(paddingLR, statusBarH, paddingLR, -((int) transY));
			}
			float alpha = f;
			// Alpha is clamped to 0..1, so overscroll past the content height fades the background
			// fully out.
			alpha = Math.max(0, Math.min(1, alpha));
			ViewHelper.setAlpha(viewColorBg, alpha);
		}
	}

	/**
	 * 获得可以运动的Y轴距离，即减去头部偏移量
	 */
	public int getAvaliebleTranY() {
		// The travel is container height minus status bar and folder title heights. It is
		// recomputed while the result is zero or negative, which happens before the container is
		// laid out, and cached after the first positive value.
		if (avaiableTranY <= 0) {
			int editHeight = editContainer.getHeight();
			int tranY = editHeight - mContext.getResources().getDimensionPixelSize(R.dimen.status_bar_height)
					- mContext.getResources().getDimensionPixelSize(R.dimen.folder_title_height);
			avaiableTranY = tranY;
		}
		return avaiableTranY;
	}
}
