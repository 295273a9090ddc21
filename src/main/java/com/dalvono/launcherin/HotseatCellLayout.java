/*
 * Hides the labels of items docked in the hotseat and restores them when the items leave. On add,
 * the text of a TextView child, or of the label inside a CmaWidgetHostView's first child, is saved
 * in mTextMap and blanked. On removal the saved text is put back and the entry dropped. Folder
 * icons have their label hidden and shown instead. Drawing of children, including their
 * reflections, goes to HotseatCellLayoutChildren.
 */
package com.dalvono.launcherin;

import android.content.Context;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import java.util.HashMap;

public class HotseatCellLayout extends CellLayout {
	private PaintFlagsDrawFilter mFilter = new PaintFlagsDrawFilter(0,
			Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);

	Launcher mLauncher;

	public HotseatCellLayout(Context context) {
		this(context, null);
	}

	public HotseatCellLayout(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public HotseatCellLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		// The context must be a Launcher, or this cast throws a ClassCastException.
		mLauncher = (Launcher) context;
	}

	@Override
	protected CellLayoutChildren createCellLayoutChildren(Context context) {
		// Makes mChildren a HotseatCellLayoutChildren; the cast in resetReflectBitmap depends on
		// this override.
		return new HotseatCellLayoutChildren(context);
	}

	public void resetReflectBitmap() {
		((HotseatCellLayoutChildren) mChildren).resetReflectBitmap();
	}

	/**
	 * The key is the label view and the value is the text it showed before being blanked in the
	 * dock.
	 */
	HashMap<TextView, CharSequence> mTextMap = new HashMap<TextView, CharSequence>();

	@Override
	public boolean addViewToCellLayout(View child, int index, int childId, CellLayout.LayoutParams params,
			boolean markCells) {
		if (child instanceof FolderIcon) {
			((FolderIcon) child).setTextVisible(false);
		}
		// The text is saved and cleared before super adds the view, so the label is already blank
		// when the dock first lays it out.
		if (child instanceof TextView) {
			TextView tmpText = (TextView) child;
			mTextMap.put(tmpText, tmpText.getText());
			tmpText.setText(null);
		} else if (child instanceof CmaWidgetHostView) {
			View child0 = ((CmaWidgetHostView) child).getChildAt(0);
			if (child0 instanceof TextView) {
				TextView tmpText = (TextView) child0;
				mTextMap.put(tmpText, tmpText.getText());
				tmpText.setText(null);
			} else {
				// A first child that is not a TextView is cast to ICmaWidgetLayer, which throws if
				// it doesn't implement it; a null label means there is nothing to hide.
				TextView tmpText = ((ICmaWidgetLayer) child0).getInnerTextViewForDockbar();
				if (tmpText != null) {
					mTextMap.put(tmpText, tmpText.getText());
					tmpText.setText(null);
				}
			}
		}
		return super.addViewToCellLayout(child, index, childId, params, markCells);
	}

	@Override
	public void removeView(View view) {
		if (view instanceof FolderIcon) {
			((FolderIcon) view).setTextVisible(true);
		}
		if (view instanceof TextView) {
			TextView tmpText = (TextView) view;
			// remove returns null for a view whose text was never saved, so such a view ends up
			// with its text set to null.
			CharSequence text = mTextMap.remove(tmpText);
			tmpText.setText(text);
		} else if (view instanceof CmaWidgetHostView) {
			View child0 = ((CmaWidgetHostView) view).getChildAt(0);
			if (child0 instanceof TextView) {
				TextView tmpText = (TextView) child0;
				CharSequence text = mTextMap.remove(tmpText);
				tmpText.setText(text);
			} else {
				TextView tmpText = ((ICmaWidgetLayer) child0).getInnerTextViewForDockbar();
				if (tmpText != null) {
					CharSequence text = mTextMap.remove(tmpText);
					tmpText.setText(text);
				}
			}
		}
		super.removeView(view);
	}

	/**
	 * Only changes text that is currently saved for a docked label; for any other view this does
	 * nothing, and its caller must set the text directly.
	 */
	public void updateViewText(TextView v, CharSequence r) {
		if (mTextMap.containsKey(v)) {
			mTextMap.put(v, r);
		}
	}
}
