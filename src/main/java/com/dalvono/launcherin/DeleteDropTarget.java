/*
 * Lets the user drag a launcher item onto an uninstall target. On drag start it decides whether
 * the item is a removable, non-system application, then shows itself and registers with the drag
 * controller. While an item hovers, the trash icon cross-fades and the label turns red. On drop, a
 * system app has its uninstall activity started at once, while a removable app's drag view first
 * shrinks into the icon. The mIsSystemApp flag set in onDragStart drives acceptDrop, onDragEnter,
 * onDrop and the animation path, so onDragStart must run first for each drag.
 */
package com.dalvono.launcherin;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.BounceInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.widget.Toast;

import com.dalvono.cma.Constant;
import com.dalvono.cma.DownloadApkUtils;
import com.dalvono.cma.adapt.AdaptConfigs;
import com.nineoldandroids.animation.ObjectAnimator;
import com.nineoldandroids.animation.PropertyValuesHolder;

/**
 * Drop target that uninstalls the dragged application.
 */
public class DeleteDropTarget extends LayoutDropTarget {

    private ColorStateList mOriginalTextColor;
    /**
     * Two-layer cross-fade: startTransition moves from the normal icon to the active one and
     * resetTransition returns to normal.
     */
    private TransitionDrawable mCurrentDrawable;

    /**
     * Default red, replaced in onFinishInflate by the resource tint.
     */
    private int mHoverColor = 0xFFFF0000;

    /**
     * Reset to true at the start of each drag of an ApplicationInfo or ShortcutInfo that is not an
     * all-app shortcut, and cleared only when the item proves removable; otherwise it keeps the
     * value from the previous drag.
     */
    private boolean mIsSystemApp;


