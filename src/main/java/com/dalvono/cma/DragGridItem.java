/*
 * Abstract base for the cells of the drag grid. A subclass builds mView in inflateView. The grid's
 * click handlers call performClick and performLongClick, which pass the event on to the optional
 * listeners. The movable flag decides whether drag logic may shift the item or drop onto it.
 */
package com.dalvono.cma;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;

public abstract class DragGridItem {
    
    protected Context mContext;
    
    protected View mView;
    
    protected OnClickListener mOnClickListener;
    
    protected OnLongClickListener mOnLongClickListener;

    private boolean mCanMovePosition;
    
    private int mInitPosition;
    
    
    public DragGridItem(Context context)
    {
        mContext = context;
		
        // New items are movable by default; the grid's squeeze, hover and drop code passes over
        // items whose flag is false.
        mCanMovePosition = true;
        
        // -1 means no initial position has been assigned yet.
        setInitPosition(-1);
    }
    
	public abstract void inflateView();
    
    public View getView()
    {
        return mView;
    }
    
    public void setOnClickListener(OnClickListener l)
    {
        mOnClickListener = l;
    }
    
    public void performClick()
    {
        // With no listener set, the click is ignored.
        if(mOnClickListener!=null)  mOnClickListener.onClick();
    }
    
    public void setOnLongClickListener(OnLongClickListener l)
    {
        mOnLongClickListener = l;
    }
    
    public void performLongClick()
    {
        if(mOnLongClickListener!=null)   mOnLongClickListener.onLongClick();
    }
    
    public void onAddedToGridView()
    {
        
    }
    
    public void onRemovedFromGridView()
    {
        
    }
    public void release(){
    	// The view's tag is cast to an ImageView whose drawable is cast to a BitmapDrawable; the
    	// isRecycled check keeps a repeated call from recycling the same bitmap twice.
    	ImageView bg = (ImageView)mView.getTag();
    	if(bg != null){
    		BitmapDrawable bd = (BitmapDrawable) bg.getDrawable();
    		if(bd != null){
    			Bitmap bm = bd.getBitmap();
    			if(bm != null && !bm.isRecycled())
    				bm.recycle();
    		}
    	}
    	
    }
    
    public interface OnClickListener
    {
        void onClick();
    }
    
    public interface OnLongClickListener
    {
        void onLongClick();
    }

    public int getInitPosition() {
        return mInitPosition;
    }

    public void setInitPosition(int initPosition) {
        this.mInitPosition = initPosition;
    }

    public boolean canMovePosition() {
        return mCanMovePosition;
    }

    public void setCanMovePosition(boolean canMovePosition) {
        this.mCanMovePosition = canMovePosition;
    }
}
