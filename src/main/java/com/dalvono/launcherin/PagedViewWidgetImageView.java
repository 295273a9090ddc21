package com.dalvono.launcherin;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

// Allow layout suppression to avoid visual flickering in the tabbed view (when changing tabs),
// where we update the image via method calls (which we know is OK).
class PagedViewWidgetImageView extends ImageView {
    /**
     * While false, requestLayout calls are dropped, so image updates cause no relayout until it is
     * set back to true.
     */
    public boolean mAllowRequestLayout = true;
    public PagedViewWidgetImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void requestLayout() {
        if (mAllowRequestLayout) {
            super.requestLayout();
        }
    }
}
