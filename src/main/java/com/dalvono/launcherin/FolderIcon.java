/*
 * Renders a folder as a launcher icon: a label plus a preview of the folder's first item icons.
 * The preview is either a three-by-three grid (MIUI_STYLE) or a fanned stack of three tilted icons
 * (ROTATE_STYLE). fromXml builds the view, binds it to its FolderInfo and Folder panel, and
 * registers it as that info's listener so adds, removes and title changes redraw it. As a drop
 * target it filters items in willAcceptItem and grows a ring through the nested FolderRingAnimator
 * while a drag hovers. On drop it animates the dragged view into its preview slot, then writes the
 * item to the database once the animation delay ends. Slot geometry from
 * computePreviewDrawingParams and computePreviewItemDrawingParams is shared by dispatchDraw and
 * the drop animations, while style, slot count and several drawables live in statics shared by
 * every instance.
 */
package com.dalvono.launcherin;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.BounceInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Interpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalvono.cma.BasePreference;
import com.dalvono.cma.CustomAlertDialog;
import com.dalvono.cma.DownloadApkUtils;
import com.dalvono.cma.MyAnimator;
import com.dalvono.cma.MyAnimatorListenerAdapter;
import com.dalvono.cma.MyValueAnimator;
import com.dalvono.cma.adapt.AdaptConfigs;
import com.dalvono.cma.recommend.RecommendDownloadActivity;
import com.dalvono.cma.theme.IThemeApply;
import com.dalvono.cma.theme.ThemeFactory;
import com.dalvono.launcherin.actioneffect.ActionEffect;
import com.dalvono.launcherin.actioneffect.ItemClickEffect;
import com.dalvono.launcherin.actioneffect.ItemDropEffect;
import com.dalvono.launcherin.common.VersionManager;
import com.nineoldandroids.view.ViewHelper;

import java.util.ArrayList;

/**
 * Several statics (iconStyle, NUM_ITEMS_IN_PREVIEW, drawXOffset, previewBg, emptyIcon,
 * emptyIconTrans, color) are reassigned by every constructor, so the last FolderIcon built sets
 * them for all icons in the process.
 */
public class FolderIcon extends LinearLayout implements FolderInfo.FolderListener, IThemeApply {

    /**
     * Press feedback effect; itemOnTouch will not start it while mItemDropEffect is running, and
     * startDropEffect likewise refuses to start the drop effect while this one runs.
     */
    private ActionEffect mItemClickEffect;
    private ActionEffect mItemDropEffect;

    Folder mFolder;

    BubbleTextView mFolderName;
    /**
     * Number of preview slots, set by initIconStyle on each construction: 9 for the grid style, 3
     * for the rotated style; dispatchDraw and getLocalCenterForIndex clamp indexes against it.
     */
    public static int NUM_ITEMS_IN_PREVIEW;
    /**
     * Columns of the grid style; computePreviewItemDrawingParams turns index 4 into cell (4 % 3, 4
     * / 3) = (1, 1).
     */
    public static final int CELL_COUNT_X = 3;
    private static final int INITIAL_ITEM_ANIMATION_DURATION = 350;
    private static final int MIUI_STYLE = 22;
    private static final int ROTATE_STYLE = 24;
    /**
     * While true, the next FolderRingAnimator constructor recomputes the shared preview size,
     * padding and ring drawable and then clears it; onSaveInstanceState sets it again.
     */
    private static boolean sStaticValuesDirty = true;
    static Drawable emptyIcon;
    static Drawable emptyIconTrans;
    /**
     * Created in fromXml; showFolderRingAnim and startFolderRingBackAnim dereference it, so both
     * need fromXml to have run first.
     */
    FolderRingAnimator mFolderRingAnimator = null;
    /**
     * Duration in ms of both ring animations; startFolderCloseEndAnim lowers it to 130 and the
     * neutral animation's end listener restores 150 once the hand-started sequence finishes.
     */
    int ringTime = 150;
    private Dialog breakDialog;
    /**
     * Marks a ring sequence started by startFolderCloseEndAnim rather than a drag: the accept
     * animation then chains into the neutral one, which bounces and clears this flag at its end.
     */
    boolean animByHand;

    /**
     * Drives the size of the accept ring drawn by the cell layout: mInnerRingSize is animated
     * between sPreviewSize and 1.15 times it, and the layout is invalidated each frame so it can
     * read getInnerRingSize while redrawing.
     */
    static public class FolderRingAnimator {
        public FolderIcon mFolderIcon = null;
        private Launcher launcher;

        private ViewGroup mCellLayout;

        // The folder-accept ring and animators
        public static Drawable sSharedInnerRingDrawable = null;
        /**
         * Only one of mAcceptAnimator and mNeutralAnimator runs at a time; each animate call
         * cancels both before creating a new one, so two animators never write mInnerRingSize
         * together.
         */
        private MyValueAnimator mAcceptAnimator;
        private MyValueAnimator mNeutralAnimator;
        int xOffset;

        // Properties
        public float mInnerRingSize;

        /**
         * Shared by all instances and -1 until the first constructor runs with sStaticValuesDirty
         * set; computePreviewDrawingParams also reads it and sPreviewPadding.
         */
        public static int sPreviewSize = -1;
        public static int sPreviewPadding = -1;

        // Cell where the ring is drawn
        public int mCellX;
        public int mCellY;

        /**
         * A null folderIcon is allowed: durations then fall back to 150 ms, xOffset is 0, and the
         * listeners skip every step that touches the icon.
         */
        public FolderRingAnimator(Launcher launcher, FolderIcon folderIcon) {
            mFolderIcon = folderIcon;
            this.launcher = launcher;
            Resources res = launcher.getResources();
            // Recomputing only when dirty avoids reloading resources for each icon; because
            // onSaveInstanceState marks them dirty, the next animator refreshes them after a state
            // save.
            if (sStaticValuesDirty) {
                sPreviewSize = getPreviewSize(launcher);
                sPreviewPadding = res.getDimensionPixelSize(R.dimen.folder_preview_padding);
                sSharedInnerRingDrawable = getInnerRingDrawable(res);
                sStaticValuesDirty = false;
            }
            // xOffset copies drawXOffset as it is at construction time, so a later initIconStyle
            // does not change it for this animator.
            if (folderIcon == null) {
                xOffset = 0;
            } else {
                xOffset = drawXOffset;
            }
        }

