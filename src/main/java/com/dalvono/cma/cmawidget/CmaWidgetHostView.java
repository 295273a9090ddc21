/*
 * Shows one provider widget's content inside a FrameLayout. setCmaWidget must run first: it loads
 * the provider's ICmaWidget into mWidget. Every later call (updates, attach and detach, deletion)
 * does nothing when that load failed and mWidget is null. Each new view passes through setContent,
 * which swaps the single child. The error path falls back to a local TextView when the widget
 * offers no error view.
 */
package com.dalvono.cma.cmawidget;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.dalvono.cma.cmawidget.base.ICmaWidget;
import com.dalvono.launcherin.R;

/**
 * The frame of a third-party CMA widget on the home screen. The provider's ICmaWidget class
 * (CmaWidgetProviderInfo.className, loaded from the provider's package) makes its content: the
 * default view until the provider sends views, then the content view made from them, the error
 * view when making it fails. The widget hears when it starts (shown), stops and is deleted.
 */
public class CmaWidgetHostView extends FrameLayout {
    private static final String TAG = "CmaWidgetHostView";

    private int mCmaWidgetId;
    /**
     * The provider's package context, loaded with its code; the widget's views are inflated with
     * it so that the provider's own resources resolve.
     */
    private Context mProviderContext;
    private ICmaWidget mWidget;
    /**
     * The child shown now. It is handed back to getContentView so the widget can reuse it, and
     * setContent compares against it to skip a swap that would change nothing.
     */
    private View mContent;

    public CmaWidgetHostView(Context context) {
        super(context);
    }

    /**
     * Loads the provider's widget class and shows its default view.
     */
    public void setCmaWidget(int cmaWidgetId, CmaWidgetProviderInfo info) {
        mCmaWidgetId = cmaWidgetId;
        // Cleared first, so a failure below leaves the view without a widget, and later updates
        // and lifecycle calls are ignored.
        mWidget = null;
        try {
            // CONTEXT_INCLUDE_CODE gives a class loader over the provider's code, and
            // CONTEXT_IGNORE_SECURITY lets that code load into this process.
            mProviderContext = getContext().createPackageContext(info.provider.getPackageName(),
                    Context.CONTEXT_INCLUDE_CODE | Context.CONTEXT_IGNORE_SECURITY);
            Class<?> widgetClass = mProviderContext.getClassLoader().loadClass(info.className);
            // newInstance needs a public no-argument constructor. A class that is not an
            // ICmaWidget fails the cast and lands in the catch below.
            mWidget = (ICmaWidget) widgetClass.newInstance();
            setContent(mWidget.getDefaultView(mProviderContext,
                    LayoutInflater.from(mProviderContext), null));
        } catch (Exception e) {
            Log.w(TAG, "widget " + cmaWidgetId + " of " + info.provider, e);
            // When only getDefaultView threw, mWidget is already set here, so the widget still
            // gets a chance to supply its error view. A null default view leaves the frame as it
            // was, because setContent ignores null.
            showError(null);
        }
    }

    public int getCmaWidgetId() {
        return mCmaWidgetId;
    }

    /**
     * The views the provider sent: the widget makes its content from them.
     */
    public void updateCmaWidget(Bundle views) {
        if (mWidget == null) {
            return;
        }
        try {
            // The current content is passed so the widget may update it in place; if the widget
            // returns that same view, the frame is left untouched.
            setContent(mWidget.getContentView(mProviderContext,
                    LayoutInflater.from(mProviderContext), mContent, views));
        } catch (RuntimeException e) {
            Log.w(TAG, "content of widget " + mCmaWidgetId, e);
            showError(views);
        }
    }

    private void showError(Bundle views) {
        View error = null;
        if (mWidget != null) {
            try {
                error = mWidget.getErrorView(mProviderContext,
                        LayoutInflater.from(mProviderContext), views);
            } catch (RuntimeException e) {
                Log.w(TAG, "error view of widget " + mCmaWidgetId, e);
            }
        }
        // Used when there is no widget, when it threw, or when it returned null: white centred
        // text from this app's own resources.
        if (error == null) {
            TextView text = new TextView(getContext());
            text.setGravity(Gravity.CENTER);
            text.setText(R.string.cmawidget_error);
            text.setTextColor(0xFFFFFFFF);
            error = text;
        }
        setContent(error);
    }

    private void setContent(View content) {
        // Null content keeps the current child, and the same view is never re-added.
        if (content == null || content == mContent) {
            return;
        }
        removeAllViews();
        // addView throws IllegalStateException for a view that already has a parent, so the view
        // is detached from any other parent first.
        if (content.getParent() instanceof ViewGroup) {
            ((ViewGroup) content.getParent()).removeView(content);
        }
        addView(content, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        mContent = content;
    }

    /** The widget left the home screen for good. */
    void onDeleted() {
        if (mWidget != null) {
            mWidget.onWidgetDelete(mCmaWidgetId);
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Each attach to a window sends onWidgetStart and each detach sends onWidgetStop, so a
        // widget may see several such pairs over its life.
        if (mWidget != null) {
            mWidget.onWidgetStart(mCmaWidgetId);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // Stop is sent before the superclass detaches the view, mirroring start, which is sent
        // after attaching.
        if (mWidget != null) {
            mWidget.onWidgetStop(mCmaWidgetId);
        }
        super.onDetachedFromWindow();
    }
}
