/*
 * Lays a fixed list of prebuilt page views into a pager. Each page view is itself the key object:
 * instantiateItem adds the view at a position to the container and returns it, isViewFromObject
 * compares by identity, and destroyItem detaches that same view.
 */
package com.dalvono.launcherin.shortcutmenu;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

/**
 * The pages of the add-to-home sheet, made beforehand: the pager shows them as they are.
 */
public class ShortcutMenuAdapter extends PagerAdapter {

    /**
     * Owned by the caller and read live, so the page count follows the list's size.
     */
    private final List<View> mPages;

    public ShortcutMenuAdapter(List<View> pages) {
        mPages = pages;
    }

    @Override
    public int getCount() {
        return mPages.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // Identity comparison works because instantiateItem returns the page view itself as the
        // key.
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View page = mPages.get(position);
        // The view is added without being detached from any earlier parent, so the pager must have
        // removed it through destroyItem before it asks for the same position again.
        container.addView(page);
        return page;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // The page is only detached, never dropped from mPages, so a later instantiateItem can
        // reuse the same instance.
        container.removeView((View) object);
    }
}