        /**
         * Grows the ring: the value runs 0 to 1 over ringTime ms and scales mInnerRingSize from 1
         * to 1 + INNER_RING_GROWTH_FACTOR times the preview size.
         */
        public void animateToAcceptState() {
            if (mNeutralAnimator != null) {
                mNeutralAnimator.cancel();
            }
            if (mAcceptAnimator != null) {
                mAcceptAnimator.cancel();
            }
            mAcceptAnimator = MyValueAnimator.ofFloat(0f, 1f);

            mAcceptAnimator.setDuration(mFolderIcon == null ? 150 : mFolderIcon.ringTime);
            mAcceptAnimator.addUpdateListener(new MyValueAnimator.AnimatorUpdateListener() {
                public void onAnimationUpdate(MyValueAnimator animation) {
                    float percent = (Float) animation.getAnimatedValue();
                    // Example: sPreviewSize 62 and percent 0.5 give (1 + 0.15 * 0.5) * 62 = 66.65
                    // px; at the end the ring is 71.3 px.
                    mInnerRingSize = (1f +
                            INNER_RING_GROWTH_FACTOR * percent) * sPreviewSize;
                    invalidateCellLayout();
                }
            });
            mAcceptAnimator.addListener(new MyAnimatorListenerAdapter() {
                // The preview background is hidden while the ring shows and made visible again
                // only when the neutral animation ends.
                public void onAnimationStart(MyAnimator animation) {
                    if (FolderRingAnimator.this.mFolderIcon != null) {
                        FolderRingAnimator.this.mFolderIcon.mPreviewBackground
                                .setVisibility(View.INVISIBLE);
                    }
                }

                // In hand mode the ring shrinks back immediately after growing, producing a single
                // pulse with no drag involved.
                public void onAnimationEnd(MyAnimator animation) {
                    if (mFolderIcon != null && mFolderIcon.animByHand) {
                        mFolderIcon.startFolderRingBackAnim();
                    }
                }
            });
            mAcceptAnimator.start();
        }

        /**
         * Shrinks the ring: the same 0 to 1 value is inverted, so mInnerRingSize goes from 1.15
         * times the preview size back down to the preview size itself.
         */
        public void animateToNaturalState() {
            if (mAcceptAnimator != null) {
                mAcceptAnimator.cancel();
            }
            if (mNeutralAnimator != null) {
                mNeutralAnimator.cancel();
            }

            mNeutralAnimator = MyValueAnimator.ofFloat(0f, 1f);
            mNeutralAnimator.setDuration(mFolderIcon == null ? 150 : mFolderIcon.ringTime);

            // Only the hand-started pulse bounces; drag exits use the animator's default
            // interpolation.
            if (mFolderIcon != null && mFolderIcon.animByHand) {
                mNeutralAnimator.setInterpolator(new BounceInterpolator());
            }
            mNeutralAnimator.addUpdateListener(new MyValueAnimator.AnimatorUpdateListener() {
                public void onAnimationUpdate(MyValueAnimator animation) {
                    float percent = (Float) animation.getAnimatedValue();
                    mInnerRingSize = (1f +
                            INNER_RING_GROWTH_FACTOR * (1f - percent)) *
                            sPreviewSize;
                    invalidateCellLayout();
                }
            });
            mNeutralAnimator.addListener(new MyAnimatorListenerAdapter() {
                // At the end the layout stops drawing this ring, the preview background reappears,
                // and a hand-started sequence resets animByHand and ringTime so later drags use
                // the normal 150 ms timing.
                public void onAnimationEnd(MyAnimator animation) {
                    hideFolderAccept();
                    if (mFolderIcon != null) {
                        FolderRingAnimator.this.mFolderIcon.mPreviewBackground
                                .setVisibility(View.VISIBLE);
                    }
                    if (mFolderIcon != null && mFolderIcon.animByHand) {
                        mFolderIcon.animByHand = false;
                        mFolderIcon.ringTime = 150;
                    }
                }
            });
            mNeutralAnimator.start();
        }

        /**
         * Writes into the caller's array, which needs at least two entries: cell column at index
         * 0, cell row at index 1.
         */
        public void getCell(int[] loc) {
            loc[0] = mCellX;
            loc[1] = mCellY;
        }

        public void setCell(int x, int y) {
            mCellX = x;
            mCellY = y;
        }

        /**
         * Does nothing until setCellLayout has supplied a layout, so animation frames before that
         * are harmless.
         */
        final void invalidateCellLayout() {
            if (mCellLayout != null) {
                mCellLayout.invalidate();
            }
        }

        public void setCellLayout(ViewGroup layout) {
            mCellLayout = layout;
        }

        /**
         * Only CellLayout and PagedViewCellLayout are told to hide the ring; any other layout type
         * is left as is.
         */
        final void hideFolderAccept() {
            if (mCellLayout instanceof CellLayout) {
                ((CellLayout) mCellLayout).hideFolderAccept(this);
            } else if (mCellLayout instanceof PagedViewCellLayout) {
                ((PagedViewCellLayout) mCellLayout).hideFolderAccept(this);
            }
        }

        public float getInnerRingSize() {
            return mInnerRingSize;
        }
    }

    /**
     * Set in fromXml; dispatchDraw translates the preview to its left and top, and the ring
     * animator hides and shows it.
     */
    ImageView mPreviewBackground;
    FolderInfo mInfo;

    private Launcher mLauncher;
    private ColorStateList mOriginalHintColor;
    private int mIntrinsicIconSize;
    /**
     * Starts at -1 so the first computePreviewDrawingParams call sees a change and fills the
     * cache.
     */
    private int mTotalWidth = -1;

    /**
     * Drawable resource for the preview background, or -1 for none; only the grid style sets a
     * real id, and changePreviewBg applies it only when positive.
     */
    static int previewBg;
    /**
     * True while an item is being animated into the preview; dispatchDraw then draws only
     * mAnimParams instead of the folder contents.
     */
    public boolean mAnimating = false;
    /**
     * Reused for every slot computed in dispatchDraw and getLocalCenterForIndex, so each
     * computation overwrites the previous values.
     */
    private PreviewItemDrawingParams mParams = new PreviewItemDrawingParams(0, 0, 0);
    /**
     * Holds the moving item for animateFirstItem; its drawable is set before the animator starts
     * so dispatchDraw has something to draw.
     */
    private PreviewItemDrawingParams mAnimParams = new PreviewItemDrawingParams(0, 0, 0);

    private static final int CONSUMPTION_ANIMATION_DURATION = 150;
    private static final int DROP_IN_ANIMATION_DURATION = 400;

    private static final float PERSPECTIVE_SHIFT_FACTOR = 0.24f;

    private static final float PERSPECTIVE_SCALE_FACTOR = 0.35f;

    private static final float OUTER_RING_GROWTH_FACTOR = 0.3f;
    private static final float INNER_RING_GROWTH_FACTOR = 0.15f;

    public FolderIcon(Context context) {
        this(context, null);
    }

    /**
     * Resets the static style values, reloads the shared empty-slot drawables, and picks the label
     * color from wallpaper brightness: above 195 it uses the wallpaper text color resource,
     * otherwise white. fromXml and applyTheme use that color when the theme reports none.
     */
    public FolderIcon(Context context, AttributeSet attrs) {
        super(context, attrs);
        initIconStyle(context);
        emptyIcon = getResources().getDrawable(R.drawable.folder_icon_empty);
        emptyIconTrans = getResources().getDrawable(R.drawable.folder_icon_empty_trans);
        float average = BasePreference.getInstance().getWallpaperColor();
        if (average > 195) {
            color = getResources().getColor(R.color.icon_text_color_wallpaper);
        } else if (average < 120) {
            color = Color.WHITE;
        } else {
            color = Color.WHITE;
        }
        mItemClickEffect = ItemClickEffect.build(this);
        mItemDropEffect = ItemDropEffect.build(this);
    }

