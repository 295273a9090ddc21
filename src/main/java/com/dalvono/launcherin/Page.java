package com.dalvono.launcherin;

import android.view.View;

/**
 * A page whose child views can be queried and removed.
 */
interface Page {
    /**
     * Indexes are positions among this page's children, as used by getChildOnPageAt and
     * removeViewOnPageAt.
     */
    public int indexOfChildOnPage(View child);

    public int getPageChildCount();

    public View getChildOnPageAt(int i);

    public void removeAllViewsOnPage();

    public void removeViewOnPageAt(int i);
}
