/*
 * Manages the launcher's dock row: a FrameLayout wrapping a CustomHotseat (mContent) whose
 * children sit in numbered slots, plus show/hide animation and touch blocking while the launcher's
 * indicator scrolls. During a drag, onDragOver either opens a temporary empty slot (mTempPosition,
 * flagged by mHasAdd) and slides icons around it, or, when the row is full, drives folder feedback
 * through mDragMode and an alarm. acceptDrop, onDrop and onDropExternal then place the item in
 * that slot and record its cell through LauncherModel, or merge it into a new or existing folder.
 * onDragExit, onDragEnd, onDropCompleted and removeChildrenView close the slot and renumber
 * positions. setup must supply the Launcher, and onFinishInflate must find mContent, before any
 * drag or touch method runs.
 */
package com.dalvono.launcherin;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.Toast;

import com.dalvono.cma.adapt.AdaptConfigs;
import com.dalvono.cma.allapp.bottom.PackageTargetFolder;
import com.dalvono.cma.recommend.RecommendDownloadActivity;
import com.dalvono.cma.theme.ITheme;
import com.dalvono.cma.theme.IThemeApply;
import com.dalvono.launcherin.common.VersionManager;
import com.dalvono.launcherin.remind.RemindUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Random;

/**
 * Every drag method reads and writes the same shared drag state (mTempPosition, mHasAdd,
 * mDragMode, mDragViewVisualCenter, mHasRemoved), so the order of drag callbacks matters.
 */
public class Hotseat extends FrameLayout implements IThemeApply {
	private static final String TAG = "Hotseat";

	/**
	 * Read from styleable index 0 in the constructor; -1 means unset and is replaced by the
	 * LauncherModel value in onFinishInflate. It is also the row capacity used by hasMoreCount and
	 * the upper clamp in moveItemToTemplePosition.
	 */
	private int mCellCountX;

	private int mCellCountY;

	/**
	 * Captured once at construction; it switches the rank mapping between a left-to-right column
	 * index and a bottom-up row index.
	 */
	private boolean mIsLandscape;

	private Animation mShowAnimation;

	private Animation mHideAnimation;

	private Launcher mLauncher;

	private CustomHotseat mContent;

	/**
	 * Its tag under key R.drawable.all_apps_button_icon holds a Boolean: false after a theme
	 * bitmap is applied, true after the default resource icon is applied.
	 */
	BubbleTextView mAllAppsButton;

	/**
	 * Reusable buffer for the drag point in hotseat coordinates. It is reset to -1 on exit, on end
	 * and after an external folder drop, so removeChildrenView treats x > 0 as "pointer is over
	 * the hotseat".
	 */
	private float[] mDragViewVisualCenter = new float[2];

	/**
	 * When true, onDragEnd writes every changed slot back through updateData.
	 */
	public boolean mNeedUpdateData = true;

	/**
	 * Slot index of the empty gap opened for the dragged item, or -1 when no gap exists.
	 */
	private int mTempPosition = -1;
	/**
	 * Reset to -1 by cleanupReorder and set by ReorderAlarmListener; onDragOver only reorders
	 * while it differs from mTempPosition.
	 */
	private int mLastDragPosition = -1;

	/**
	 * Holds one of the DRAG_MODE constants; change it only through setDragMode so the other modes'
	 * visual state is cleaned up.
	 */
	private int mDragMode = DRAG_MODE_NONE;

	private static final int DRAG_MODE_NONE = 0;
	private static final int DRAG_MODE_CREATE_FOLDER = 1;
	private static final int DRAG_MODE_ADD_TO_FOLDER = 2;
	private static final int DRAG_MODE_REORDER = 3;

	/**
	 * Added back into the y coordinate by mapPointFromSelfToSibling.
	 */
	private int mStatusHeight;
	/**
	 * Duration handed to every slot-shifting moveItemFromPtoP call and to the hotseat drop
	 * animations in onDrop.
	 */
	private final int ICON_MOVE_DURING = 300;

	/**
	 * Half the app icon size: with a 96px icon, a drag more than 48px from the slot's center never
	 * creates or joins a folder.
	 */
	private float mMaxDistanceForFolderCreation;
	/**
	 * Armed with zero delay by manageFolderFeedback; its listener switches the mode to
	 * DRAG_MODE_CREATE_FOLDER.
	 */
	private final Alarm mFolderCreationAlarm = new Alarm();
	private FolderIcon.FolderRingAnimator mDragFolderRingAnimator = null;
	private FolderIcon mDragOverFolderIcon = null;
	/**
	 * True while a gap slot is open for the current drag, whether opened by onDragOver,
	 * startDragFromHotseat or removeChildrenView.
	 */
	private boolean mHasAdd = false;
	/**
	 * Set when a hotseat child is removed during a drag; onDropCompleted then renumbers all
	 * children, and onDragEnd clears it.
	 */
	private boolean mHasRemoved = false;

	public Hotseat(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);