    /**
     * Set while a drop animation runs and cleared by the delayed add in onDrop.
     */
    boolean dropping;
    float scaledWidth;
    float totalScale;
    float padding;
    /**
     * 8 dp converted to pixels, for example 16 px at density 2.
     */
    int hitPadding = DownloadApkUtils.dipToPixel(8);

    /**
     * Remembers that the current press already fired the click effect, so repeated state changes
     * during one press trigger it only once.
     */
    boolean mDidInvalidateForPressedState = false;

    /**
     * Starts the click effect on the first pressed state of a touch; releasing clears the flag so
     * the next press fires again.
     */
    @Override protected void drawableStateChanged() {
        if (isPressed()) {
            if (!mDidInvalidateForPressedState) {
                mDidInvalidateForPressedState = true;
                itemOnTouch();
            }
        } else if (mDidInvalidateForPressedState) {
            mDidInvalidateForPressedState = false;
        }
        super.drawableStateChanged();
    }

    /**
     * Skipped while the drop effect is animating, so the two effects never overlap.
     */
    public void itemOnTouch() {
        if (mItemDropEffect == null || !mItemDropEffect.isAnimating()) {
            if (mItemClickEffect != null) {
                mItemClickEffect.start();
            }
        }
    }

    /**
     * Not run on versions before Honeycomb, nor while the click effect is still running.
     */
    public void startDropEffect() {
        if (VersionManager.isBeforeThanHoneyComb() ||
                (mItemClickEffect != null && mItemClickEffect.isAnimating())) return;

        if (mItemDropEffect != null) {
            mItemDropEffect.start();
        }
    }

    /**
     * Same guards as the no-argument version; delay, duration and interpolator are set on the
     * effect before it starts.
     */
    public void startDropEffect(long duration, long delay, Interpolator interpolator) {
        if (VersionManager.isBeforeThanHoneyComb() ||
                (mItemClickEffect != null && mItemClickEffect.isAnimating())) return;

        if (mItemDropEffect != null) {
            mItemDropEffect.delay(delay).duration(duration)
                    .interpolator(interpolator).start();

            mItemDropEffect.start();
        }
    }

    Rect tempRect = new Rect();

    /**
     * Starts as ROTATE_STYLE; initIconStyle, getPreviewSize, getInnerRingDrawable and the drawing
     * code all branch on it.
     */
    static int iconStyle = ROTATE_STYLE;
    /**
     * Horizontal offset in pixels for the rotated style, copied into each FolderRingAnimator's
     * xOffset.
     */
    static int drawXOffset;

    /**
     * Sets slot count, background and offset for the current style; any style other than the two
     * known ones leaves the previous static values unchanged apart from previewBg, which goes back
     * to -1.
     */
    private void initIconStyle(Context context) {
        float density = LauncherApplication.getScreenDensity();
        previewBg = -1;
        switch (iconStyle) {
            case MIUI_STYLE:
                NUM_ITEMS_IN_PREVIEW = 9;
                previewBg = R.drawable.folder_icon;
                drawXOffset = 0;
                break;
            case ROTATE_STYLE:
                NUM_ITEMS_IN_PREVIEW = 3;
                // Rounds 4 dp to whole pixels: density 1.5 gives (int)(6 + 0.5) = 6.
                drawXOffset = (int) (4 * density + 0.5);
                break;
            default:
                break;
        }
    }

    /**
     * Icon size plus 2 dp of rounded margin, enlarged by a quarter for the rotated style so the
     * fanned items fit; example at density 1 with a 48 px icon: 48 + 2 = 50, plus 50 / 4 = 12,
     * giving 62.
     */
    public static int getPreviewSize(Context context) {
        float density = LauncherApplication.getScreenDensity();
        int size = context.getResources().getDimensionPixelSize(R.dimen.app_icon_size) + (int) (2 * density + 0.5);
        switch (iconStyle) {
            case ROTATE_STYLE:
                size += size / 4;
                break;
            default:
                break;
        }
        return size;
    }

    public static boolean isMiUiStyle() {
        return iconStyle == MIUI_STYLE;
    }

    /**
     * Leaves the image view's layout-defined source in place unless the style set a positive
     * previewBg.
     */
    private void changePreviewBg(ImageView imageview) {
        if (previewBg > 0){
            imageview.setImageResource(previewBg);
        }
    }

    /**
     * Grid style uses the folder icon drawable and every other style the alternate one; an
     * OutOfMemoryError while loading is swallowed and null is returned.
     */
    public static Drawable getInnerRingDrawable(Resources res) {
        Drawable drawable = null;
        try {
            switch (iconStyle) {
                case MIUI_STYLE:
                    drawable = res.getDrawable(R.drawable.folder_icon);
                    break;
                case ROTATE_STYLE:
                    drawable = res.getDrawable(R.drawable.folder_icon_org);
                    break;
                default:
                    drawable = res.getDrawable(R.drawable.folder_icon_org);
                    break;
            }
        } catch (OutOfMemoryError e) {
        }
        return drawable;
    }

    ImageView getBackGroundImageView() {
        return mPreviewBackground;
    }

    /**
     * Inflates and wires a FolderIcon for folderInfo: label, background, drawer padding, click
     * handling, a bound Folder panel, a ring animator and the info listener. iconCache is not used
     * here.
     */
    static FolderIcon fromXml(int resId, Launcher launcher, ViewGroup group,
            FolderInfo folderInfo, IconCache iconCache) {
        // The parent is passed only for layout parameters; the caller attaches the returned view
        // itself.
        FolderIcon icon = (FolderIcon) LayoutInflater.from(launcher).inflate(resId, group, false);

        final BubbleTextView folderName = (BubbleTextView) icon.findViewById(R.id.folder_icon_name);
        icon.mFolderName = folderName;
        folderName.setText(folderInfo.title);

        ImageView img = (ImageView) icon.findViewById(R.id.preview_background);
        icon.mPreviewBackground = img;
        icon.changePreviewBg(img);

        // Folders with TARGET_DRAWER get the app icon top offset as view padding; the label gets
        // either that same offset or the drawer drawable padding, depending on
        // resetDrawablePadding.
        if (folderInfo.target == ItemInfo.TARGET_DRAWER) {
            Resources res = launcher.getResources();
            int appTopMarginP = res.getDimensionPixelSize(R.dimen.app_icon_top_offset);
            icon.setPadding(0, appTopMarginP, 0, 0);
            if (folderInfo.resetDrawablePadding) {
                folderName.setPadding(0, appTopMarginP, 0, 0);
            } else {
                folderName.setPadding(0, res.getDimensionPixelSize(R.dimen.drawer_fold_icon_drawable_padding), 0, 0);
            }
        }

        // Listeners from any earlier icon are dropped and the folder is marked closed before this
        // icon registers itself further down.
        folderInfo.unbind();
        folderInfo.opened = false;
        icon.setTag(folderInfo);
        icon.setOnClickListener(launcher);
        icon.mInfo = folderInfo;
        icon.mLauncher = launcher;
        // Accessibility text is built from the folder name format resource and the title;
        // onTitleChanged keeps it current.
        icon.setContentDescription(String.format(launcher.getString(R.string.folder_name_format),
                folderInfo.title));

        // The panel is bound to the same info and given this icon, so the two share one
        // FolderInfo.
        final Folder folder = Folder.fromXml(launcher);
        folder.setDragController(launcher.getDragController());
        folder.setFolderIcon(icon);
        folder.bind(folderInfo);
        icon.mFolder = folder;

        // Created after the folder panel is set, since the animator keeps this icon and reads its
        // ring timing.
        icon.mFolderRingAnimator = new FolderRingAnimator(launcher, icon);
        folderInfo.addListener(icon);
        // A theme font color of -1 means the theme supplies none, so the wallpaper-based static
        // color is used instead.
        int fontColor = ThemeFactory.getThemeFactory().getCurrentTheme().getIconFontColor();
        if (fontColor != -1) {
            folderName.setTextColor(fontColor);
        } else {
            folderName.setTextColor(color);
        }
        return icon;
    }