    public DeleteDropTarget(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public DeleteDropTarget(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Saved so hover, exit and drop handlers can restore the label after tinting it red.
        mOriginalTextColor = mText.getTextColors();

        final Resources r = getResources();
        mHoverColor = r.getColor(R.color.delete_target_hover_tint);
        // SRC_ATOP paints the hover color only over the opaque pixels of whatever mHoverPaint
        // draws.
        mHoverPaint.setColorFilter(new PorterDuffColorFilter(
                mHoverColor, PorterDuff.Mode.SRC_ATOP));

        Drawable[] drawables = new Drawable[2];
        drawables[0] = r.getDrawable(R.drawable.ic_launcher_clear_normal_holo);
        drawables[1] = r.getDrawable(R.drawable.ic_launcher_clear_active_holo);
        mCurrentDrawable = new TransitionDrawable(drawables);
        // Cross-fading makes the normal icon fade out as the active one fades in, instead of the
        // active icon being drawn over it.
        mCurrentDrawable.setCrossFadeEnabled(true);
        dropIcon.setImageDrawable(mCurrentDrawable);

        mText.setText(R.string.delete_target_uninstall_label);

        // The disable icon starts at 1.9 times its size and bounces down to normal over 700 ms.
        PropertyValuesHolder scaleXBouncesStartAnim = PropertyValuesHolder
                .ofFloat("scaleX", 1.9f, 1.0f);
        PropertyValuesHolder scaleYBouncesStartAnim = PropertyValuesHolder
                .ofFloat("scaleY", 1.9f, 1.0f);
        disableIconAnim = ObjectAnimator.ofPropertyValuesHolder(disableIcon,
                scaleXBouncesStartAnim, scaleYBouncesStartAnim);
        disableIconAnim.setDuration(700);
        disableIconAnim.setInterpolator(new BounceInterpolator());
    }

    private ObjectAnimator disableIconAnim;
    /**
     * Workspace cell hidden after a non-animated drop; held until showInvisibleView makes it
     * visible again and drops the reference.
     */
    private View invisibleView;

    /**
     * Shows the "cannot uninstall" icon with a bounce when a system app is dragged.
     */
    public void startDiableIconAnim() {
        // Returns when the target is hidden, which means onDragStart did not show it for this
        // drag.
        if (getVisibility() != VISIBLE) return;
        if (mIsSystemApp) {
            disableIcon.setVisibility(View.VISIBLE);
            disableIconAnim.start();
        }
    }

    /**
     * Stops the bounce if it is running; disableIcon's visibility is left as it is.
     */
    public void cancelDiableIconAnim() {
        if (disableIconAnim.isRunning()) {
            disableIconAnim.cancel();
        }
    }

    @Override
    public boolean acceptDrop(DragObject d) {
        // system app, and it's in folder
        if (!mLauncher.isAllAppsVisible() && d.dragSource instanceof Folder && mIsSystemApp) {
            Toast.makeText(mContext, R.string.uninstall_system_app_text, Toast.LENGTH_SHORT).show();
            return false;
        }
        return true;
    }

    @Override
    public void onDragStart(DragSource source, Object info, int dragAction) {
        if (!AdaptConfigs.isAllAppShortCut(info) &&
                (info instanceof ApplicationInfo || info instanceof ShortcutInfo)) {
            // Starts as a system app; only a confirmed removable app clears the flag.
            mIsSystemApp = true;
            if (info instanceof ShortcutInfo) {
                ShortcutInfo shortCutInfo = (ShortcutInfo) info;
                // Non-null only for launcher-category intents with an explicit component.
                ComponentName c = isApplication(shortCutInfo);
                if (c != null) {
                    // is application
                    try {
                        // If this throws NameNotFoundException, the target stays hidden and the
                        // flag stays true.
                        android.content.pm.ApplicationInfo appinfo = getContext().getPackageManager().getApplicationInfo(
                                c.getPackageName(), 0);
                        // Removable only when the package lacks FLAG_SYSTEM and is not
                        // Constant.PACKAGE_CLAUNCHER; for example, a user-installed app gives
                        // flags & FLAG_SYSTEM == 0, so the flag becomes false.
                        if ((appinfo.flags & android.content.pm.ApplicationInfo.FLAG_SYSTEM) == 0 &&
                                !Constant.PACKAGE_CLAUNCHER.equals(c.getPackageName())) {
                            mIsSystemApp = false;
                        } else {
                            mIsSystemApp = true;
                        }
                        // Shown even for system apps, so the disable icon can bounce over the
                        // target.
                        showUninstall();
                    } catch (PackageManager.NameNotFoundException e) {
                    }
                }
            } else if (isAllAppsApplication(source, info)) {
                ApplicationInfo appInfo = (ApplicationInfo) info;
                // bit 0 of the launcher's app flags marks a user-installed app
                if ((appInfo.flags & ApplicationInfo.DOWNLOADED_FLAG) != 0) {
                    mIsSystemApp = false;
                } else {
                    mIsSystemApp = true;
                }
                showUninstall();
            }
            // Hides a disable icon left visible by an earlier drag of a system app.
            if (!mIsSystemApp) {
                disableIcon.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Restores the normal icon, original color and no shadow, then shows and registers the target;
     * mActive lets onDragEnd(true) undo the registration.
     */
    private void showUninstall() {
        mCurrentDrawable.resetTransition();
        mText.setTextColor(mOriginalTextColor);
        mText.setShadowLayer(0, 0, 0, 0);
        setVisibility(VISIBLE);
        mLauncher.getDragController().addDropTarget(this);
        mActive = true;
    }

    /**
     * Returns null when the intent is missing, lacks CATEGORY_LAUNCHER or a component, or names
     * the Constant.PACKAGE_CLAUNCHER_USER_FEEDBACK class.
     */
    private ComponentName isApplication(ShortcutInfo info) {
        if (info.intent != null) {
            if (info.intent.getCategories() != null
                    && info.intent.getCategories().contains(
                    Intent.CATEGORY_LAUNCHER)) {
                ComponentName component = info.intent.getComponent();
                if (component != null) {
                    if (!Constant.PACKAGE_CLAUNCHER_USER_FEEDBACK.equals(component
                            .getClassName())) {
                        return component;
                    }
                }
            }
        }
        return null;
    }

    /**
     * Only items from the all-apps view or a folder qualify; an ApplicationInfo dragged from
     * elsewhere leaves the target hidden.
     */
    private boolean isAllAppsApplication(DragSource source, Object info) {
        return (source instanceof AppsCustomizePagedView || source instanceof Folder)
                && info instanceof ApplicationInfo;
    }

    @Override
    public void onDragEnd() {
        super.onDragEnd();
        // Passes false, so a plain drag end keeps the target shown and registered; only a caller
        // passing true hides it.
        onDragEnd(false);
    }

    public void onDragEnd(boolean need) {
        // mActive prevents removing a target that was never added.
        if (mActive && need) {
            mLauncher.getDragController().removeDropTarget(this);
            disableIcon.setVisibility(View.GONE);
            this.setVisibility(View.GONE);
            mActive = false;
        }
    }

    @Override
    public void onDragEnter(DragObject d) {
        super.onDragEnter(d);
        if (!mIsSystemApp) {
            // Only removable apps get the red label and active icon; system apps get no hover
            // highlight.
            mText.setTextColor(0xFFFF0000);
            mCurrentDrawable.startTransition(mTransitionDuration);
        }
        // Cancelling the exit alarm keeps an open folder from closing while the item hovers here.
        Folder folder = mLauncher.getWorkspace().getOpenFolder();
        if (folder != null) {
            folder.cancelExitAlarm();
        }
    }

    @Override
    public void onDragExit(DragObject d) {
        super.onDragExit(d);
        // After a completed drop the hover look stays; the drop path resets it once its animation
        // ends.
        if (!d.dragComplete) {
            mCurrentDrawable.resetTransition();
            mText.setTextColor(mOriginalTextColor);
        }
    }

    public void showInvisibleView(boolean anim) {
        if (invisibleView != null) {
            // A view since detached from its parent is not shown, but the reference is cleared
            // either way.
            if (invisibleView.getParent() != null) {
                invisibleView.setVisibility(View.VISIBLE);
                if (anim) {
                    DownloadApkUtils
                            .startAlphaAnim(mLauncher, invisibleView, true);
                }
            }
            invisibleView = null;
        }
    }

    private void animateToTrashAndCompleteDrop(final DragObject d) {
        final View child;
        // Captured before the animation so the callback can restore or hide the dragged workspace
        // cell; null when no workspace drag info exists.
        if (mLauncher.getWorkspace().getDragInfo() != null) {
            child = mLauncher.getWorkspace().getDragInfo().cell;
        } else {
            child = null;
        }

        final Runnable onAnimationEndRunnable = new Runnable() {
            @Override
            public void run() {
                mDropTargetBar.onDragEnd();
                // The uninstall activity starts after the drop target bar has ended its drag.
                completeDrop(d);

                // For system apps the drag view goes back: made visible in an open folder, or
                // animated into its original workspace cell.
                if (!d.noDropAnim && !mLauncher.isAllAppsVisible()) {
                    Folder folder = mLauncher.getWorkspace().getOpenFolder();
                    if (folder != null) {
                        d.dragView.setVisibility(View.VISIBLE);
                    } else if (d.dragSource instanceof Workspace &&
                            d.dragInfo != null) {
                        ItemInfo itemInfo = (ItemInfo) d.dragInfo;
                        if (itemInfo.container == LauncherSettings.Favorites.CONTAINER_HOTSEAT) {
                            mLauncher.getHotseat().onDropCompleted(d);
                        }
                        if (child != null) {
                            mLauncher.getDragLayer().animateViewIntoPosition(d.dragView, child, null);
                        }
                    }
                }
                // For removable apps, after 250 ms a hotseat cell is shown again and the hotseat
                // notified, any other workspace cell is hidden and kept in invisibleView, and a
                // folder shortcut is marked showWithAlpha.
                if (d.noDropAnim) {
                    postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (d.dragSource instanceof Workspace) {
                                if (d.dragInfo != null) {
                                    ItemInfo itemInfo = (ItemInfo) d.dragInfo;
                                    if (itemInfo.container == LauncherSettings
                                            .Favorites.CONTAINER_HOTSEAT) {
                                        child.setVisibility(View.VISIBLE);
                                        mLauncher.getHotseat().onDropCompleted(d);
                                    } else {
                                        child.setVisibility(View.INVISIBLE);
                                        invisibleView = child;
                                    }
                                }
                            } else if (d.dragSource instanceof Folder &&
                                    d.dragInfo instanceof ShortcutInfo
                                    && !mIsSystemApp) {
                                ShortcutInfo shortInfo = (ShortcutInfo) d.dragInfo;
                                shortInfo.showWithAlpha = true;
                            }
                            mLauncher.getHotseat().mNeedUpdateData = true;
                        }
                    }, 250);
                } else {
                    mLauncher.getHotseat().mNeedUpdateData = true;
                }


                mText.setTextColor(mOriginalTextColor);
                mCurrentDrawable.resetTransition();
            }
        };

        // System apps skip the shrink animation and finish immediately.
        if (mIsSystemApp) {
            onAnimationEndRunnable.run();
        } else {
            DragLayer dragLayer = mLauncher.getDragLayer();
            Rect from = new Rect();
            Rect to = new Rect();
            dragLayer.getViewRectRelativeToSelf(d.dragView, from);
            dragLayer.getViewRectRelativeToSelf(dropIcon, to);
            int width = mCurrentDrawable.getIntrinsicWidth();
            int height = mCurrentDrawable.getIntrinsicHeight();
            // The target box has the icon's intrinsic width and starts at dropIcon's padded
            // top-left, while the bottom stays at the icon view's bottom.
            to.set(to.left + getPaddingLeft(), to.top + getPaddingTop(),
                    to.left + getPaddingLeft() + width, to.bottom);
            // Centres the drag view on the icon; for example, a 120 px drag view and a 48 px icon
            // give -(120 - 48) / 2 = -36.
            int xOffset = -(d.dragView.getMeasuredWidth() - width) / 2;
            int yOffset = -(d.dragView.getMeasuredHeight() - height) / 2;
            to.offset(xOffset, yOffset);

            if (d.dragSource instanceof Workspace &&
                    d.dragInfo != null) {
                ItemInfo itemInfo = (ItemInfo) d.dragInfo;
                if (itemInfo.container == LauncherSettings.Favorites.CONTAINER_HOTSEAT) {
                    // Holds off the hotseat update during the animation; the end runnable sets it
                    // back to true.
                    mLauncher.getHotseat().mNeedUpdateData = false;
                }
            }
            // Shrinks the drag view to 0.1 scale and alpha over 250 ms, then runs the end
            // runnable.
            dragLayer.animateView(d.dragView, from, to, 0.1f, 0.1f, 250,
                    new DecelerateInterpolator(2f), new DecelerateInterpolator(1.5f),
                    onAnimationEndRunnable, false);
        }
    }


    private void completeDrop(DragObject d) {
        // Any item that is not an ApplicationInfo is handled as a ShortcutInfo.
        ItemInfo item = (ItemInfo) d.dragInfo;
        if (item instanceof ApplicationInfo) {
            // Uninstall the application if it is being dragged from AppsCustomize
            mLauncher.startApplicationUninstallActivity((ApplicationInfo) item);
        } else {
            mLauncher.startApplicationUninstallActivity((ShortcutInfo) item);
        }
    }

    @Override
    public void onDrop(DragObject d) {
        // System apps keep the drop animation back to their origin, while removable apps skip it
        // because they fly into the trash icon.
        if (mIsSystemApp) {
            d.noDropAnim = false;
        } else {
            d.noDropAnim = true;
        }
        animateToTrashAndCompleteDrop(d);
    }

    @Override
    public void setVisibility(int visibility) {
        super.setVisibility(visibility);
        // Clears any running view animation whenever the target is hidden.
        if (visibility == GONE) {
            clearAnimation();
        }
    }
}
