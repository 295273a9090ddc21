/*
 * An adapter that hands the grid each switch's own view instead of recycling convertView. It sizes
 * each view to the full column width and to the grid's item height.
 */
package com.dalvono.launcherin.menu.switches;

import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;

import com.dalvono.cma.DragGridAdapter;
import com.dalvono.launcherin.menu.SettingsShortcutMenu;

/**
 * The switches of the quick switches panel as cells of its grid: each switch keeps its own view,
 * as high as the grid's cells are.
 */
public class SwitchesDragGridAdapter extends DragGridAdapter {

    private final SwitchesDragGridView mGridView;

    public SwitchesDragGridAdapter(SettingsShortcutMenu menu, SwitchesDragGridView gridView) {
        super(menu);
        mGridView = gridView;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // convertView is ignored: each position gets the view of its own item, so that view keeps
        // its state across binds.
        View view = mList.get(position).getView();
        int height = mGridView.getItemHeight();
        view.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                height > 0 ? height : ViewGroup.LayoutParams.WRAP_CONTENT));
        return view;
    }
}