    private static int color = 0;

    /**
     * Marks the shared ring values dirty so the next FolderRingAnimator reloads size, padding and
     * drawable.
     */
    @Override
    protected Parcelable onSaveInstanceState() {
        sStaticValuesDirty = true;
        return super.onSaveInstanceState();
    }

    /**
     * Drawer folders accept only ApplicationInfo items; other folders accept application and
     * shortcut item types. In both cases the folder itself, an open folder and all-app shortcuts
     * are refused.
     */
    private boolean willAcceptItem(ItemInfo item) {
        final int itemType = item.itemType;
        boolean acceptedType;
        if (mInfo.target == ItemInfo.TARGET_DRAWER) {
            if (!(item instanceof ApplicationInfo)) {
                return false;
            }
            acceptedType = true;
        } else {
            acceptedType = itemType == LauncherSettings.Favorites.ITEM_TYPE_APPLICATION
                    || itemType == LauncherSettings.Favorites.ITEM_TYPE_SHORTCUT;
        }
        return acceptedType && item != mInfo && !mInfo.opened && !AdaptConfigs.isAllAppShortCut(item);
    }

    public boolean acceptDrop(Object dragInfo) {
        final ItemInfo item = (ItemInfo) dragInfo;
        return willAcceptItem(item);
    }

    /**
     * Writes the item to the database before adding it to mInfo: drawer items go through
     * AllAppDbHelper, everything else is treated as a ShortcutInfo and gets the next all-app
     * index.
     */
    public void addItem(ItemInfo item) {
        // Computed before mInfo.add, so it is based on the existing contents only.
        int allAppIndex = getAppIndexForShortcut();
        if (item.target == ItemInfo.TARGET_DRAWER) {
            AllAppDbHelper.moveItemInDatabaseForAllApp(mLauncher, (ApplicationInfo) item, mInfo.id, true);
        } else {
            ((ShortcutInfo)item).mAllAppIndex = allAppIndex;
            LauncherModel.addOrMoveItemInDatabase(mLauncher, item, mInfo.id, 0,
                    item.cellX, item.cellY);
        }
        mInfo.add(item);
    }

    /**
     * Removes the item from the folder first; only items not in the drawer are also deleted from
     * the database.
     */
    public void removeItem(ItemInfo item) {
        mInfo.remove(item);
        if (item.target != ItemInfo.TARGET_DRAWER) {
            LauncherModel.deleteItemFromDatabase(mLauncher, item);
        }
    }

    /**
     * Next index after the last shortcut's: if the last item has mAllAppIndex 4 the result is 5.
     * It is 0 for an empty folder or a folder that is not a WorkspaceFolderInfo.
     */
    private int getAppIndexForShortcut() {
        if (mInfo instanceof WorkspaceFolderInfo) {
            ArrayList<ShortcutInfo> folderContents = ((WorkspaceFolderInfo)mInfo).contents;
            int tempSize = folderContents.size();
            return tempSize > 0 ? folderContents.get(tempSize - 1).mAllAppIndex + 1 : 0;
        } else {
            return 0;
        }
    }

    /**
     * The ring appears only for items willAcceptItem allows; others are ignored silently.
     */
    public void onDragEnter(Object dragInfo) {
        ItemInfo itemInfo = (ItemInfo) dragInfo;
        if (!willAcceptItem(itemInfo)) return;
        showFolderRingAnim(itemInfo);
    }

    /**
     * The icon's grandparent is the cell layout that draws the ring: a PagedViewCellLayout for
     * drawer folders, a CellLayout otherwise. The ring's cell comes from this icon's layout
     * params.
     */
    private void showFolderRingAnim(ItemInfo itemInfo) {
        if (mInfo.target == ItemInfo.TARGET_DRAWER) {
            PagedViewCellLayout.LayoutParams lp = (PagedViewCellLayout.LayoutParams) getLayoutParams();
            PagedViewCellLayout layout = (PagedViewCellLayout) getParent().getParent();
            mFolderRingAnimator.setCell(lp.cellX, lp.cellY);
            mFolderRingAnimator.setCellLayout(layout);
            mFolderRingAnimator.animateToAcceptState();
            layout.showFolderAccept(mFolderRingAnimator);
        } else {
            // A workspace icon without CellLayout params gets no ring at all.
            if (!(getLayoutParams() instanceof CellLayout.LayoutParams)) return;
            CellLayout.LayoutParams lp = (CellLayout.LayoutParams) getLayoutParams();
            CellLayout layout = (CellLayout) getParent().getParent();
            mFolderRingAnimator.setCell(lp.cellX, lp.cellY);
            mFolderRingAnimator.setCellLayout(layout);
            mFolderRingAnimator.animateToAcceptState();
            layout.showFolderAccept(mFolderRingAnimator);
        }
    }

    /**
     * Plays one grow-then-bounce pulse at 130 ms per phase; it is skipped for a detached icon or
     * an empty folder.
     */
    public void startFolderCloseEndAnim() {
        if (getParent() == null) return;
        if (mInfo.size() == 0) return;// 如果文件夹为空，就不执行这个动画

        animByHand = true;
        ringTime = 130;
        // Passes the folder's own info; showFolderRingAnim uses only this icon's position, not the
        // item.
        showFolderRingAnim(mInfo);
    }

    public void onDragOver(Object dragInfo) {
    }

