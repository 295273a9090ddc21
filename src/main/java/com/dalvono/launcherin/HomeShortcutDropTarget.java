/*
 * Drop target shown during drags that, depending on what is dragged and where, deletes the item,
 * dissolves a folder, or carries an item from the all-apps view onto the workspace. onDragStart
 * picks a mode; show() then sets the matching label and cross-fading icon and registers this view
 * with the drag controller. onDragEnter, onDragExit and onDrop all act on mMode. In move mode,
 * hovering for 800 ms runs dragToHomeRunnable, which completes the drag from all apps, shows the
 * workspace and switches this target to remove mode. Other drops animate the drag view onto the
 * icon, and when the animation ends the item is deleted or the folder is broken up.
 */
package com.dalvono.launcherin;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.DecelerateInterpolator;

import com.dalvono.cma.adapt.AdaptConfigs;

/**
 * Drop target that removes items, breaks up folders, or moves items from all apps to the home screen.
 */
public class HomeShortcutDropTarget extends LayoutDropTarget {
    /**
     * Overwritten in onFinishInflate from R.color.info_target_hover_tint.
     */
    private int mHoverColor = 0xFF0000FF;
    /**
     * Points at one of the three transition drawables below, as chosen by show() or
     * dragToHomeRunnable; it is null until one of them assigns it.
     */
    private TransitionDrawable mDrawableCurrent;
    private TransitionDrawable mDrawableRemove;
    private TransitionDrawable mDrawableMove;
    private TransitionDrawable mDrawableBreakUp;
    
    /**
     * One of the MODE_ constants, as last set by show() or dragToHomeRunnable. Enter, exit, drop
     * and the end of the drop animation all branch on it.
     */
    private int mMode;
    private final int MODE_REMOVE = 1002;
    private final int MODE_BREAK_UP = 1003;
    private final int MODE_MOVE = 1004;
    
    /**
     * Set from outside. When true, this instance reacts at drag start only to a folder dragged
     * while all apps is visible, and then offers move instead of break up.
     */
    public boolean secondDropTarget;
    