		// The attribute indexes 0 and 1 are read positionally, so the order of entries in the
		// Hotseat styleable matters; the array is recycled right after reading.
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.Hotseat, defStyle, 0);
		mCellCountX = a.getInt(0, -1);
		mCellCountY = a.getInt(1, -1);
		mIsLandscape = context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
		a.recycle();
		// Folder threshold worked out once: 0.5 × icon size in pixels.
		mMaxDistanceForFolderCreation = (0.50f * getResources().getDimensionPixelSize(R.dimen.app_icon_size));
		mStatusHeight = getResources().getDimensionPixelSize(R.dimen.status_bar_height);
	}

	public Hotseat(Context context) {
		this(context, null);
	}

	public Hotseat(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public void setup(Launcher launcher) {
		mLauncher = launcher;
	}

	HotseatCellLayout getLayout() {
		return mContent;
	}

	/**
	 * Portrait returns the column x; landscape counts rows from the bottom, so with 5 rows y=4
	 * gives rank 0 and y=0 gives rank 4. It dereferences mContent, so it is valid only after
	 * onFinishInflate.
	 */
	int getOrderInHotseat(int x, int y) {
		return mIsLandscape ? (mContent.getCountY() - y - 1) : x;
	}

	/**
	 * Inverse of getOrderInHotseat: portrait rank r lives at column r, landscape always at column
	 * 0.
	 */
	int getCellXFromOrder(int rank) {
		return mIsLandscape ? 0 : rank;
	}

	/**
	 * Landscape example with 5 rows: rank 0 maps to cellY 4 and rank 4 to cellY 0; portrait always
	 * uses row 0.
	 */
	int getCellYFromOrder(int rank) {
		return mIsLandscape ? (mContent.getCountY() - (rank + 1)) : 0;
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();

		// Attributes left at -1 fall back to the model's grid size before the grid is configured.
		if (mCellCountX < 0) mCellCountX = LauncherModel.getCellCountX();
		if (mCellCountY < 0) mCellCountY = LauncherModel.getCellCountY();

		// Every other method dereferences mContent, so the inflated layout must contain a
		// CustomHotseat with id layout.
		mContent = (CustomHotseat) findViewById(R.id.layout);
		mContent.setGridSize(mCellCountX, mCellCountY);

		// Starts from an empty row; children are removed in layout only, without requesting a new
		// layout pass.
		resetLayout();
	}

	void resetLayout() {
		mContent.removeAllViewsInLayout();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// While the launcher reports indicator scrolling, touches are consumed here and never
		// reach the children; requires setup to have run first.
		return mLauncher.isIndicatorScrollState() ? true : super.onTouchEvent(event);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// Intercepting during indicator scrolling routes the gesture to onTouchEvent above, which
		// also consumes it.
		return mLauncher.isIndicatorScrollState() ? true : super.onInterceptTouchEvent(ev);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Adjusts the display density before the superclass measures children, so sizes come from
		// the adjusted metrics.
		LauncherApplication.adjustDisplayDpi();
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}

	@Override
	public void applyTheme(IThemeCallBack callback, ThemeApplyResource resource) {
		mContent.resetReflectBitmap();
	}

	/**
	 * Returns the folder ring to its resting state and cancels any pending alarm, so a late
	 * FolderCreationAlarmListener cannot switch the mode back to create-folder.
	 */
	private void cleanupFolderCreation() {
		if (mDragFolderRingAnimator != null) {
			mDragFolderRingAnimator.animateToNaturalState();
		}
		mFolderCreationAlarm.cancelAlarm();
	}

	/**
	 * Tells the highlighted folder the drag left and drops the reference, so a second cleanup does
	 * not call onDragExit again.
	 */
	private void cleanupAddToFolder() {
		if (mDragOverFolderIcon != null) {
			mDragOverFolderIcon.onDragExit(null);
			mDragOverFolderIcon = null;
		}
	}

	/**
	 * Swaps the all-apps button's top compound drawable between a themed dock bitmap and the
	 * default resource. A stored tag of false means the current icon came from the theme, so its
	 * drawable (index 1 is the top slot) is captured for bitmap recycling. With a callback, the
	 * view update is posted through updateUI; otherwise it runs at once.
	 */
	private void setAllAppIcon(IThemeCallBack callback, ITheme theme, IconCache iconCache) {
		Drawable deleteLast = null;
		Object tag1 = mAllAppsButton.getTag(R.drawable.all_apps_button_icon);
		if (tag1 != null && !((Boolean) tag1).booleanValue()) {
			final android.graphics.drawable.Drawable comDrawabe[] = mAllAppsButton
					.getCompoundDrawables();
			if (comDrawabe != null) {
				deleteLast = comDrawabe[1];
			}
		}
		Bitmap normalBitmap = null;
		// The theme bitmap is only consulted when the theme is enabled; a null bitmap falls
		// through to the default icon branch.
		if (theme.isEnable()) {
			normalBitmap = theme.getDockBitmap("ic_allapps");
		}
		if (normalBitmap != null) {
			final Bitmap normalBitmapFinal = Utilities.createIconBitmap(new BitmapDrawable(
					getContext().getResources(), normalBitmap), mContext, Utilities.ICON_TYPE_IN_THEME);
			if (callback != null) {
				callback.updateUI(new Runnable() {

					@Override
					public void run() {
						mAllAppsButton.setCompoundDrawablesWithIntrinsicBounds(null,
								new FastBitmapDrawable(normalBitmapFinal), null, null);
						mAllAppsButton.setTag(R.drawable.all_apps_button_icon,
								Boolean.valueOf(false));
					}

				});
			} else {
				mAllAppsButton.setCompoundDrawablesWithIntrinsicBounds(null, new FastBitmapDrawable(
						normalBitmapFinal), null, null);
				mAllAppsButton.setTag(R.drawable.all_apps_button_icon, Boolean.valueOf(false));
			}
		} else {
			if (callback != null) {
				callback.updateUI(new Runnable() {

					@Override
					public void run() {
						mAllAppsButton.setCompoundDrawablesWithIntrinsicBounds(
								null,
								mAllAppsButton.getContext().getResources()
										.getDrawable(R.drawable.all_apps_button_icon), null, null);
						mAllAppsButton.setTag(R.drawable.all_apps_button_icon,
								Boolean.valueOf(true));
					}

				});
			} else {
				mAllAppsButton.setCompoundDrawablesWithIntrinsicBounds(null, mAllAppsButton
						.getContext().getResources().getDrawable(R.drawable.all_apps_button_icon),
						null, null);
				mAllAppsButton.setTag(R.drawable.all_apps_button_icon, Boolean.valueOf(true));
			}

			// Only the default-icon branch recycles the old themed bitmaps, covering both a single
			// BitmapDrawable and each BitmapDrawable state of a StateListDrawable;
			// already-recycled bitmaps are skipped.
			if (deleteLast != null) {
				if (deleteLast instanceof BitmapDrawable) {
					Bitmap temp = ((BitmapDrawable) deleteLast).getBitmap();
					if (!temp.isRecycled()) {
						temp.recycle();
					}
				} else if (deleteLast instanceof StateListDrawable) {
					StateListDrawable slDrawable = ((StateListDrawable) deleteLast);
					final int sCount = slDrawable.getStateCount();
					for (int i = 0; i < sCount; i++) {
						Drawable drawable = slDrawable.getStateDrawable(i);
						if (drawable instanceof BitmapDrawable) {
							Bitmap temp = ((BitmapDrawable) drawable).getBitmap();
							if (!temp.isRecycled()) {
								temp.recycle();
							}
						}
					}

				}

			}
		}
	}

	public void show() {
		show(true);
	}

	/**
	 * The show animation is loaded once and reused; the view becomes visible in both branches,
	 * with the animation only when anim is true.
	 */
	public void show(boolean anim) {
		if (anim) {
			aniTag = ANIMSHOW;
			if (mShowAnimation == null) {
				mShowAnimation = AnimationUtils.loadAnimation(mContext, R.anim.menushow);
			}
			startAnimation(mShowAnimation);
			setVisibility(View.VISIBLE);
		} else {
			setVisibility(View.VISIBLE);
		}
	}

	public void hide() {
		hide(true);
	}

	/**
	 * Records whether the last animated call was a show (ANIMSHOW) or a hide (ANIMHIDE).
	 */
	private int aniTag;

	private final static int ANIMSHOW = 0x2;
	private final static int ANIMHIDE = 0x1;

	/**
	 * On HoneyComb and later the hide animation is loaded once and started; earlier versions just
	 * clear any animation. Visibility is set to GONE at once in every branch.
	 */
	public void hide(boolean anim) {
		if (anim) {
			aniTag = ANIMHIDE;
			if (VersionManager.isLaterThanHoneyComb()) {
				if (mHideAnimation == null) {
					mHideAnimation = AnimationUtils.loadAnimation(mContext, R.anim.menuhide);
				}
				startAnimation(mHideAnimation);
			} else {
				setAnimation(null);
			}
			setVisibility(View.GONE);
		} else {
			setVisibility(View.GONE);
		}
	}

	/**
	 * Subtracts the view's left, and its top minus the status bar height. Example: top 1700,
	 * status bar 50, y 1760 gives 1760 - (1700 - 50) = 110.
	 */
	void mapPointFromSelfToSibling(View v, float[] xy) {
		xy[0] -= v.getLeft();
		xy[1] -= (v.getTop() - mStatusHeight);
	}

	/**
	 * Restores the total slot count, then animates each visible child to the slot stored in its
	 * ItemInfo.cellX, undoing any temporary shifting done during the drag.
	 */
	public void moveBack() {
		mContent.moveBackTotalCount();
		int toltal = mContent.getChildrenLayout().getChildCount();
		for (int i = 0; i < toltal; i++) {
			View v = mContent.getChildrenLayout().getChildAt(i);
			if (v.getVisibility() == View.VISIBLE) {
				ItemInfo info = (ItemInfo) v.getTag();
				mContent.moveItemFromPtoP(info.cellX, v, true, ICON_MOVE_DURING, 0);
			}
		}
	}

	/**
	 * Plain left/top subtraction with no status bar term; onDragOver uses this, while the drop
	 * paths use mapPointFromSelfToSibling.
	 */
	private void mapPointFromSelfToSelf(View v, float[] xy) {
		xy[0] -= v.getLeft();
		xy[1] -= v.getTop();
	}

	/**
	 * Called repeatedly while a drag hovers over the hotseat. When the row is full and no gap
	 * exists, only folder feedback runs. Otherwise the first call opens a gap and later calls
	 * slide the gap toward the pointer.
	 */
	public void onDragOver(DropTarget.DragObject d) {

		mDragViewVisualCenter[0] = d.x;
		mDragViewVisualCenter[1] = d.y;
		mapPointFromSelfToSelf(this, mDragViewVisualCenter);

		int targetPosition = mContent.findNearestPosition(mDragViewVisualCenter[0],
				mDragViewVisualCenter[1]);
		// when the hotseat is full and nothing is being added, only folder feedback is possible
		if (mTempPosition == -1 && !hasMoreCount()) {
			// In this branch the distance is the plain distance to the slot, which feeds the
			// folder threshold check.
			float targetDistance = mContent.getDistanceFromPosition(mDragViewVisualCenter[0],
					mDragViewVisualCenter[1], targetPosition);
			View dragOverView = mContent.getViewAtPosition(targetPosition);
			manageFolderFeedback((ItemInfo) d.dragInfo, mContent, targetPosition, targetDistance,
					dragOverView);
		} else {
			// The first call opens the gap: pick the insertion slot from the x coordinate, grow
			// the slot count, push icons at or after it one slot right and outline the drop spot.
			// If doAddTotalCount returns false, nothing moves or is drawn.
			if (!mHasAdd) {
				mHasAdd = true;
				int best = mContent.getBestAddLocation(d.x, targetPosition);
				mTempPosition = best;
				boolean doAdd = mContent.doAddTotalCount();
				if (doAdd) {
					doMoveAnimation(mTempPosition);
					mContent
							.visualizeDropLocation(mTempPosition, mLauncher.getWorkspace()
									.getDragOutline(), d.dragView.getDragVisualizeOffset());
				}
			} else {
				View dragOver = mContent.getViewAtPosition(targetPosition);
				if (dragOver != null && mLastDragPosition != mTempPosition) {
					// The sign of the x distance tells which side of the target slot's center the
					// pointer is on; the gap only jumps once the pointer crosses that center in
					// the direction of travel.
					float distance = mContent.getXDistanceFormPosition(d.x, d.y, targetPosition);
					if (mTempPosition < targetPosition) {
						if (distance >= 0) {
							// Example: gap at 1, pointer past the center of slot 3; the views in
							// slots 2 and 3 move to 1 and 2, and the gap becomes 3.
							moveItemToTemplePosition(mTempPosition, targetPosition, false);
							mTempPosition = targetPosition;
							mContent.visualizeDropLocation(mTempPosition, mLauncher.getWorkspace()
									.getDragOutline(), d.dragView.getDragVisualizeOffset());
						}
					} else if (mTempPosition > targetPosition) {
						if (distance < 0) {
							// Example: gap at 3, pointer left of the center of slot 1; the views
							// in slots 1 and 2 move to 2 and 3, and the gap becomes 1.
							moveItemToTemplePosition(targetPosition, mTempPosition, true);
							mTempPosition = targetPosition;
							mContent.visualizeDropLocation(mTempPosition, mLauncher.getWorkspace()
									.getDragOutline(), d.dragView.getDragVisualizeOffset());
						}
					}
				} else {
					// With no view under the pointer (or no reorder allowed) the outline is just
					// redrawn at the current gap.
					mContent.visualizeDropLocation(mTempPosition, mLauncher.getWorkspace()
							.getDragOutline(), d.dragView.getDragVisualizeOffset());
				}
			}

		}
	}

	/**
	 * True only within the distance threshold, when considerTimeout is false, when the dragged
	 * item is not the all-apps shortcut, and when the hovered view's tag is a ShortcutInfo whose
	 * keyCode is not "allapp". The target and position arguments are not consulted.
	 */
	boolean willCreateUserFolder(ItemInfo info, CustomHotseat target, int position, float distance,
			boolean considerTimeout, View dragOverView) {
		boolean result = false;
		if (distance > mMaxDistanceForFolderCreation) return false;
		if (AdaptConfigs.isAllAppShortCut(info)) return result;
		if (dragOverView == null) return result;
		if (considerTimeout)
			return result;
		boolean aboveShortcut = (dragOverView.getTag() instanceof ShortcutInfo && !"allapp"
				.equals(((ShortcutInfo) dragOverView.getTag()).keyCode));
		// item types 0 and 1 are applications and shortcuts
		boolean willBecomeShortcut = (info.itemType == LauncherSettings.Favorites.ITEM_TYPE_APPLICATION || info.itemType == LauncherSettings.Favorites.ITEM_TYPE_SHORTCUT);
		if (aboveShortcut && willBecomeShortcut) {
			result = true;
		}
		return result;
	}

	/**
	 * True when within the distance threshold and the view at that slot is a FolderIcon whose
	 * acceptDrop agrees to take the dragged info.
	 */
	boolean willAddToExistingUserFolder(Object dragInfo, CustomHotseat target, int position,
			float distance) {
		boolean result = false;
		if (distance > mMaxDistanceForFolderCreation) return false;
		View dropOverView = target.getViewAtPosition(position);
		if (dropOverView instanceof FolderIcon) {
			FolderIcon fi = (FolderIcon) dropOverView;
			if (fi.acceptDrop(dragInfo)) {
				result = true;
			}
		}
		return result;
	}

	/**
	 * Chooses folder feedback for a full hotseat. A pending folder merge in mode NONE arms the
	 * alarm once; the mode changes later, in FolderCreationAlarmListener. Otherwise, hovering a
	 * folder that accepts the item enters add-to-folder mode and highlights the folder once, and
	 * each mode is dropped back to NONE when its condition stops holding.
	 */
	private void manageFolderFeedback(ItemInfo info, CustomHotseat targetLayout, int position,
			float distance, View dragOverView) {
		boolean userFolderPending = willCreateUserFolder(info, targetLayout, position, distance,
				false, dragOverView);
		if (mDragMode == DRAG_MODE_NONE && userFolderPending
				&& !mFolderCreationAlarm.alarmPending()) {
			mFolderCreationAlarm.setOnAlarmListener(new FolderCreationAlarmListener(targetLayout,
					position));
			mFolderCreationAlarm.setAlarm(0);
		} else {
			boolean willAddToFolder = willAddToExistingUserFolder(info, targetLayout, position,
					distance);

			if (willAddToFolder && mDragMode == DRAG_MODE_NONE) {
				// The cast holds because willAddToFolder checked that the view at this same slot
				// is a FolderIcon.
				mDragOverFolderIcon = ((FolderIcon) dragOverView);
				mDragOverFolderIcon.onDragEnter(info);
				if (targetLayout != null) {
					targetLayout.clearDragOutlines();
				}
				setDragMode(DRAG_MODE_ADD_TO_FOLDER);
			} else {
				if (mDragMode == DRAG_MODE_ADD_TO_FOLDER && !willAddToFolder) {
					setDragMode(DRAG_MODE_NONE);
				}
				if (mDragMode == DRAG_MODE_CREATE_FOLDER && !userFolderPending) {
					setDragMode(DRAG_MODE_NONE);
				}
			}
		}
	}

	/**
	 * Does nothing when the mode is unchanged. Otherwise it cleans up the modes being left before
	 * storing: NONE clears all three, and each other mode clears the two it does not use.
	 */
	void setDragMode(int dragMode) {
		if (dragMode != mDragMode) {
			if (dragMode == DRAG_MODE_NONE) {
				cleanupAddToFolder();
				cleanupReorder(false);
				cleanupFolderCreation();
			} else if (dragMode == DRAG_MODE_ADD_TO_FOLDER) {
				cleanupReorder(true);
				cleanupFolderCreation();
			} else if (dragMode == DRAG_MODE_CREATE_FOLDER) {
				cleanupAddToFolder();
				cleanupReorder(true);
			} else if (dragMode == DRAG_MODE_REORDER) {
				cleanupAddToFolder();
				cleanupFolderCreation();
			}
			mDragMode = dragMode;
		}
	}

	/**
	 * Forgets the last reorder position so onDragOver's reorder check starts fresh.
	 */
	private void cleanupReorder(boolean cancelAlarm) {
		mLastDragPosition = -1;
	}

	/**
	 * Orders hotseat children by their saved ItemInfo.cellX, ascending; subtraction suffices
	 * because slot indexes are small.
	 */
	private class SortView implements Comparator<View> {
		@Override
		public int compare(View lhs, View rhs) {
			ItemInfo left = (ItemInfo) lhs.getTag();
			ItemInfo right = (ItemInfo) rhs.getTag();
			return left.cellX - right.cellX;
		}
	}

	/**
	 * Shifts every visible view in slots start..end, inclusive, by one slot. The views are
	 * gathered first, so each lookup sees the row as it was before this shift. backWord moves
	 * views right, capped at mCellCountX - 1; otherwise they move left, floored at 0.
	 */
	private void moveItemToTemplePosition(int start, int end, boolean backWord) {
		ArrayList<View> alist = new ArrayList<View>();
		for (int i = start; i <= end; i++) {
			View view = mContent.getViewAtPosition(i);
			if (view != null && view.getVisibility() == View.VISIBLE) {
				alist.add(view);
			}
		}

		for (View view : alist) {
			int p = ((CustomHotseat.LayoutParams) view.getLayoutParams()).position;
			if (backWord) {
				if (p < mCellCountX - 1) {
					p = p + 1;
				}
				mContent.moveItemFromPtoP(p, view, true, ICON_MOVE_DURING, 0);
			} else {
				if (p >= 1) {
					p = p - 1;
				}
				mContent.moveItemFromPtoP(p, view, true, ICON_MOVE_DURING, 0);
			}
		}
		alist.clear();
	}

	/**
	 * Closes the gap when the drag leaves: shrinks the slot count and moves every visible view at
	 * or after the gap one slot left. Example: gap 2, views in 0,1,3,4 end in 0,1,2,3. The total
	 * is read before clearAddTotalCount so the loop still covers the last slot.
	 */
	private void clearAddLocation() {
		if (mHasAdd && mTempPosition >= 0) {
			mHasAdd = false;
			int toltal = mContent.getTotalCount();
			mContent.clearAddTotalCount();
			for (int i = 0; i < toltal; i++) {
				View v = mContent.getViewAtPosition(i);
				if (v != null && v.getVisibility() == View.VISIBLE) {
					int c = i;
					if (i >= mTempPosition) {
						c = i - 1;
					}
					mContent.moveItemFromPtoP(c, v, true, ICON_MOVE_DURING, 0);
				}
			}
			mTempPosition = -1;
		}
	}

	/**
	 * Opens a gap: every visible child at fromPosition or later moves one slot right. Example:
	 * fromPosition 1 with children in 0,1,2 leaves them in 0,2,3, with slot 1 empty.
	 */
	private void doMoveAnimation(int fromPosition) {
		int toltal = mContent.getChildrenLayout().getChildCount();
		for (int i = 0; i < toltal; i++) {
			View v = mContent.getChildrenLayout().getChildAt(i);
			if (v != null && v.getVisibility() == View.VISIBLE) {
				int c = ((CustomHotseat.LayoutParams) v.getLayoutParams()).position;
				if (c >= fromPosition) {
					c = c + 1;
				}
				mContent.moveItemFromPtoP(c, v, true, ICON_MOVE_DURING, 0);
			}
		}
	}

	/**
	 * Works out the drag view's visual center. Example, after the dimension offsets are added: x =
	 * 100, xOffset = 20, drag region width 80 gives left 80 and center 120. A non-null recycle
	 * array is filled and returned instead of allocating.
	 */
	private float[] getDragViewVisualCenter(int x, int y, int xOffset, int yOffset,
			DragView dragView, float[] recycle) {
		float res[];
		if (recycle == null) {
			res = new float[2];
		} else {
			res = recycle;
		}

		// First off, the drag view has been shifted in a way that is not represented in the
		// x and y values or the x/yOffsets. Here we account for that shift.
		x += getResources().getDimensionPixelSize(R.dimen.dragViewOffsetX);
		y += getResources().getDimensionPixelSize(R.dimen.dragViewOffsetY);

		// These represent the visual top and left of drag view if a dragRect was provided.
		// If a dragRect was not provided, then they correspond to the actual view left and
		// top, as the dragRect is in that case taken to be the entire dragView.
		int left = x - xOffset;
		int top = y - yOffset;

		// In order to find the visual center, we shift by half the dragRect 
		res[0] = left + dragView.getDragRegion().width() / 2;
		res[1] = top + dragView.getDragRegion().height() / 2;

		return res;
	}

	/**
	 * Closes any open gap, marks the pointer as outside the hotseat (so removeChildrenView takes
	 * its outside branch) and clears folder feedback.
	 */
	public void onDragExit() {
		clearAddLocation();

		mDragViewVisualCenter[0] = -1;
		mDragViewVisualCenter[1] = -1;
		setDragMode(DRAG_MODE_NONE);
	}

	/**
	 * If a gap is still open, the icons collapse around it; the drag state is then reset and, when
	 * mNeedUpdateData is set, the laid-out slots are written to the database. mHasRemoved is
	 * cleared last.
	 */
	public void onDragEnd() {
		if (mHasAdd || mTempPosition != -1) {
			moveViewToCenter(mTempPosition);
			mHasAdd = false;
			mTempPosition = -1;
		}
		mDragViewVisualCenter[0] = -1;
		mDragViewVisualCenter[1] = -1;
		setDragMode(DRAG_MODE_NONE);
		if (mNeedUpdateData) {
			updateData();
		}
		mHasRemoved = false;
	}

	/**
	 * After a removal during the drag, the children are sorted by saved cellX and renumbered
	 * 0..n-1, writing only changed items to the database. Example: cellX 0,2,3 becomes 0,1,2 with
	 * two writes. moveBack then animates the views to those compacted slots.
	 */
	public void onDropCompleted(DropTarget.DragObject dragObject) {
		// we need resort the view to make order correct
		if (mHasRemoved) {
			ArrayList<View> view = new ArrayList<View>();
			final int count = mContent.getChildrenLayout().getChildCount();
			for (int i = 0; i < count; i++) {
				view.add(mContent.getChildrenLayout().getChildAt(i));
			}

			Collections.sort(view, new SortView());
			int pos = 0;
			for (View item : view) {
				ItemInfo info = (ItemInfo) item.getTag();
				if (info.cellX != pos) {
					LauncherModel.moveItemInDatabase(mLauncher, info, LauncherSettings.Favorites.CONTAINER_HOTSEAT,
							0, pos, info.cellY);
					info.cellX = pos;
				}
				pos++;
			}
		}
		moveBack();
		mTempPosition = -1;
		mHasAdd = false;
	}

	/**
	 * Persists only the children whose ItemInfo cell differs from the cell in their layout params;
	 * it returns early if the layout or its children container is missing.
	 */
	private void updateData() {
		if (mContent == null || mContent.getChildrenLayout() == null) return;
		final int childCount = mContent.getChildrenLayout().getChildCount();
		for (int i = 0; i < childCount; i++) {
			final View view = mContent.getChildrenLayout().getChildAt(i);
			final ItemInfo shortcut = (ItemInfo) view.getTag();
			final CustomHotseat.LayoutParams cellParams = (CustomHotseat.LayoutParams) view
					.getLayoutParams();
			if (shortcut.cellX != cellParams.cellX || shortcut.cellY != cellParams.cellY) {
				LauncherModel.moveItemInDatabase(mLauncher, shortcut,
						LauncherSettings.Favorites.CONTAINER_HOTSEAT, 0, cellParams.cellX, cellParams.cellY);
			}
		}
	}

	/**
	 * With a gap open, any drop is accepted. With none (a full row), it is accepted only if the
	 * current folder mode's condition still holds for the view under the pointer; otherwise a "no
	 * space" toast is shown. A pointer over an empty slot is refused without a toast.
	 */
	public boolean acceptDrop(DropTarget.DragObject d) {
		boolean result = false;
		if (mTempPosition < 0) {
			mDragViewVisualCenter[0] = d.x;
			mDragViewVisualCenter[1] = d.y;
			mapPointFromSelfToSibling(this, mDragViewVisualCenter);
			int targetPosition = mContent.findNearestPosition(mDragViewVisualCenter[0],
					mDragViewVisualCenter[1]);
			float distance = mContent.getXDistanceFormPosition(d.x, d.y, targetPosition);
			View dragOver = mContent.getViewAtPosition(targetPosition);
			if (dragOver != null) {
				if (mDragMode == DRAG_MODE_CREATE_FOLDER
						&& willCreateUserFolder((ItemInfo) d.dragInfo, mContent, targetPosition,
								distance, false, dragOver)) {
					result = true;
				} else if (mDragMode == DRAG_MODE_ADD_TO_FOLDER
						&& willAddToExistingUserFolder((ItemInfo) d.dragInfo, mContent,
								targetPosition, distance)) {
					result = true;
				} else {
					String message = mContext.getResources().getString(R.string.hotseat_no_space);
					Toast.makeText(mContext, message, Toast.LENGTH_SHORT).show();
				}
			}
		} else {
			result = true;
		}
		return result;
	}

	/**
	 * From HoneyComb on, it starts a drop effect on every child except the one at cell (x, y).
	 * Each child gets a delay from 0 to 149, abs of nextLong() % 150; the fixed seed gives the
	 * same delay sequence on every call. Callers pass -1,-1 for the workspace page.
	 */
	private void startDropEffect(CellLayout layout, int x, int y) {
		if (!VersionManager.isBeforeThanHoneyComb() && layout != null) {
			CellLayoutChildren children = layout.getChildrenLayout();
			if (null != children) {
				Random random = new Random(15);
				final int count = children.getChildCount();
				for (int i = 0; i < count; i++) {
					View child = children.getChildAt(i);
					ItemInfo info = (ItemInfo) child.getTag();
					if (info != null && info.cellX == x && info.cellY == y) {
						continue;
					}
					long delay = Math.abs(random.nextLong() % 150);
					if(child instanceof PagedViewIcon){
						((PagedViewIcon)child).startDropEffect(0, delay, null);
					}
					if(child instanceof FolderIcon){
						((FolderIcon)child).startDropEffect(0, delay, null);
					}
					if(child instanceof BubbleTextView){
						((BubbleTextView)child).startDropEffect(0, delay, null);
					}
					if(child instanceof CmaWidgetHostView){
						((CmaWidgetHostView)child).startDropEffect(0, delay, null);
					}
				}
			}
		}
	}

	/**
	 * Handles drops of views that already exist in a layout. With no gap (full row), only a folder
	 * merge is allowed; otherwise the item is sent back to its original layout. With a gap, the
	 * gap gets a final adjustment, the view is placed there and recorded in the database, and the
	 * drag view is animated onto it.
	 */
	public void onDrop(final DropTarget.DragObject d, boolean isNotFromHotseat, CellLayout.CellInfo draginfo) {
		mDragViewVisualCenter[0] = d.x;
		mDragViewVisualCenter[1] = d.y;
		mapPointFromSelfToSibling(this, mDragViewVisualCenter);
		int targetPosition = mContent.findNearestPosition(mDragViewVisualCenter[0],
				mDragViewVisualCenter[1]);
		float distance = mContent.getXDistanceFormPosition(d.x, d.y, targetPosition);
		// check to see whether we need to combind this view into the folder
		final View dragOver = mContent.getViewAtPosition(targetPosition);
		if (mTempPosition == -1 && !mHasAdd) {
			if (createUserFolderIfNecessary(draginfo.cell, LauncherSettings.Favorites.CONTAINER_HOTSEAT, mContent,
					targetPosition, distance, false, d.dragView, null, dragOver, d)
					|| addToExistingFolderIfNecessary(draginfo.cell, distance, d, false, dragOver)) {
			} else {
				String message = mContext.getResources().getString(R.string.hotseat_no_space);
				Toast.makeText(mContext, message, Toast.LENGTH_SHORT).show();
				// The view's grandparent is the layout that owns its children container; its cells
				// are marked occupied again because the view returns there.
				final CellLayout cell = (CellLayout) draginfo.cell.getParent().getParent();
				cell.markCellsAsOccupiedForView(draginfo.cell);

				final CellLayout parent = (CellLayout) draginfo.cell.getParent().getParent();
				final Runnable cleanUpRunnable = new Runnable() {
					public void run() {
						final CellLayout celllayout = mLauncher.getWorkspace().getCurrentLayout();
						// The drop effects are keyed to the hovered hotseat view, and skipped if
						// it carries no ItemInfo.
						ItemInfo info = (ItemInfo) dragOver.getTag();
						if (info != null) {
							startDropEffect(celllayout, -1, -1);
							startDropEffect(mContent, info.cellX, info.cellY);
						}
					}

				};
				if (d.dragView.hasDrawn()) {
					mLauncher.getDragLayer().animateViewIntoPosition(d.dragView, draginfo.cell,
							ICON_MOVE_DURING, cleanUpRunnable);
				} else {
					draginfo.cell.setVisibility(View.VISIBLE);
				}
				parent.onDropChild(draginfo.cell);
			}
		} else {
			if (dragOver != null) {
				// Same crossing rule as onDragOver, except that when the pointer has not crossed a
				// slot center, the drop snaps to the current gap instead.
				if (mTempPosition < targetPosition) {
					if (distance >= 0) {
						moveItemToTemplePosition(mTempPosition, targetPosition, false);
						mTempPosition = targetPosition;
					} else {
						targetPosition = mTempPosition;
					}
				} else if (mTempPosition > targetPosition) {
					if (distance < 0) {
						moveItemToTemplePosition(targetPosition, mTempPosition, true);
						mTempPosition = targetPosition;
					} else {
						targetPosition = mTempPosition;
					}
				}

			}

			boolean foundCell = mContent.getViewAtPosition(targetPosition) == null;
			final View cell = draginfo.cell;
			if (foundCell) {
				// UPDATE THE LAYOUTPARAMS AND ADD IT
				CustomHotseat.LayoutParams la;
				// A view from another layout gets new hotseat params built from its old spans; a
				// view already in the hotseat keeps its params, with position and cellX set to the
				// target slot.
				if (isNotFromHotseat) {
					CellLayout.LayoutParams p = (CellLayout.LayoutParams) cell.getLayoutParams();
					la = mContent.createLayoutParams(p.cellHSpan, p.cellVSpan, targetPosition, 0,
							targetPosition);
				} else {
					la = (CustomHotseat.LayoutParams) cell.getLayoutParams();
					la.position = targetPosition;
					la.cellX = targetPosition;
				}

				mContent.resizeLayoutParmas(la);

				// Update the Launcher DB
				ItemInfo item = (ItemInfo) d.dragInfo;
				LauncherModel.moveItemInDatabase(mLauncher, item, LauncherSettings.Favorites.CONTAINER_HOTSEAT, 0,
						la.cellX, la.cellY);
				// Only foreign views are re-parented; the view is detached from its old parent
				// before being added, since a view can have only one parent.
				if (isNotFromHotseat) {
					((ViewGroup) cell.getParent()).removeView(cell);
					mContent.addViewToCellLayout(cell, la);
					mLauncher.getWorkspace().hotSeatAddView(cell);
				}
				mTempPosition = -1;
				mHasAdd = false;
				cell.setVisibility(View.VISIBLE);
			} else {
				// The slot is still occupied, so the view's original layout reclaims its cells and
				// the user is told there is no space.
				final CellLayout cellLayout = (CellLayout) cell.getParent().getParent();
				cellLayout.markCellsAsOccupiedForView(cell);
				String message = mContext.getResources().getString(R.string.hotseat_no_space);
				Toast.makeText(mContext, message, Toast.LENGTH_SHORT).show();
			}
			// Read after any re-parenting, so for a view just moved in this is the hotseat's
			// layout rather than its old one.
			final CellLayout parent = (CellLayout) cell.getParent().getParent();
			if (d.dragView.hasDrawn()) {
				final Runnable cleanUpRunnable = new Runnable() {
					public void run() {
						final CellLayout celllayout = mLauncher.getWorkspace().getCurrentLayout();
						ItemInfo info = (ItemInfo) cell.getTag();
						if (info != null) {
							startDropEffect(celllayout, -1, -1);
							startDropEffect(mContent, info.cellX, info.cellY);
						}
					}

				};
				mLauncher.getDragLayer().animateViewIntoPosition(d.dragView, cell,
						ICON_MOVE_DURING, cleanUpRunnable);
			} else {
				cell.setVisibility(View.VISIBLE);
			}
			parent.onDropChild(cell);
		}
	}

	/**
	 * 
	 * @param newView The view that is dropped
	 * @param container The hotseat container id
	 * @param target The target layout onto which the icon is to be dropped
	 * @param targetPosition The position where this childView is to be placed
	 * @param postAnimationRunnable A runnable to be executed when the drop
	 *            animation is done
	 * @param dragView The view that has already been dragged.
	 * @return true if a folder was created
	 */
	boolean createUserFolderIfNecessary(View newView, long container, CustomHotseat target,
			int targetPosition, float distance, boolean external, DragView dragView,
			Runnable postAnimationRunnable, View dragOverView, DropTarget.DragObject d) {
		// A folder is created only from create-folder mode, which FolderCreationAlarmListener
		// sets, and only within the distance threshold over an existing view.
		if (dragOverView == null) return false;
		if (distance > mMaxDistanceForFolderCreation) return false;
		if (mDragMode != DRAG_MODE_CREATE_FOLDER) return false;

		boolean aboveShortcut = (dragOverView.getTag() instanceof ShortcutInfo);
		boolean willBecomeShortcut = (newView.getTag() instanceof ShortcutInfo);

		// Both views must carry ShortcutInfo tags, and the hovered one must not be the all-apps
		// shortcut.
		if (aboveShortcut && willBecomeShortcut && !AdaptConfigs.isAllAppShortCut(dragOverView.getTag())) {
			ShortcutInfo sourceInfo = (ShortcutInfo) newView.getTag();
			ShortcutInfo destInfo = (ShortcutInfo) dragOverView.getTag();
			// if the drag started here, we need to remove it from the workspace
			if (!external) {
				((CellLayout) newView.getParent().getParent()).removeView(newView);
			}

			Rect folderLocation = new Rect();
			// The hovered view's on-screen rect and scale are captured before it leaves the
			// layout, so the folder-creation animation can start from where it was drawn.
			float scale = mLauncher.getDragLayer().getDescendantRectRelativeToSelf(dragOverView,
					folderLocation);
			// The dragged-over view is removed before a folder is added at the same position:
			// in layout only, as the folder takes its slot (removeView would open a gap there).
			target.removeViewInLayout(dragOverView);
			PackageTargetFolder f = null;
			// The folder's name and key come from classifying the source package; sources whose
			// intent targets RecommendDownloadActivity are not classified. A NullPointerException
			// (for example, no intent or component) falls back to the default folder name with an
			// empty key.
			try {
				String className = sourceInfo.intent.getComponent().getClassName();
				if (!RecommendDownloadActivity.class.getName().equals(className)) {
					f = FolderClassify.getFolderTypeByPackageName(sourceInfo.getPackageName());
				}
			} catch (NullPointerException e) {
			}
			final FolderIcon fi = mLauncher.addFolder(target, container, 0,
					targetPosition, 0, f == null ? getResources()
							.getString(R.string.folder_name) : f.mName, f == null ? "" : f.mKey);
			mContent
					.resizeLayoutParmas((CustomHotseat.LayoutParams) fi.getLayoutParams());
			// Both items get cells of -1 before entering the folder, since they no longer occupy
			// hotseat cells.
			destInfo.cellX = -1;
			destInfo.cellY = -1;
			sourceInfo.cellX = -1;
			sourceInfo.cellY = -1;

			// If the dragView is null, we can't animate
			boolean animate = dragView != null;
			// Without a drag view both items are added directly; otherwise the create animation
			// runs, and if no runnable was supplied the default one starts the drop effects when
			// it finishes.
			if (animate) {
				fi.performCreateAnimation(destInfo, dragOverView, sourceInfo, dragView,
						folderLocation, scale, postAnimationRunnable == null ? new Runnable() {
							@Override
							public void run() {
								final CellLayout celllayout = mLauncher.getWorkspace()
										.getCurrentLayout();
								startDropEffect(celllayout, -1, -1);
								startDropEffect(mContent, fi.mInfo.cellX, fi.mInfo.cellY);
							}
						} : postAnimationRunnable);
			} else {
				fi.addItem(destInfo);
				fi.addItem(sourceInfo);
			}
			return true;
		}
		return false;
	}

	/**
	 * Joins an existing folder only in add-to-folder mode, within the distance threshold, when the
	 * hovered view is a FolderIcon that accepts the item. The drop effects are stored in
	 * d.postAnimationRunnable before fi.onDrop receives d. A non-external source view is removed
	 * from its original layout.
	 */
	boolean addToExistingFolderIfNecessary(View newView, float distance, DropTarget.DragObject d,
			boolean external, View dragOverView) {
		boolean result = false;
		if (distance > mMaxDistanceForFolderCreation) return false;
		if (mDragMode != DRAG_MODE_ADD_TO_FOLDER) return false;
		if (dragOverView instanceof FolderIcon) {
			final FolderIcon fi = (FolderIcon) dragOverView;
			if (fi.acceptDrop(d.dragInfo)) {
				d.postAnimationRunnable = new Runnable() {
					@Override
					public void run() {
						final CellLayout celllayout = mLauncher.getWorkspace().getCurrentLayout();
						startDropEffect(celllayout, -1, -1);
						startDropEffect(mContent, fi.mInfo.cellX, fi.mInfo.cellY);
					}
				};
				fi.onDrop(d);

				if (!external) {
					if (!external) {
						((CellLayout) newView.getParent().getParent()).removeView(newView);

					}
				}
				result = true;
			}
		}
		return result;
	}

	/**
	 * Shrinks the slot count and collapses the row over slot center: visible children before it
	 * keep their slot, and the others move one left. Example: center 2 with children in 0,1,3 ends
	 * in 0,1,2.
	 */
	private void moveViewToCenter(int center) {
		mContent.clearAddTotalCount();
		final int count = mContent.getTotalCount();
		for (int i = 0; i < count; i++) {
			View v = mContent.getChildrenLayout().getChildAt(i);
			if (v.getVisibility() == View.VISIBLE) {
				CustomHotseat.LayoutParams params = (CustomHotseat.LayoutParams) v
						.getLayoutParams();
				if (params.position < center) {
					mContent.moveItemFromPtoP(params.position, v, true, ICON_MOVE_DURING, 0);
				} else {
					mContent.moveItemFromPtoP(params.position - 1, v, true, ICON_MOVE_DURING, 0);
				}
			}
		}
	}

	/**
	 * Room remains while the occupied count is below the column count. Example: 4 of 5 gives true,
	 * 5 of 5 gives false.
	 */
	public boolean hasMoreCount() {
		return mContent.getTotalCount() < mCellCountX;
	}

	/**
	 * Dragging an existing hotseat icon turns its own slot into the gap, so drag-over slides that
	 * gap instead of opening a new one, and acceptDrop accepts.
	 */
	public void startDragFromHotseat(View child) {
		mTempPosition = ((CustomHotseat.LayoutParams) child.getLayoutParams()).position;
		mHasAdd = true;
	}

	/**
	 * Runs when a child leaves the hotseat. If the pointer is over the hotseat (x > 0), the
	 * removed slot is merged into the drag gap and the gap is again slid toward the pointer.
	 * Otherwise the row collapses over the removed slot and its positions are saved now, or after
	 * the drop if a drag is still running.
	 */
	public void removeChildrenView(View view) {
		CustomHotseat.LayoutParams lp = (CustomHotseat.LayoutParams) view.getLayoutParams();
		if (mDragViewVisualCenter[0] > 0) {
			mHasRemoved = true;
			// A gap already exists: views after the removed slot move one left, and a gap lying
			// after it moves left too. Example: gap 3, removed slot 1; views in 2..4 end in 1..3,
			// and the gap becomes 2.
			if (mHasAdd && mTempPosition >= 0) {
				mContent.doAddTotalCount();
				mContent.clearTemposition();
				int toltal = mContent.getChildrenLayout().getChildCount();
				for (int i = 0; i < toltal; i++) {
					View v = mContent.getChildrenLayout().getChildAt(i);
					if (v.getVisibility() == View.VISIBLE) {
						CustomHotseat.LayoutParams params = (CustomHotseat.LayoutParams) v
								.getLayoutParams();
						if (params.position <= lp.position) {
							mContent.moveItemFromPtoP(params.position, v, true, ICON_MOVE_DURING,
									0);
						} else {
							mContent.moveItemFromPtoP(params.position - 1, v, true, ICON_MOVE_DURING, 0);
						}
					}
				}

				if (mTempPosition > lp.position) {
					mTempPosition = mTempPosition - 1;
				}
				mContent.clearTemposition();
			} else {
				// No gap yet: the removed view's slot itself becomes the gap.
				mHasRemoved = true;
				mTempPosition = lp.position;
				mHasAdd = true;

			}
			int targetPosition = mContent.findNearestPosition(mDragViewVisualCenter[0],
					mDragViewVisualCenter[1]);
			View dragOverView = mContent.getViewAtPosition(targetPosition);
			DropTarget.DragObject d = mLauncher.getDragController().getDragObject();
			// Folder feedback is reset because the row has just changed under the pointer.
			setDragMode(DRAG_MODE_NONE);
			if (dragOverView != null && d != null) {
				mContent.visualizeDropLocation(mTempPosition, mLauncher.getWorkspace()
						.getDragOutline(), d.dragView.getDragVisualizeOffset());
				float distance = mContent.getXDistanceFormPosition(mDragViewVisualCenter[0],
						mDragViewVisualCenter[1], targetPosition);
				if (mTempPosition < targetPosition) {
					if (distance >= 0) {
						moveItemToTemplePosition(mTempPosition, targetPosition, false);
						mTempPosition = targetPosition;
						mContent.visualizeDropLocation(mTempPosition, mLauncher.getWorkspace()
								.getDragOutline(), d.dragView.getDragVisualizeOffset());
					}
				} else if (mTempPosition > targetPosition) {
					if (distance < 0) {
						moveItemToTemplePosition(targetPosition, mTempPosition, true);
						mTempPosition = targetPosition;
						mContent.visualizeDropLocation(mTempPosition, mLauncher.getWorkspace()
								.getDragOutline(), d.dragView.getDragVisualizeOffset());
					}
				}
			} else if (d != null) {
				mContent.visualizeDropLocation(mTempPosition, mLauncher.getWorkspace()
						.getDragOutline(), d.dragView.getDragVisualizeOffset());
			}
		} else {
			// The pointer is outside; if a drag is still running, the database write is left to
			// onDropCompleted through mHasRemoved.
			moveViewToCenter(lp.position);
			if (!mLauncher.getDragController().isDragging()) {
				updateData();
			} else {
				mHasRemoved = true;
			}
		}
	}

	/**
	 * Handles items dropped from outside the hotseat by building a new view for them. Drawer apps
	 * become new ShortcutInfo items and drawer folders become WorkspaceFolderInfo, with d.dragInfo
	 * replaced so later steps see the new info. Other item types throw. PendingAddItemInfo items
	 * are not handled here.
	 */
	public void onDropExternal(Object iteminfo, boolean insertAtFirst, DropTarget.DragObject d,
			CellLayout.CellInfo dragInfo, IconCache iconCache) {
		final Runnable exitSpringLoadedRunnable = new Runnable() {
			@Override
			public void run() {
				mLauncher.exitSpringLoadedDragModeDelayed(true, false);
			}
		};

		ItemInfo info = (ItemInfo) iteminfo;
		int screen = 0;

		if (!(info instanceof PendingAddItemInfo)) {
			int itemType = info.itemType;
			if (mLauncher.getWorkspace() != null) {
				// The workspace may remap the item type before the switch picks how to build the
				// view.
				itemType = mLauncher.getWorkspace().transFormItemType(info);
			}
			View view = null;
			switch (itemType) {
				case LauncherSettings.Favorites.ITEM_TYPE_APPLICATION:
				case LauncherSettings.Favorites.ITEM_TYPE_SHORTCUT:
					if (info.target == ItemInfo.TARGET_DRAWER) {
						// A drawer app is copied into a fresh shortcut with NO_ID, so the database
						// add creates a new row instead of moving the drawer entry.
						info = new ShortcutInfo((ApplicationInfo) info);
						info.id = ItemInfo.NO_ID;
						info.target = ItemInfo.TARGET_WORKSPACE;
						info.itemType = itemType;
						info.container = LauncherSettings.Favorites.CONTAINER_HOTSEAT;
						if (d != null) {
							d.dragInfo = info;
						}
					}
					view = mLauncher.createShortcut(R.layout.application, null, (ShortcutInfo) info);
					break;
				case LauncherSettings.Favorites.ITEM_TYPE_FOLDER:
					FolderInfo folderInfo;
					if (info instanceof DrawerFolderInfo) {
						WorkspaceFolderInfo wf = ((DrawerFolderInfo) info).transFormFolderInfo();
						// fromDrawerFolder marks that the folder's contents still need their own
						// database rows, which are added after the folder is stored below.
						wf.fromDrawerFolder = true;
						wf.id = ItemInfo.NO_ID;
						wf.target = ItemInfo.TARGET_WORKSPACE;
						wf.container = LauncherSettings.Favorites.CONTAINER_HOTSEAT;
						info.itemType = itemType;
						if (d != null) {
							d.dragInfo = wf;
						}
						folderInfo = wf;
						info = wf;

					} else {
						folderInfo = (FolderInfo) info;
					}
					view = FolderIcon.fromXml(R.layout.folder_icon, mLauncher, null, folderInfo,
							iconCache);
					break;
				default:
					throw new IllegalStateException("Unknown item type: " + info.itemType);
			}

			// The pointer is converted with the same status-bar-corrected mapping that onDrop
			// uses.
			mDragViewVisualCenter[0] = d.x;
			mDragViewVisualCenter[1] = d.y;
			mapPointFromSelfToSibling(this, mDragViewVisualCenter);

			int targetPosition = mContent.findNearestPosition(mDragViewVisualCenter[0],
					mDragViewVisualCenter[1]);

			float distance = mContent.getXDistanceFormPosition(d.x, d.y, targetPosition);

			View dragOver = mContent.getViewAtPosition(targetPosition);
			// With no gap (full row), only a folder merge can take the new view; on success the
			// pointer is marked outside the hotseat.
			if (mTempPosition == -1 && !mHasAdd) {
				if (createUserFolderIfNecessary(view, LauncherSettings.Favorites.CONTAINER_HOTSEAT, mContent,
						targetPosition, distance, true, d.dragView, null, dragOver, d)
						|| addToExistingFolderIfNecessary(view, distance, d, true, dragOver)) {
					mDragViewVisualCenter[0] = -1;
					mDragViewVisualCenter[1] = -1;
				}
			} else {
				if (dragOver != null) {
					// Same final gap adjustment as onDrop: cross a slot center to move the gap
					// there, otherwise snap to the gap.
					if (mTempPosition < targetPosition) {
						if (distance >= 0) {
							moveItemToTemplePosition(mTempPosition, targetPosition, false);
							mTempPosition = targetPosition;
						} else {
							targetPosition = mTempPosition;
						}
					} else if (mTempPosition > targetPosition) {
						if (distance < 0) {
							moveItemToTemplePosition(targetPosition, mTempPosition, true);
							mTempPosition = targetPosition;
						} else {
							targetPosition = mTempPosition;
						}
					}
				}
				boolean foundCell = mContent.getViewAtPosition(targetPosition) == null;
				if (foundCell) {
					// UPDATE THE LAYOUTPARAMS AND ADD IT
					CustomHotseat.LayoutParams lp = mContent.createLayoutParams(info.spanX,
							info.spanY, targetPosition, 0, targetPosition);
					mContent.resizeLayoutParmas(lp);
					mContent.addViewToCellLayout(view, lp);
					mLauncher.getWorkspace().hotSeatAddView(view);
					// The folder row is written first so wf.id can be used as the container of its
					// contents.
					LauncherModel.addOrMoveItemInDatabase(mLauncher, info,
							LauncherSettings.Favorites.CONTAINER_HOTSEAT, screen, lp.cellX, lp.cellY);
					if (info instanceof WorkspaceFolderInfo) {
						WorkspaceFolderInfo wf = (WorkspaceFolderInfo) info;
						Launcher.sFolders.put(wf.id, wf);
						if (wf.fromDrawerFolder) {
							wf.fromDrawerFolder = false;
							// Each item of a drawer folder is reset to NO_ID and stored as a new
							// row under the folder, with cells -1; the flag is cleared first so
							// this happens once.
							for (int i = 0; i < wf.contents.size(); i++) {
								ShortcutInfo shortcutInfo = wf.contents.get(i);
								shortcutInfo.id = ItemInfo.NO_ID;
								Log.i("app2", "shortcutInfo=" + shortcutInfo + " wf.id=" + wf.id);
								LauncherModel.addOrMoveItemInDatabase(mLauncher, shortcutInfo,
										wf.id, 0, -1, -1);
							}

						}
					}

					mTempPosition = -1;
					mHasAdd = false;
				}
				RemindUtil.checkAndUpdateRemind(view, info);
				// The drag view animates onto the new view, and spring-loaded mode exits afterward
				// through exitSpringLoadedRunnable.
				if (d != null && d.dragView != null) {
					mLauncher.getDragLayer().animateViewIntoPosition(d.dragView, view,
							exitSpringLoadedRunnable);
				}
			}
		}
	}

	/**
	 * Fired by the alarm armed in manageFolderFeedback; it turns a pending merge into
	 * create-folder mode, which acceptDrop and createUserFolderIfNecessary require.
	 */
	class FolderCreationAlarmListener implements OnAlarmListener {
		CellLayout layout;
		int position;

		public FolderCreationAlarmListener(CustomHotseat layout, int position) {
			this.layout = layout;
			this.position = position;
		}

		public void onAlarm(Alarm alarm) {
			// A single ring animator is created on first use and reused; it is placed on the slot
			// (row 0) and shown in its accept state over the layout.
			if (mDragFolderRingAnimator == null) {
				mDragFolderRingAnimator = new FolderIcon.FolderRingAnimator(mLauncher, null);
			}
			mDragFolderRingAnimator.setCell(position, 0);
			mDragFolderRingAnimator.setCellLayout(layout);
			mDragFolderRingAnimator.animateToAcceptState();
			layout.showFolderAccept(mDragFolderRingAnimator);
			layout.clearDragOutlines();
			setDragMode(DRAG_MODE_CREATE_FOLDER);
		}
	}

	/**
	 * When fired, it shifts the views in slots small..big one slot left, enters reorder mode and
	 * moves the gap to the position saved in mLastDragPosition by the constructor.
	 */
	class ReorderAlarmListener implements OnAlarmListener {
		private int small;
		private int big;
		DragView dragView;

		public ReorderAlarmListener(CustomHotseat layout, int small, int big, int lastPosition,
				DragView d) {
			mLastDragPosition = lastPosition;
			dragView = d;
		}

		public void onAlarm(Alarm alarm) {
			moveItemToTemplePosition(small, big, false);
			setDragMode(DRAG_MODE_REORDER);
			mTempPosition = mLastDragPosition;
			mContent.visualizeDropLocation(mTempPosition, mLauncher.getWorkspace().getDragOutline(),
					dragView.getDragVisualizeOffset());
		}

	}
}