    /**
     * Turns two shortcuts into a folder preview. The destination icon slides into slot 0 over 350
     * ms and is added at that point; the source goes in via onDrop at index 1, or index 0 when
     * both launch the same component.
     */
    public void performCreateAnimation(final ShortcutInfo destInfo, final View destView,
            final ShortcutInfo srcInfo, final View srcView, Rect dstRect,
                                       float scaleRelativeToDragLayer, Runnable postAnimationRunnable) {
        // Index 1 of the compound drawables is the top drawable, which holds the icon.
        Drawable animateDrawable = ((TextView) destView).getCompoundDrawables()[1];
        computePreviewDrawingParams(animateDrawable.getIntrinsicWidth(), destView.getMeasuredWidth());

        // Example for a folder that starts empty: the destination is added at 350 ms and the
        // source's delayed add runs at 400 ms with size 1. Index 1 then matches the size and adds
        // it, while index 0 does not, so a duplicate is deleted from the database instead.
        final boolean animStyleReorder = sameItem(srcInfo, destInfo);
        onDrop(srcInfo, srcView, dstRect, scaleRelativeToDragLayer,
                animStyleReorder ? 0 : 1, postAnimationRunnable);
        animateFirstItem(animateDrawable, INITIAL_ITEM_ANIMATION_DURATION);
        postDelayed(new Runnable() {
            public void run() {
                addItem(destInfo);
            }
        }, INITIAL_ITEM_ANIMATION_DURATION);
    }

    /**
     * Drawer variant: no duplicate check, so the source always targets index 1.
     */
    public void performCreateAnimation(final DrawerItemInfo destInfo, final View destView,
            final DrawerItemInfo srcInfo, final View srcView, Rect dstRect,
                                       float scaleRelativeToDragLayer, Runnable postAnimationRunnable) {
        Drawable animateDrawable = ((TextView) destView).getCompoundDrawables()[1];
        computePreviewDrawingParams(animateDrawable.getIntrinsicWidth(), destView.getMeasuredWidth());

        onDrop(srcInfo, srcView, dstRect, scaleRelativeToDragLayer, 1, postAnimationRunnable);
        animateFirstItem(animateDrawable, INITIAL_ITEM_ANIMATION_DURATION);
        postDelayed(new Runnable() {
            public void run() {
                addItem(destInfo);
            }
        }, INITIAL_ITEM_ANIMATION_DURATION);
    }

    public void onDragExit(Object dragInfo) {
        startFolderRingBackAnim();
    }

    /**
     * Shrinks the ring back; used both on drag exit and as the second half of a hand-started
     * pulse.
     */
    final void startFolderRingBackAnim() {
        mFolderRingAnimator.animateToNaturalState();
    }

    /**
     * Moves a dropped item into the folder, animating animateView into the preview slot for index
     * when a view is given. The item is added through addItem(item, index) after
     * DROP_IN_ANIMATION_DURATION, or at once when there is no view.
     */
    private void onDrop(final ItemInfo item, View animateView, Rect finalRect,
            float scaleRelativeToDragLayer, final int index, final Runnable postAnimationRunnable) {
        // Folder contents hold no cell position of their own, so both coordinates are cleared to
        // -1.
        item.cellX = -1;
        item.cellY = -1;

        // Without a view nothing is animated: the item is added and the runnable runs immediately.
        if (animateView == null) {
            addItem(item, index);
            if (postAnimationRunnable != null){
                postAnimationRunnable.run();
            }
            mAnimating = false;//这个标志是为了延时加入容器而设置的,如果同操作没有animateView就没有延时加入fodler的操作,所以也不应该通知fodler有动画要执行了
            return;
        }

        DragLayer dragLayer = mLauncher.getDragLayer();
        Rect from = new Rect();
        dragLayer.getViewRectRelativeToSelf(animateView, from);
        Rect to = finalRect;
        // With no target rect given, the icon's own rect in drag-layer coordinates is measured,
        // after putting the page into its final transition state so the measured position matches
        // where the icon ends up.
        if (to == null) {
            to = new Rect();
            Workspace workspace = mLauncher.getWorkspace();
            // Set cellLayout and this to it's final state to compute final animation locations
            if (!mLauncher.isAllAppsVisible()) {
                if (getParent().getParent() instanceof CellLayout) {
                    workspace.setFinalTransitionTransform((CellLayout) getParent().getParent());
                }
            }
            float scaleX = ViewHelper.getScaleX(this);
            float scaleY = ViewHelper.getScaleY(this);
            // Scale is forced to 1 while measuring so the rect and scale factor are not affected
            // by a running press or drop effect; the previous values are restored right after.
            ViewHelper.setScaleX(this, 1.0f);
            ViewHelper.setScaleY(this, 1.0f);
            scaleRelativeToDragLayer = dragLayer.getDescendantRectRelativeToSelf(this, to);
            // Finished computing final animation locations, restore current state
            ViewHelper.setScaleX(this, scaleX);
            ViewHelper.setScaleY(this, scaleY);
            if (!mLauncher.isAllAppsVisible()) {
                if (getParent().getParent() instanceof CellLayout) {
                    workspace.resetTransitionTransform((CellLayout) getParent().getParent());
                }
            }
        }

        dropping = true;

        // The grandparent's vertical translation is added to the slot center below, so the drop
        // lands where the page is drawn, not where it is laid out.
        View parentItem = (View) getParent().getParent();
        float transY;
        transY = ViewHelper.getTranslationY(parentItem);
        final int[] loc = new int[2];

        // Fills loc with the slot center in icon coordinates and returns the slot's scale, which
        // the animated view shrinks to.
        float folderScale = getLocalCenterForIndex(index, loc);

        // We want the viewSize of the animated view, not the drawable, as it may have been scaled
        // down to match the FolderIcon's size.
        loc[0] = Math.round(loc[0] * scaleRelativeToDragLayer);
        // Example: slot center (40, 20), scale 1 and a page translated by 10 px give loc (40, 30);
        // the target rect is then shifted so the view's center lands there.
        loc[1] = (int) (Math.round(loc[1] * scaleRelativeToDragLayer) + transY);

        to.offset(loc[0] - animateView.getMeasuredWidth() / 2,
                loc[1] - animateView.getMeasuredHeight() / 2);

        // Items that land in a visible slot fade to half alpha; items past the preview fade out
        // completely.
        float finalAlpha = index < NUM_ITEMS_IN_PREVIEW ? 0.5f : 0f;

        float finalScale = folderScale * scaleRelativeToDragLayer;
        dragLayer.animateView(animateView, from, to, finalAlpha,
                finalScale,
                DROP_IN_ANIMATION_DURATION,
                new DecelerateInterpolator(2), new AccelerateInterpolator(2),
                postAnimationRunnable, false);
        // The item is added only when the animation finishes, together with clearing the drop
        // flags.
        postDelayed(new Runnable() {
            @Override
            public void run() {
                addItem(item, index);
                dropping = false;
                mAnimating = false;
            }
        }, DROP_IN_ANIMATION_DURATION);
    }

