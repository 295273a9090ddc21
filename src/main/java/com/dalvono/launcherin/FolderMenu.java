/*
 * Shows a fixed three-row folder menu (add apps, change background, rename) and passes each tapped
 * row to a FolderMenuItemClickListener. init inflates the layout into this view and binds a
 * MenuAdapter. The adapter builds rows from the parallel drawables and titles arrays, so a row's
 * list position equals the ADD_APP, CHANGE_BACKGROUND or RENAME_FOLDER constant. After an accepted
 * tap, or a MENU key press, the listener is asked to hide the menu. A 500 ms flag drops any tap
 * that arrives in between.
 */
package com.dalvono.launcherin;

import android.content.Context;
import android.content.res.Resources;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

public class FolderMenu extends LinearLayout implements AdapterView.OnItemClickListener {

	/**
	 * Row positions. These must match the order of the drawables and titles arrays, because
	 * onItemClick switches on the list position.
	 */
	public static final int ADD_APP = 0;
	public static final int CHANGE_BACKGROUND = 1;
	public static final int RENAME_FOLDER = 2;

	private Context mContext;
	LayoutInflater inflater;
	Resources res;

	/**
	 * Parallel arrays indexed by row position: entry i of each array describes the same row, and
	 * titles.length sets the row count.
	 */
	int[] drawables = { R.drawable.ic_folder_add_app,
			R.drawable.ic_folder_change_bg, R.drawable.ic_folder_rename };
	int[] titles = { R.string.add_app_in_folder, R.string.change_folder_bg,
			R.string.rename_folder_title };

	private ListView listview;
	private MenuAdapter mAdapter;

	/**
	 * Pixel sizes read from dimension resources in init. Every row is given exactly menuWidth by
	 * itemHeight.
	 */
	private int menuWidth;
	private int itemHeight;

	FolderMenuItemClickListener menuClickListener;

	/**
	 * True for 500 ms after an accepted tap; onItemClick ignores taps while it is set.
	 */
	private boolean justClick;
	
	public interface FolderMenuItemClickListener {
		public void addApps();

		public void changeBackground();

		public void renameFolder();

		public void hideFolderMenu();
	}

	public FolderMenu(Context context, FolderMenuItemClickListener listener) {
		super(context);
		this.menuClickListener = listener;
		init(context);
	}

	private void init(Context context) {
		mContext = context;
		res = context.getResources();
		inflater = LayoutInflater.from(context);

		// Attaches the inflated layout to this view, so folder_menu_list can then be found with
		// findViewById below.
		inflater.inflate(R.layout.folder_menu, this, true);
		menuWidth = res.getDimensionPixelSize(R.dimen.folder_menu_item_width);
		itemHeight = res.getDimensionPixelSize(R.dimen.folder_menu_item_height);

		listview = (ListView) findViewById(R.id.folder_menu_list);
		listview.setOnItemClickListener(this);
		mAdapter = new MenuAdapter();
		listview.setAdapter(mAdapter);
	}

	public int getMenuWidth() {
		return menuWidth;
	}

	/**
	 * Computed rather than measured. With itemHeight 40 px and three rows it returns 120, and it
	 * can be used before layout has run.
	 */
	public int getMenuHeight() {
		return itemHeight * mAdapter.getCount();
	}

	/**
	 * Both the item and the id of a row are just its position.
	 */
	private class MenuAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return titles.length;
		}

		@Override
		public Object getItem(int position) {
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Recycled rows already carry the fixed layout params, so these are set only on first
			// inflation; the icon and text are rebound on every call.
			if (convertView == null) {
				convertView = inflater
						.inflate(R.layout.folder_menu_item, null);
				AbsListView.LayoutParams params = new AbsListView.LayoutParams(
						menuWidth, itemHeight);
				convertView.setLayoutParams(params);
			}
			ImageView itemImg = (ImageView) convertView
					.findViewById(R.id.list_item_img);
			TextView itemText = (TextView) convertView
					.findViewById(R.id.list_item_text);
			itemImg.setImageResource(drawables[position]);
			itemText.setText(titles[position]);
			return convertView;
		}
	}
	
	/**
	 * Sets the guard flag, then posts a reset on this view's handler 500 ms later.
	 */
	private void forbitDuobleClick() {
		justClick = true;
		this.postDelayed(new Runnable() {
			
			@Override
			public void run() {
				justClick = false;
			}
		}, 500);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// A second tap within 500 ms of the last accepted one is dropped, so a listener action
		// does not run twice.
		if (menuClickListener == null || justClick) {
			return;
		}
		forbitDuobleClick();
		switch (position) {
		case ADD_APP:
			menuClickListener.addApps();
			break;

		case CHANGE_BACKGROUND:
			menuClickListener.changeBackground();
			break;

		case RENAME_FOLDER:
			menuClickListener.renameFolder();
			break;

		default:
			break;
		}
		// Runs after every accepted tap, including positions outside the three known rows.
		menuClickListener.hideFolderMenu();
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		boolean processed = false;
		// Only a MENU key down closes the menu and is consumed; the matching key up and all other
		// keys go through normal dispatch.
		if (event.getAction() == KeyEvent.ACTION_DOWN
				&& event.getKeyCode() == KeyEvent.KEYCODE_MENU) {
			menuClickListener.hideFolderMenu();
			processed = true;
		} else {
			processed = super.dispatchKeyEvent(event);
		}
		return processed;
	}

}
