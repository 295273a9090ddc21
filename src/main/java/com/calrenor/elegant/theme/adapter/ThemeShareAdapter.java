/*
 * Lists the available share targets, each shown as an icon and a title, picked by two flags. The
 * drawables and titles arrays run in parallel, so position selects the same entry in both.
 */
package com.calrenor.elegant.theme.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.calrenor.elegant.R;

public class ThemeShareAdapter extends BaseAdapter {

	private final LayoutInflater mInflater;
	private int[] drawables;
	private int[] titles;

	/**
	 * When both flags are set, Facebook comes first and Google+ second. When only one is set, the
	 * list holds just that target.
	 */
	public ThemeShareAdapter(Context context, boolean googleServiceEnabled, boolean facebookEnabled) {
		super();
		mInflater = LayoutInflater.from(context);
		if (googleServiceEnabled && facebookEnabled) {
			drawables = new int[] { R.drawable.ic_share_to_facebook, R.drawable.ic_google_plus };
			titles = new int[] { R.string.theme_share_title_facebook, R.string.theme_share_title_google_plus };
		} else if (googleServiceEnabled && !facebookEnabled) {
			drawables = new int[] { R.drawable.ic_google_plus };
			titles = new int[] { R.string.theme_share_title_google_plus };
		} else if (!googleServiceEnabled && facebookEnabled) {
			drawables = new int[] { R.drawable.ic_share_to_facebook };
			titles = new int[] { R.string.theme_share_title_facebook };
		}
	}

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
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.theme_share_list_item, parent, false);
		}

		ImageView icon = (ImageView) convertView.findViewById(R.id.share_icon);
		TextView title = (TextView) convertView.findViewById(R.id.share_title);

		icon.setImageResource(drawables[position]);
		title.setText(titles[position]);

		// The row's tag holds the title's string resource id, which tells apart which share target
		// the row is.
		convertView.setTag(titles[position]);

		return convertView;
	}

}