    /**
     * Adds only when index equals the current size, meaning the item goes at the end. Any other
     * index comes from itemIndexInFolder finding the same component already inside, and then a
     * saved item is deleted from the database instead of being added.
     */
    private void addItem(ItemInfo item, int index) {
        if (index == mInfo.size()) {
            addItem(item);
        } else {
            if (item.id != ItemInfo.NO_ID) {
                LauncherModel.deleteItemFromDatabase(mLauncher, item);
            }
        }
    }

    /**
     * Folders dropped on a folder are ignored; any other drag info that is not an ApplicationInfo
     * is cast to ShortcutInfo.
     */
    public void onDrop(DropTarget.DragObject d) {
        final ItemInfo item;
        if (d.dragInfo instanceof ApplicationInfo) {
            item = (ApplicationInfo) d.dragInfo;
        } else if (d.dragInfo instanceof FolderInfo) {
            return;
        } else {
            item = (ShortcutInfo) d.dragInfo;
        }
        mFolder.notifyDrop();
        boolean sameFolder = mLauncher.getWorkspace().getOpenFolder() == mFolder;

        boolean noAnimate = false;
        // The drop is not animated for drawer folders receiving an all-apps-to-workspace drag or a
        // drag flagged noDropAnim, for a drop into the folder that is already open, and on
        // versions not later than Honeycomb.
        noAnimate |= mInfo.target == ItemInfo.TARGET_DRAWER && (d.fromAllAppToWorkspace || d.noDropAnim);
        noAnimate |= sameFolder;
        noAnimate |= !VersionManager.isLaterThanHoneyComb();

        // True only when the drag has noDropAnim set and the target is the open folder; every
        // other combination gives false.
        item.delayVisibleItem = !d.noDropAnim || (!sameFolder) ? false : true;

        // The folder's size for a new item, or the index of an existing entry with the same
        // component.
        int index = itemIndexInFolder(item);

        onDrop(item, noAnimate ? null : d.dragView, null, 1.0f, index, d.postAnimationRunnable);
    }

    /**
     * Returns the position of the first existing shortcut that launches the same component as
     * item, or mInfo.size() when none does. Only applies to ShortcutInfo items in a
     * WorkspaceFolderInfo that have a component.
     */
    private int itemIndexInFolder(ItemInfo item) {
        int index;
        if (item instanceof ShortcutInfo) {
            if (mInfo instanceof WorkspaceFolderInfo) {
                ArrayList<ShortcutInfo> contents = ((WorkspaceFolderInfo)mInfo).contents;
                ShortcutInfo addItem = (ShortcutInfo) item;
                if (addItem.intent != null && addItem.intent.getComponent() != null) {
                    String className = addItem.intent.getComponent().getClassName();
                    // Items of the recommend-download activity are never matched, so each one
                    // counts as new.
                    if (!className.equals(RecommendDownloadActivity.class.getName())) {
                        for (index = 0; index < contents.size(); index++) {
                            final ShortcutInfo shortcutInfo = contents.get(index);
                            if (shortcutInfo.intent != null
                                    && addItem.intent.getComponent().equals(shortcutInfo.intent.getComponent())) {
                                return index;
                            }
                        }
                    }
                }
            }
        }

        index = mInfo.size();
        return index;
    }

    /**
     * True only when both shortcuts launch the same component; the recommend-download activity,
     * missing intents and non-shortcut sources give false. When srcItem is a ShortcutInfo, desItem
     * must be one too.
     */
    private boolean sameItem(ItemInfo srcItem, ItemInfo desItem) {
        if (srcItem instanceof ShortcutInfo){
            ShortcutInfo srcShortCutInfo = (ShortcutInfo)srcItem;
            ShortcutInfo desShortCutInfo = (ShortcutInfo)desItem;
            if (srcShortCutInfo.intent != null &&
                    srcShortCutInfo.intent.getComponent() != null && desShortCutInfo.intent != null) {
                String srcName = srcShortCutInfo.intent.getComponent().getClassName();
                String target = RecommendDownloadActivity.class.getName();
                if (!srcName.equals(target)) {
                    return srcShortCutInfo.intent.getComponent().equals(desShortCutInfo.intent.getComponent());
                }
            }
        }
        return false;
    }

    /**
     * No nested target: drops are handled by this icon directly.
     */
    public DropTarget getDropTargetDelegate(DropTarget.DragObject d) {
        return null;
    }

    /**
     * Recomputes only when the drawable size or the total width changes; the result is stored in
     * fields shared with computePreviewItemDrawingParams and getScaledItemsWidth.
     */
    private void computePreviewDrawingParams(int drawableSize, int totalSize) {
        if (mIntrinsicIconSize != drawableSize || mTotalWidth != totalSize) {
            mIntrinsicIconSize = drawableSize;
            mTotalWidth = totalSize;

            final int previewSize = FolderRingAnimator.sPreviewSize;
            final int previewPadding = FolderRingAnimator.sPreviewPadding;

            // Preview size minus padding on both sides, used by animateFirstItem to center the
            // incoming icon.
            mAvailableSpaceInPreview = (previewSize - 2 * previewPadding);

            if (iconStyle == MIUI_STYLE) {
                mPreviewOffsetX = previewPadding;
                mPreviewOffsetY = previewPadding;
                // three scaled cells and four gaps fill the icon inside the preview padding
                float ratio = 0.5f;
                // Example with a 100 px icon and 4 px padding: totalScale = 92 / 350 ≈ 0.263,
                // scaledWidth ≈ 26.3 and padding ≈ 3.29, so 3 * 26.3 + 4 * 3.29 = 92.
                totalScale = (mIntrinsicIconSize - 2 * mPreviewOffsetX) / (mIntrinsicIconSize * (3+ratio));
                scaledWidth = mIntrinsicIconSize * totalScale;
                padding = scaledWidth * ratio / 4;
            } else if (iconStyle == ROTATE_STYLE) {
                // The rotated style uses a fixed 85% scale, so a 100 px icon becomes 85 px; the
                // preview offsets are not set in this branch.
                totalScale = 0.85f;
                scaledWidth = mIntrinsicIconSize * totalScale;
            }
        }
    }

    /**
     * For the grid style this is the width spanned by the three cells and four gaps, such as 92 px
     * in the example above.
     */
    public float getScaledItemsWidth() {
        return mIntrinsicIconSize - 2 * mPreviewOffsetX;
    }

    /**
     * Uses the icon's own measured width as the total width.
     */
    private void computePreviewDrawingParams(Drawable d) {
        computePreviewDrawingParams(d.getIntrinsicWidth(), getMeasuredWidth());
    }

    private int mAvailableSpaceInPreview;
    int mPreviewOffsetX;
    int mPreviewOffsetY;