    public HomeShortcutDropTarget(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public HomeShortcutDropTarget(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        // Get the hover color
        Resources r = getResources();
        mHoverColor = r.getColor(R.color.info_target_hover_tint);

        // Get the paint and set the color filter to our hover color
        mHoverPaint.setColorFilter(new PorterDuffColorFilter(mHoverColor, PorterDuff.Mode.SRC_ATOP));
        mText.setShadowLayer(0f, 0f, 0f, 0);
        
        //trash
        Drawable[] removeDrawables = new Drawable[2];
        removeDrawables[0] = r.getDrawable(R.drawable.ic_launcher_remove_normal_holo);
        removeDrawables[1] = r.getDrawable(R.drawable.ic_launcher_remove_active_holo);
        mDrawableRemove = new TransitionDrawable(removeDrawables);
        mDrawableRemove.setCrossFadeEnabled(true);
        //transform
        Drawable[] moveDrawables = new Drawable[2];
        moveDrawables[0] = r.getDrawable(R.drawable.ic_launcher_to_home_normal);
        moveDrawables[1] = r.getDrawable(R.drawable.ic_launcher_to_home_active);
        mDrawableMove = new TransitionDrawable(moveDrawables);
        mDrawableMove.setCrossFadeEnabled(true);
        
        Drawable[] breakUpDrawables = new Drawable[2];
        breakUpDrawables[0] = r.getDrawable(R.drawable.ic_launcher_break_up_normal_holo);
        breakUpDrawables[1] = r.getDrawable(R.drawable.ic_launcher_break_up_active_holo);
        mDrawableBreakUp = new TransitionDrawable(breakUpDrawables);
        mDrawableBreakUp.setCrossFadeEnabled(true);
        
    }

	public void setup(Launcher launcher, DragController dragController) {
        dragController.addDragListener(this);
        mLauncher = launcher;
    }

    /*
     * Drag-and-drop related methods.
     */
    @Override
    public void onDragStart(DragSource source, Object info, int dragAction) {
        // Shortcuts matched by AdaptConfigs.isAllAppShortCut and ScreenManagerInfo items never
        // show this target. The modes work out as follows. A folder in all apps gives move on the
        // second target and break up on the first. Any other item in all apps gives move. Anything
        // outside all apps gives remove.
        if (!AdaptConfigs.isAllAppShortCut(info) && !(info instanceof ScreenManagerInfo)) {
        	if (!secondDropTarget|| (mLauncher.isAllAppsVisible()&&info instanceof FolderInfo)) {
        		// Cleared before show() so the icon starts on its normal layer and the text starts
        		// white.
        		mIsDragOver = false;
        		int mode = MODE_REMOVE;
            	if (info instanceof FolderInfo) {
            		if (mLauncher.isAllAppsVisible()) {
            			if (secondDropTarget) {
            				mode = MODE_MOVE;
                        }else {
                        	mode = MODE_BREAK_UP;
                        }
            		}
            	}else {
            		if (mLauncher.isAllAppsVisible()) {
            			mode = MODE_MOVE;
            		}
            	}
            	show(mode);
			}
        	
        }
    }

	/**
	 * Makes the target visible and registers it as a drop target. If the drag is already over it,
	 * as when closeFolder switches modes mid-hover, the icon jumps straight to its active layer
	 * and the text takes the entered color.
	 */
	private void show(int mode) {
		switch (mode) {
		case MODE_REMOVE:
			mText.setText(R.string.delete_target_label);
			mDrawableCurrent = mDrawableRemove;
			break;

		case MODE_BREAK_UP:
			mText.setText(R.string.delete_target_dissolve_label);
			mDrawableCurrent = mDrawableBreakUp;
			break;
			
		case MODE_MOVE:
			mText.setText(R.string.drag_to_home_screen);
			mDrawableCurrent = mDrawableMove;
			break;
			
		default:
			break;
		}
		mActive = true;
		mMode = mode;
		mDrawableCurrent.resetTransition();
		if (mIsDragOver) {
			mDrawableCurrent.startTransition(0);
		}
		dropIcon.setImageDrawable(mDrawableCurrent);
		mText.setTextColor(mIsDragOver?getResources().getColor(R.color.homeshortcut_text_color_entered):Color.WHITE);
		
		setVisibility(VISIBLE);
		mLauncher.getDragController().addDropTarget(this);
	}

    /**
     * The listener path passes false, so it only clears the hover flag; hiding and unregistering
     * happen only through onDragEnd(true).
     */
    @Override
    public void onDragEnd() {
    	onDragEnd(false);
    	mIsDragOver =false;
    }
    
    /**
     * Resets the icon, removes this view from the drag controller and hides it, but only when it
     * is active and state is true; otherwise it does nothing.
     */
    public void onDragEnd(boolean state) {
        // Restore the delete icon and remove the delete target as a drop target
        if (mActive&&state) {
            mActive = false;
            mDrawableCurrent.resetTransition();
            
            mLauncher.getDragController().removeDropTarget(this);
            setVisibility(View.GONE);
        }
    }
    
    
    
	/**
	 * Re-shows the target in move mode when all apps is visible and in remove mode otherwise; the
	 * DragObject is not read.
	 */
	public void closeFolder(DragObject o) {
		if (mLauncher.isAllAppsVisible()) {
			show(MODE_MOVE);
		}else {
			show(MODE_REMOVE);
		}
	}

	@Override
	public boolean acceptDrop(DragObject d) {
        // Only workspace drags are checked. If the current cell holds a shortcut whose
        // recommendAppId is neither empty nor the text "null", the drop is refused. If no cell is
        // recorded, or the drag comes from any other source, the drop is accepted.
        if (d.dragSource instanceof Workspace) {
                Workspace w = (Workspace) (d.dragSource);
                CellLayout currentLayout = w.getCurrentLayout();
                CellLayout.CellInfo cellInfo = currentLayout.getCellInfo();
                if (cellInfo == null) {

                    return true;
                }
                int screen = cellInfo.screen;
                View view = cellInfo.cell;
                if (view.getTag() instanceof ShortcutInfo) {
                	ShortcutInfo shortcutInfo = (ShortcutInfo) view.getTag();
                	if (!"null".equals(shortcutInfo.recommendAppId)&&!TextUtils.isEmpty(shortcutInfo.recommendAppId)) {
        				return false;
        			}
                }
        }
    
    return true;
	}
	
	@Override
	public void onDragOver(DragObject d) {
		super.onDragOver(d);
	}
	
	/**
	 * True while the drag is over this target; show() reads it to choose the icon layer and text
	 * color.
	 */
	private boolean mIsDragOver = false;
	/**
	 * The drag hovering in move mode, kept for dragToHomeRunnable and cleared on exit.
	 */
	private DragObject mDragObject;
	
	@Override
	public void onDragEnter(DragObject d) {
		mIsDragOver = true;
		super.onDragEnter(d);
		
        // Cancels the open folder's exit alarm while the drag is over this target.
        Folder openFolder = mLauncher.getWorkspace().getOpenFolder();
        if (openFolder != null) {
            openFolder.cancelExitAlarm();
        }
        if (mDrawableCurrent!=null) {
        	mDrawableCurrent.startTransition(mTransitionDuration);
		}
        switch (mMode) {
		case MODE_MOVE:
			mDragObject = d;
			// In move mode, an 800 ms hover triggers dragToHomeRunnable; onDragExit removes the
			// pending callback, so a shorter hover does nothing.
			postDelayed(dragToHomeRunnable, 800);
			break;

		default:
			break;
		}
        mText.setTextColor(getResources().getColor(R.color.homeshortcut_text_color_entered));
	}
	
	@Override
	public void onDragExit(DragObject d) {
		mIsDragOver = false;
		super.onDragExit(d);
		if (mMode == MODE_MOVE) {
			mDragObject = null;
			removeCallbacks(dragToHomeRunnable);
		}
		mText.setTextColor(Color.WHITE);
        if (mDrawableCurrent!=null) {
        	mDrawableCurrent.resetTransition();
		}
	}
	
   @Override
    public void onDrop(DragObject d) {
		// Break up marks the drop completed and turns off the drop animation; remove only turns
		// off the animation; move leaves the animation on.
		if (mMode == MODE_BREAK_UP) {
			d.noDropAnim = true;
			d.dropCompleted = true;
		}else if (mMode == MODE_REMOVE) {
			d.noDropAnim = true;
		}else {
			d.noDropAnim = false;
		}
        animateToTrashAndCompleteDrop(d);
    }
    
    // Animate the drag view to the drop icon, then complete the drop.
    private void animateToTrashAndCompleteDrop(final DragObject d) {
        final DragLayer dragLayer = mLauncher.getDragLayer();
        final Rect from = new Rect();
        final Rect to = new Rect();
        // The bar's drag-end handling is held back until onAnimationEndRunnable calls
        // mDropTargetBar.onDragEnd.
        mDropTargetBar.deferOnDragEnd();
        
        Runnable onAnimationEndRunnable = new Runnable() {
            @Override
            public void run() {
        		mDropTargetBar.onDragEnd();
            	switch (mMode) {
				case MODE_REMOVE:
					completeDeleteDrop(d);
					break;

				// The casts rely on break-up mode being chosen only for a FolderInfo dragged while
				// all apps is visible.
				case MODE_BREAK_UP:
					((AppsCustomizePagedView) d.dragSource).breakUpFolder((FolderInfo)d.dragInfo);
					break;
				
				default:
					break;
				}
            	
            	mText.setTextColor(Color.WHITE);
                if (mDrawableCurrent!=null) {
                	mDrawableCurrent.resetTransition();
        		}
            }
        };
        
        // Move mode runs the end work at once, with no animation; for move, that work only resets
        // the text and icon.
        if (mMode == MODE_MOVE) {
			onAnimationEndRunnable.run();
		}else {
        dragLayer.getViewRectRelativeToSelf(d.dragView, from);
        dragLayer.getViewRectRelativeToSelf(dropIcon, to);
        // The target rect is the icon's box inside this view's padding, set to the drawable's
        // intrinsic width and shifted so the drag view's centre lands on the icon's centre. For a
        // 100 px wide drag view and a 40 px icon, xOffset is -(100-40)/2 = -30. The view animates
        // for 250 ms and then runs onAnimationEndRunnable.
        int width = mDrawableCurrent.getIntrinsicWidth();
        int height = mDrawableCurrent.getIntrinsicHeight();
        to.set(to.left + getPaddingLeft(), to.top + getPaddingTop(), to.left + getPaddingLeft() + width, to.bottom);
        int xOffset = -(d.dragView.getMeasuredWidth() - width) / 2;
        int yOffset = -(d.dragView.getMeasuredHeight() - height) / 2;
        to.offset(xOffset, yOffset);
        dragLayer.animateView(d.dragView, from, to, 0.1f, 0.1f, 250,
        		new DecelerateInterpolator(2), new DecelerateInterpolator(1.5f),
                onAnimationEndRunnable, false);
		}
    }

    /**
     * These helpers sort drags by source and info type for completeDeleteDrop.
     */
    private boolean isDragSourceWorkspaceOrFolder(DragObject d) {
        return (d.dragSource instanceof Workspace) || (d.dragSource instanceof Folder);
    }

    private boolean isWorkspaceOrFolderApplication(DragObject d) {
        return isDragSourceWorkspaceOrFolder(d) && (d.dragInfo instanceof ShortcutInfo);
    }

    private boolean isWorkspaceOrFolderWidget(DragObject d) {
        return isDragSourceWorkspaceOrFolder(d) && (d.dragInfo instanceof LauncherAppWidgetInfo);
    }

    private boolean isWorkspaceFolder(DragObject d) {
        return (d.dragSource instanceof Workspace) && (d.dragInfo instanceof FolderInfo);
    }
    
    private boolean isCmaWidget(DragObject d) {
        return (d.dragSource instanceof Workspace) && (d.dragInfo instanceof CmaWidgetInfo);
    }
    
    private boolean is3rdCmaWidget(DragObject d) {
        return (d.dragSource instanceof Workspace) && (d.dragInfo instanceof LauncherCmaWidgetInfo);
    }
    
    /**
     * Runs after 800 ms of hovering in move mode. It closes any open folder. If all apps is still
     * visible, it completes the drop on the source with fromAllAppToWorkspace set and switches to
     * the workspace. It then turns this target into an already-active remove target. On the second
     * target, it also calls onDragEnd(true) on the bar's getHomeShortcutDropTarget().
     */
    private Runnable dragToHomeRunnable = new Runnable() {
		
		@Override
		public void run() {
        	if (mDragObject != null) {
        		Workspace workspace = mLauncher.getWorkspace();
        		final Folder openFolder = workspace.getOpenFolder();
        		if (openFolder != null) {
        			mLauncher.closeFolder();
        		}
        		
        		if (mLauncher.isAllAppsVisible()) {
        			mDragObject.fromAllAppToWorkspace = true;
                    mDragObject.dragSource.onDropCompleted(HomeShortcutDropTarget.this, mDragObject, true);
                    mDragObject.dropCompleted = true;
                    mLauncher.showWorkspace(true);
                    if (mMode != MODE_REMOVE) {
                         mText.setText(R.string.delete_target_label);
                         mDrawableCurrent = mDrawableRemove;
                         dropIcon.setImageDrawable(mDrawableCurrent);
                       	 mDrawableCurrent.startTransition(0);
                       mMode = MODE_REMOVE;
                       if (secondDropTarget) {
            				 mLauncher.getDropTargetBar().getHomeShortcutDropTarget().onDragEnd(true);
                       }
                    }
				}
			}
		}
	};

    /**
     * Shortcuts from the workspace or a folder, and workspace CmaWidgetInfo items, only lose their
     * database row. Third-party CMA widgets also release their host id. Workspace folders are
     * removed together with their contents. App widgets are removed from the launcher, lose their
     * row and release their id. An item that matches none of the helpers is left unchanged.
     */
    private void completeDeleteDrop(DragObject d) {
        final ItemInfo item = (ItemInfo) d.dragInfo;
        if (isWorkspaceOrFolderApplication(d) ||isCmaWidget(d)) {
            LauncherModel.deleteItemFromDatabase(mLauncher, item);
        } 
        // 添加对桌面的CMA控件处理逻辑
        else if (is3rdCmaWidget(d)) { // cma插件
        	LauncherModel.deleteItemFromDatabase(mLauncher, item);
        	final LauncherCmaWidgetInfo launcherCmaWidgetInfo = (LauncherCmaWidgetInfo) item;
        	final LauncherCmaWidgetHost cmaWidgetHost = mLauncher.getCmaWidgetHost();
        	if (cmaWidgetHost != null) {
        		// The host id is released on a separate thread, after the database row has already
        		// been deleted.
        		Thread deleteCmaWidgetId = new Thread("deleteCmaWidgetId") {
                    public void run() {
                    	cmaWidgetHost.deleteCmaWidgetId(launcherCmaWidgetInfo.mCmaWidgetId);
                    }
                };
                deleteCmaWidgetId.start();
        	}
        } 
        else if (isWorkspaceFolder(d)) {
            FolderInfo folderInfo = (FolderInfo) item;
            mLauncher.removeFolder(folderInfo);
            LauncherModel.deleteFolderContentsFromDatabase(mLauncher, folderInfo);
		} else if (isWorkspaceOrFolderWidget(d)) {
			    mLauncher.removeAppWidget((LauncherAppWidgetInfo) item);
			    LauncherModel.deleteItemFromDatabase(mLauncher, item);
			    final LauncherAppWidgetInfo launcherAppWidgetInfo = (LauncherAppWidgetInfo) item;
			    final LauncherAppWidgetHost appWidgetHost = mLauncher.getAppWidgetHost();
			    if (appWidgetHost != null) {
			        Thread deleteAppWidgetId = new Thread("deleteAppWidgetId") {
			            public void run() {
			                appWidgetHost.deleteAppWidgetId(launcherAppWidgetInfo.appWidgetId);
			            }
			        };
			        deleteAppWidgetId.start();
			    }
			}

    }

    @Override
    public void setVisibility(int visibility) {
        super.setVisibility(visibility);
        // Hiding the view also clears any animation still attached to it.
        if (visibility == GONE) {
            clearAnimation();
        }
    }
}
