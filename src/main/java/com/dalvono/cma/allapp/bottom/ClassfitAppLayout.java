/*
 * Builds a two-row choice list for classifying the app drawer and passes the choice to a callback
 * supplied by the caller. The constructor stores the callback, fills three parallel resource
 * arrays, inflates the dialog layout into this view and attaches an adapter that reads those
 * arrays by row position. A click at position 0 runs classfitApp, position 1 runs restoreClassfit,
 * and every click then calls dimiss.
 */
package com.dalvono.cma.allapp.bottom;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.dalvono.cma.utils.UmengUtils;
import com.dalvono.launcherin.Launcher;
import com.dalvono.launcherin.R;

public class ClassfitAppLayout extends LinearLayout implements AdapterView.OnItemClickListener {
	private ListView listview;
	private int[] drawables;
	private int[] titles;
	private int[] summarys;
	private Launcher launcher;
	private Context mContext;
	private LayoutInflater inflater;
	private ClassfitCallBack callBack;
	
	public ClassfitAppLayout(Context context, ClassfitCallBack callBack) {
		super(context);
		
		this.callBack = callBack;
		init(context);
	}

	private void init(Context context) {
		mContext = context;
		launcher = (Launcher) context;
		inflater = LayoutInflater.from(context);

		// Must run before the adapter is set, since getCount and getView read these arrays.
		initData();

		inflater.inflate(R.layout.select_dialog, this, true);
		
		listview = (ListView) findViewById(R.id.select_dialog_listview);
		listview.setAdapter(new ClassfitAdapter());
		listview.setOnItemClickListener(this);
	}
	
	/**
	 * Index i in each array describes row i, so all three must keep the same length; getCount uses
	 * titles.length.
	 */
	private void initData() {
		drawables = new int[] {R.drawable.smart_classfit, R.drawable.revoke_classfit};
		titles = new int[] {R.string.smart_classfit, R.string.restore_classfit};
		summarys = new int[] {R.string.smart_classfit_summary, R.string.restore_classfit_summary};
	}

	private class ClassfitAdapter extends BaseAdapter {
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
			// Reuses a recycled row when the list passes one and inflates a new row only
			// otherwise.
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.classfit_app_item, null);
			}

			ImageView icon = (ImageView) convertView.findViewById(android.R.id.icon);
			TextView title = (TextView) convertView.findViewById(android.R.id.title);
			TextView summary = (TextView) convertView.findViewById(android.R.id.summary);

			icon.setImageResource(drawables[position]);
			title.setText(titles[position]);
			summary.setText(summarys[position]);

			return convertView;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Each case logs a usage event through UmengUtils before handing off to the callback.
		switch (position) {
		case 0:
			UmengUtils.UserEvent(mContext, "more_smart_classfit_classifit");
			callBack.classfitApp();
			break;
		case 1:
			UmengUtils.UserEvent(mContext, "more_smart_classfit_restore");
			
			callBack.restoreClassfit();
			break;
		}
		
		// Runs after either branch, so the host dismisses the dialog on every click.
		callBack.dimiss();
	}
	
	public interface ClassfitCallBack{
		public void classfitApp();
		public void restoreClassfit();
		public void dimiss();
	}
}