    // This is used to compute the visual center of the dragView.
    private float getLocalCenterForIndex(int index, int[] center) {
        // Indexes past the preview are clamped to the last slot count, so in the rotated style
        // they use the right-hand slot's position.
        mParams = computePreviewItemDrawingParams(Math.min(NUM_ITEMS_IN_PREVIEW, index), mParams);

        // Slot positions are relative to the preview offset, which is added here to get icon
        // coordinates.
        mParams.transX += mPreviewOffsetX;
        mParams.transY += mPreviewOffsetY;
        float offsetX = mParams.transX + (mParams.scale * mIntrinsicIconSize) / 2;
        float offsetY = mParams.transY + (mParams.scale * mIntrinsicIconSize) / 2;

        center[0] = Math.round(offsetX);
        center[1] = Math.round(offsetY);
        return mParams.scale;
    }

    /**
     * Places one slot. Grid style: row and column from the index, plus a gap before each cell.
     * Rotated style: slot 0 lower left tilted -6°, slot 1 top center, and any higher index right
     * side tilted 8° and scaled 0.1 smaller. Pivots are the icon center and params is reused when
     * given.
     */
    private PreviewItemDrawingParams computePreviewItemDrawingParams(int index, PreviewItemDrawingParams params) {
        float transX = 0;
        float transY = 0;
        float scale = totalScale;
        int rotate = 0;
        int overlayAlpha = 0;

        float densityScale = LauncherApplication.getScreenDensity();
        float centerX = 0;
        float centerY = 0;
        if (iconStyle == MIUI_STYLE) {
            // Example: index 5 gives cell (2, 1), so transX = 2 * scaledWidth + 3 * padding and
            // transY = 1 * scaledWidth + 2 * padding.
            int cellX = index % CELL_COUNT_X;
            int cellY = index / CELL_COUNT_X;
            transX = cellX * scaledWidth + (cellX + 1) * padding;
            transY = cellY * scaledWidth + (cellY + 1) * padding;
        } else {
            centerX = mIntrinsicIconSize / 2;
            centerY = mIntrinsicIconSize / 2;
            if (index == 0) {
                transX = 0;
                // Slot 0 sits at the bottom: with a 100 px icon and scale 0.85 it starts 15 px
                // down.
                transY = mIntrinsicIconSize - scaledWidth;
                rotate = -6;
            } else if (index == 1) {
                // Slot 1 is nudged 3 dp right of center, or 3 dp left and tilted 3° in the hotseat
                // container.
                float startOffset = 3 * densityScale;
                if (mInfo.container == LauncherSettings.Favorites.CONTAINER_HOTSEAT) {
                    startOffset = -startOffset;
                    rotate = 3;
                }
                transX = (mIntrinsicIconSize - scaledWidth) / 2 + startOffset;
                transY = 0;
            } else {
                // The right slot overhangs by 11 dp, halved in the hotseat; with a 100 px icon at
                // density 1 that puts it at transX 26 and transY 9.5.
                float right =  11 * densityScale;
                if (mInfo.container == LauncherSettings.Favorites.CONTAINER_HOTSEAT) {
                    right = right / 2;
                }
                transX = mIntrinsicIconSize - scaledWidth + right;
                transY = (mIntrinsicIconSize - scaledWidth) / 2 + 2 * densityScale;
                rotate = 8;
                scale = totalScale - 0.1f;
            }
        }
        // A null params asks for a fresh object, as animateFirstItem does to keep its target apart
        // from the reused mParams.
        if (params == null) {
            params = new PreviewItemDrawingParams(transX, transY, scale);
            params.rotate = rotate;
            params.centerX = centerX;
            params.centerY = centerY;
            params.overlayAlpha = overlayAlpha;
        } else {
        params.transX = transX;
        params.transY = transY;
        params.scale = scale;
            params.rotate = rotate;
            params.centerX = centerX;
            params.centerY = centerY;
        params.overlayAlpha = overlayAlpha;
        }
        return params;
    }

    /**
     * Per-slot drawing data: translation, scale, rotation with its pivot, darkening alpha and the
     * drawable to draw.
     */
    class PreviewItemDrawingParams {
        PreviewItemDrawingParams(float transX, float transY, float scale) {
            this.transX = transX;
            this.transY = transY;
            this.scale = scale;
        }

        @Override
        public String toString() {
            String s = "scale=" + scale + " rotate=" + rotate + " centerXY=" + centerX + "|" + centerY + " transXY=" + transX + "|" + transY;
            return s;
        }

        float transX;
        float transY;
        float scale;
        float centerX;
        float centerY;
        Drawable drawable;
        int overlayAlpha;
        int rotate;
    }

    /**
     * Draws one slot: translate, scale, then rotate about the pivot, and paint the drawable at its
     * intrinsic icon size inside that transform.
     */
    private void drawPreviewItem(Canvas canvas, PreviewItemDrawingParams params) {
        canvas.setDrawFilter(new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG));

        // save and restore keep each slot's transform from leaking into the next slot or the rest
        // of the view.
        canvas.save();
        canvas.translate(params.transX, params.transY);
        canvas.scale(params.scale, params.scale);
        if (params.rotate != 0) {
            canvas.rotate(params.rotate, params.centerX, params.centerY);
        }

