/*
 * A frame that hosts the thumbnail grid and ties it to the launcher. enter wires the grid to the
 * drag controller and workspace and opens it at the current page. leave closes the grid, removes
 * it as a drop target and detaches this view. showWorkspace asks the launcher to close the
 * manager. mLauncher is set only in enter, so leave and showWorkspace need enter to have run
 * first.
 */
package com.dalvono.launcherin.screenmanager;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.dalvono.launcherin.Launcher;
import com.dalvono.launcherin.R;
import com.dalvono.launcherin.Workspace;

/**
 * The screen manager (menu item "manage screens", R.layout.screen_manager): over the home screen,
 * the thumbnails of the home pages in a grid (ScreenManagerWorkspace), where pages are added,
 * deleted, made the home page and reordered.
 */
public class ScreenManager extends FrameLayout {

    private ScreenManagerWorkspace mGrid;
    private Launcher mLauncher;

    public ScreenManager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        mGrid = (ScreenManagerWorkspace) findViewById(R.id.zoom_parent);
        // Runs right after inflation, before enter gives the grid the drag controller and the
        // workspace.
        mGrid.setup(this);
    }

    /**
     * Shows the thumbnails of the launcher's pages, the current one marked.
     *
     * @return false when the launcher has no page to show
     */
    public boolean enter(Launcher launcher) {
        mLauncher = launcher;
        Workspace workspace = launcher.getWorkspace();
        mGrid.setup(launcher.getDragController(), workspace);
        return mGrid.enter(workspace.getCurrentPage());
    }

    /**
     * Gives the pages back to the home screen (the custom menu shows again) and goes away.
     */
    public void leave() {
        mGrid.leave();
        // Removed so that later drags on the home screen no longer consider the grid a target.
        mLauncher.getDragController().removeDropTarget(mGrid);
        ViewGroup parent = (ViewGroup) getParent();
        // A frame that is already off the screen has no parent and is left as it is.
        if (parent != null) {
            parent.removeView(this);
        }
    }

    /**
     * A thumbnail was chosen: the home screen shows its page.
     */
    public void showWorkspace() {
        mLauncher.closeScreenManager(false);
    }
}
