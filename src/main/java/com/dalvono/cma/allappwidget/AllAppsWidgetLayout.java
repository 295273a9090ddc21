/*
 * A launcher widget view that shows the all-apps icon and opens the app drawer when tapped. After
 * inflation and on each theme change, setIcon builds an icon from the current theme's dock image,
 * or falls back to the bundled drawable, and swaps it in through useNewBitmapAndRecycleOldBitmap.
 * A view tag keyed by the widget layout id records which source the icon came from, and that
 * decides whether the previous bitmap may be recycled. The screen, page, workspace and UI-loaded
 * callbacks are empty.
 */
package com.dalvono.cma.allappwidget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.dalvono.cma.statistics.StatisticsItems;
import com.dalvono.cma.theme.ITheme;
import com.dalvono.cma.theme.IThemeApply;
import com.dalvono.cma.theme.ThemeFactory;
import com.dalvono.launcherin.BubbleTextView;
import com.dalvono.launcherin.FastBitmapDrawable;
import com.dalvono.launcherin.ICmaWidgetLayer;
import com.dalvono.launcherin.Launcher;
import com.dalvono.launcherin.R;
import com.dalvono.launcherin.Utilities;

public class AllAppsWidgetLayout extends BubbleTextView implements ICmaWidgetLayer, View.OnClickListener{
    
    public AllAppsWidgetLayout(final Context context) {
        super(context);
    }

    public AllAppsWidgetLayout(final Context context, final AttributeSet attrs) {
        super(context, attrs);
    }
    
    public AllAppsWidgetLayout(final Context context, final AttributeSet attrs, final int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Passing null applies the icon at once, with no theme callback involved.
        setIcon(null);
        setOnClickListener(this);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onClick(final View v) {
        // Counts each tap in the statistics item before the drawer is opened.
        StatisticsItems.STAT_4005.plus(1);
        
        // The cast requires the view's context to be the Launcher activity; any other context
        // throws ClassCastException.
        Launcher context = (Launcher) getContext();

        // The workspace is hidden before the launcher is asked to show all apps.
        context.getWorkspace().setVisibility(View.GONE);
        context.onClickAllAppsButton(v);
        
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onLauncherUiLoaded() {
        
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onDeleteFromWorkspace() {
    }

    
    @Override
    public void applyTheme(IThemeApply.IThemeCallBack callBack, IThemeApply.ThemeApplyResource resource) {
        // A theme change rebuilds the icon and lets the callback choose when the swap runs.
        setIcon(callBack);
    }
    
    private void setIcon(final IThemeApply.IThemeCallBack callBack) {
        //old bitmap, only recycled when it came from a theme.
        final Object obj = getTag(R.layout.all_apps_widget_layer);
        final FastBitmapDrawable oldBitmapDrawable;
        // On the first call the tag is null, and when the bundled drawable was used it is true; in
        // both cases nothing is recycled. Only false, set after a theme bitmap was used, lets the
        // current bitmap be reclaimed.
        if (obj == null || !(obj instanceof Boolean) || ((Boolean) obj)) {
            oldBitmapDrawable = null;
        } else {
            // Index 1 of getCompoundDrawables is the top drawable, where this view places its
            // icon.
            oldBitmapDrawable = (FastBitmapDrawable) getCompoundDrawables()[1];
        }
        
        //new bitmap.
        Bitmap allAppsbm = null;            
        ITheme theme = ThemeFactory.getThemeFactory().getCurrentTheme();
        // With no theme, or a disabled one, setIcon goes straight to the bundled icon.
        if (theme != null && theme.isEnable()) {
            allAppsbm = theme.getDockBitmap("ic_allapps");
            if (allAppsbm != null) {
                allAppsbm = Utilities.createIconBitmap(new BitmapDrawable(getResources(), allAppsbm), getContext(), 0);
            }
        }
        
        // This branch also covers an enabled theme that has no dock image for this icon.
        if (allAppsbm == null) {
            final Drawable tempdrawable = getResources().getDrawable(R.drawable.ic_widget_all_apps);
            allAppsbm = Utilities.createIconBitmap(tempdrawable, getContext(), 2);
            setTag(R.layout.all_apps_widget_layer, true);
        } else {
            setTag(R.layout.all_apps_widget_layer, false);
        }
        
        // With a callback the swap is deferred into the Runnable given to updateUI; the bitmaps
        // are first copied into final locals for the anonymous class.
        if (callBack != null) {
            final Bitmap allappbmp = allAppsbm;
            final FastBitmapDrawable oldDrawable = oldBitmapDrawable;
            callBack.updateUI(new Runnable() {
                
                @Override
                public void run() {
                    useNewBitmapAndRecycleOldBitmap(
                            oldDrawable, allappbmp);
                }
            });
        } else {
            useNewBitmapAndRecycleOldBitmap(oldBitmapDrawable,
                    allAppsbm);
        }
    }
    
    /**
     * The new bitmap is installed as the top drawable before the old one is recycled, so the view
     * is never left holding a recycled bitmap.
     */
    private void useNewBitmapAndRecycleOldBitmap(final FastBitmapDrawable oldBitmapDrawable, final Bitmap newBitmap) {
        //use new bitmap
        setCompoundDrawablesWithIntrinsicBounds(null, new FastBitmapDrawable(newBitmap), null, null);
        
        //recycle old bitmap
        if (oldBitmapDrawable != null) {
            Bitmap oldBtimap = oldBitmapDrawable.getBitmap();
            // The isRecycled check keeps an already recycled bitmap from being recycled again.
            if (oldBtimap != null && !oldBtimap.isRecycled()) {
                oldBtimap.recycle();
            }
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onScreenOn() {
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onScreenOff() {
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean isNotifyPageChange() {
        return false;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onPageVisible(int curpage, int offset) {
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onPageInvisible(int curpage, int offset) {
    }

    @Override
    public TextView getInnerTextViewForDockbar() {
        return null;
    }

    @Override
    public boolean isPersistForDockbar() {
        return true;
    }
}