        Drawable d = params.drawable;
        if (d != null) {
            // Bounds are the full intrinsic icon size; the canvas scale, not the bounds, shrinks
            // it to the slot.
            d.setBounds(0, 0, mIntrinsicIconSize, mIntrinsicIconSize);
            d.setFilterBitmap(true);
            // Tints the drawable with black at overlayAlpha; the filter and bitmap filtering are
            // cleared afterwards because the drawables belong to the folder's item views and
            // shared empty icons.
            d.setColorFilter(Color.argb(params.overlayAlpha, 0, 0, 0), PorterDuff.Mode.SRC_ATOP);
            // FastBitmapDrawable gets its own draw call after Honeycomb outside the grid style;
            // every other case uses the plain draw.
            if (d instanceof FastBitmapDrawable && VersionManager.isLaterThanHoneyComb()
                    && !FolderIcon.isMiUiStyle()) {
                ((FastBitmapDrawable) d).draw(canvas, false);
            } else {
                d.draw(canvas);
            }
            d.clearColorFilter();
            d.setFilterBitmap(false);
        }
        canvas.restore();
        canvas.setDrawFilter(new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG));
    }

    /**
     * Draws the child views, then the preview on top. The grid style skips the preview while the
     * folder is open or animating its state.
     */
    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        if (mFolder == null) return;
        if (isMiUiStyle() && (mFolder.stateAnimating || mInfo.opened)) return;
        ArrayList<View> items = mFolder.getItemsInReadingOrder(false);
        Drawable d = null;


        // While an item animates in, the parameters are sized from the animated drawable and
        // nothing else is drawn.
        if (mAnimating) {
            computePreviewDrawingParams(mAnimParams.drawable);
        } else {
            if (items.size() == 0) {
                d = emptyIcon;
            } else {
                TextView v = (TextView) items.get(0);
                d = v.getCompoundDrawables()[1];
                computePreviewDrawingParams(d);
            }
        }

        canvas.save();
        canvas.translate(mPreviewBackground.getLeft() + mPreviewOffsetX,
                mPreviewBackground.getTop() + mPreviewOffsetY);
        // The grid draws only as many slots as there are items, up to 9; the rotated style draws
        // all its slots and fills empty ones.
        int nItemsInPreview = Math.min(items.size(), NUM_ITEMS_IN_PREVIEW);
        if (!isMiUiStyle()) {
            nItemsInPreview = NUM_ITEMS_IN_PREVIEW;
        }
        if (!mAnimating) {
            // Slots are drawn from last to first, so slot 0 ends up on top of the stack.
            for (int i = nItemsInPreview - 1; i >= 0; i--) {
                if (i < items.size()) {
                    TextView v = (TextView) items.get(i);
                    d = v.getCompoundDrawables()[1];
                } else {
                    // An empty slot 1 shows the empty folder icon and other empty slots the
                    // transparent variant.
                    if (i == 1) {
                        d = emptyIcon;
                    } else {
                        d = emptyIconTrans;
                    }
                }
                mParams = computePreviewItemDrawingParams(i, mParams);
                mParams.drawable = d;
                drawPreviewItem(canvas, mParams);
            }
        } else {
            drawPreviewItem(canvas, mAnimParams);
        }
        canvas.restore();
    }

    /**
     * Builds and shows at most one dialog at a time; confirming breaks the folder up through the
     * apps customize content.
     */
    private void showBreakFolderDialog() {
        if (breakDialog == null) {
            breakDialog = new CustomAlertDialog.Builder(mLauncher)
                    .setTitle(R.string.break_folder)
                    .setMessage(R.string.break_folder_tip)
                    .setPositiveButton(R.string.rename_action, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            mLauncher.getAppsCustomizeContent().breakUpFolder(mInfo);
                        }
                    })
                    .setNegativeButton(R.string.cancel_action, null)
                    .show();

            // Clearing the field on dismiss lets the next call build a new dialog.
            breakDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

                @Override
                public void onDismiss(DialogInterface dialog) {
                    breakDialog = null;
                }
            });
        }
    }

    /**
     * Slides drawable d from the center of the preview's free space at full size to slot 0's
     * position and scale over the given duration. mAnimating is set while it runs so dispatchDraw
     * shows only this item.
     */
    private void animateFirstItem(final Drawable d, int duration) {
        computePreviewDrawingParams(d);
        final PreviewItemDrawingParams finalParams = computePreviewItemDrawingParams(0, null);

        // Example: 62 px preview with 4 px padding leaves 54 px; a 48 px icon starts at (54 - 48)
        // / 2 = 3 px.
        final float transX0 = (mAvailableSpaceInPreview - d.getIntrinsicWidth()) / 2;
        final float transX = finalParams.transX;
        final float transY0 = (mAvailableSpaceInPreview - d.getIntrinsicHeight()) / 2;
        final float transY = finalParams.transY;

        mAnimParams.drawable = d;

        MyValueAnimator va = MyValueAnimator.ofFloat(0f, 1f);
        va.addUpdateListener(new MyValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(MyValueAnimator animation) {
                float r = (Float) animation.getAnimatedValue();
                mAnimParams.transX = transX0 + r * (transX - transX0);
                mAnimParams.transY = transY0 + r * (transY - transY0);
                // Scale runs from 1 to the slot's scale, e.g. 1 to 0.85 in the rotated style.
                mAnimParams.scale = 1 + r * (finalParams.scale - 1);
                invalidate();
            }
        });
        va.addListener(new MyAnimatorListenerAdapter() {
            public void onAnimationStart(MyAnimator animation) {
                mAnimating = true;
            }

            public void onAnimationEnd(MyAnimator animation) {
                mAnimating = false;
            }
        });
        va.setDuration(duration);
        va.start();
    }

    /**
     * Hiding uses INVISIBLE, so the label keeps its space and the icon does not move.
     */
    public void setTextVisible(boolean visible) {
        if (visible) {
            mFolderName.setVisibility(View.VISIBLE);
        } else {
            mFolderName.setVisibility(View.INVISIBLE);
        }
    }

    public boolean getTextVisible() {
        return mFolderName.getVisibility() == View.VISIBLE;
    }

    /**
     * Each folder change redraws the preview and remeasures the view.
     */
    @Override
    public void onItemsChanged() {
        invalidate();
        requestLayout();
    }

    /**
     * In the hotseat the parent caches a bitmap of this icon; dropping it makes the next draw show
     * the new contents.
     */
    @Override
    public void onAdd(ItemInfo item) {
        if (getParent() instanceof HotseatCellLayoutChildren) {
            HotseatCellLayoutChildren childrenLayout = (HotseatCellLayoutChildren) getParent();
            childrenLayout.removeOldBitmap(this);
        }
        invalidate();
        requestLayout();
    }

    @Override
    public void onRemove(ItemInfo item) {
        if (getParent() instanceof HotseatCellLayoutChildren) {
            HotseatCellLayoutChildren childrenLayout = (HotseatCellLayoutChildren) getParent();
            childrenLayout.removeOldBitmap(this);
        }
        invalidate();
        requestLayout();
    }

    /**
     * Label and accessibility description follow the new title.
     */
    @Override
    public void onTitleChanged(CharSequence title) {
        mFolderName.setText(title.toString());
        setContentDescription(String.format(mContext.getString(R.string.folder_name_format), title));
    }

    public void updateIconTextColor(int textColor) {
        mFolderName.updateTextColor(textColor);
    }

    /**
     * Refreshes every shortcut's icon in a workspace folder (custom icons through their own theme
     * change, others from the icon cache), then themes the folder panel's children. The UI update
     * runs only when a callback is given.
     */
    @Override
    public void applyTheme(IThemeCallBack callback, ThemeApplyResource themeApplyResource) {
        if (mInfo instanceof WorkspaceFolderInfo) {
            ArrayList<ShortcutInfo> contents = ((WorkspaceFolderInfo) mInfo).contents;
            for (ShortcutInfo appInfo : contents) {
                if (appInfo.customIcon) {
                    appInfo.changeThemeForCustomeIcon(this.getContext(), themeApplyResource.iconCache);
                } else {
                    appInfo.setIcon(themeApplyResource.iconCache.getIcon(appInfo.intent));
                }
            }
        }
        CellLayout parent = mFolder.mContent;
        parent.getChildrenLayout().applyTheme(callback, themeApplyResource);
        if (callback != null) {
            callback.updateUI(new Runnable() {
                @Override
                public void run() {
                    ((FolderExtend) mFolder).updateIconWithTheme();
                    // Runs through the callback's updateUI after the panel icons are updated, then
                    // resets the label color and redraws.
                    int fontColor = ThemeFactory.getThemeFactory().getCurrentTheme().getIconFontColor();
                    // −1 from the theme means no theme color: the wallpaper-based color, as at
                    // creation.
                    if (fontColor != -1) {
                        mFolderName.setTextColor(fontColor);
                    } else {
                        mFolderName.setTextColor(color);
                    }
                    invalidate();
                    requestLayout();
                }
            });
        }
    }

}
