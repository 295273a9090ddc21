/*
 * Base for the grid switches: it stores the switch ID and display mode, builds the icon-and-text
 * view from a layout, and offers setters that update that view. The inflated layout carries its
 * ImageView as its tag, which setIconResource and subclasses read, so a subclass must inflate
 * before calling the view setters. Receiver registration is tied to being added to and removed
 * from the grid, guarded by a flag.
 */
package com.dalvono.launcherin.menu.switches;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalvono.cma.DragGridItem;
import com.dalvono.launcherin.R;

public abstract class SwitchItem extends DragGridItem {

	private MoboSwitchesFactory.MoboSwitchID mId;
	private MoboSwitch.SwitchMode mMode;
    /**
     * Tracks whether the subclass receiver is registered. A repeated add therefore does not call
     * registerBroadcastReceiver twice, and a remove without a matching add does not unregister.
     */
    private boolean mBroadcastReceiverRegistered;
    
	
	public SwitchItem(Context context, MoboSwitch.SwitchMode mode, MoboSwitchesFactory.MoboSwitchID id) {
		super(context);
		this.mContext = context;
		this.mMode = mode;
        this.mId = id;
        this.mBroadcastReceiverRegistered = false;
	}
	public MoboSwitchesFactory.MoboSwitchID getSwitchId() {
		return mId;
	}
	
    public MoboSwitch.SwitchMode getMode() {
        return mMode;
	}
    
    /**
     * Sets the switch icon resource.
     */
	public void setIconResource(int resId) {
    	((ImageView)this.mView.getTag()).setImageResource(resId);
	}

    public void setTextColor(int resId) {
        Resources resource = mContext.getResources();
        // resId is a color resource. The color state list is applied to the text view only when
        // one is returned.
        ColorStateList csl = resource.getColorStateList(resId);
        if (csl != null) {
        	TextView textView = (TextView) mView.findViewById(R.id.text_view);
            textView.setTextColor(csl);
        }
    }
    public void setText(String text) {
        TextView textView = (TextView) mView.findViewById(R.id.text_view);
        textView.setText(text);

    }
    public void inflateSwitchItem(int imgId, int textId) {
        inflaterTextViewSwitchItem(imgId, textId);
    }
	
    private void inflaterTextViewSwitchItem(int imgId, int textId) {

		// clip Text view
		LinearLayout layout = (LinearLayout) LayoutInflater.from(this.mContext).inflate(
				R.layout.switches_settings_grid_item, null);
		
		ImageView imageView = (ImageView)layout.findViewById(R.id.image_view);
		Drawable drawable = mContext.getResources().getDrawable(imgId);
		imageView.setImageDrawable(drawable);
		
		TextView textView = (TextView)layout.findViewById(R.id.text_view);
		textView.setText(textId);			
		// Storing the ImageView as the layout's tag lets setIconResource and subclasses reach it
		// without a view lookup.
		layout.setTag(imageView);
		this.mView = layout;
	}
    
    
    public abstract void updateSwitchState();

    /**
     * Override the performLongClick to forbidden the long click of switch item in quick setting mode.
     */
    @Override
    public void performLongClick() {
        // In quick setting mode the inherited long-click handling is skipped entirely. Every other
        // mode passes the long click through.
        if (mMode != MoboSwitch.SwitchMode.QUICK_SETTING) {
            super.performLongClick();
        }
    }
    @Override
    public void onAddedToGridView() {
        registerBroadcastReceiverIfNeeded();
    }

    @Override
    public void onRemovedFromGridView() {
        unregisterBroadcastReceiverIfNeeded();
    }
    
    public void registerBroadcastReceiverIfNeeded() {
        if (!mBroadcastReceiverRegistered) {
            registerBroadcastReceiver();
            mBroadcastReceiverRegistered = true;
        }
    }

    public void unregisterBroadcastReceiverIfNeeded() {
        if (mBroadcastReceiverRegistered) {
            unregisterBroadcastReceiver();
            mBroadcastReceiverRegistered = false;
        }
    }
    protected abstract void registerBroadcastReceiver();
    protected abstract void unregisterBroadcastReceiver();

}
