/*
 * A CellLayout page that, while the launcher is in its shrunk state, draws an add icon at its
 * centre and adds a workspace screen when that icon is tapped. onTouchEvent records where the
 * press began, and the click listener from setOnclickListenerWhenShrink hit-tests that stored
 * point against the icon's bounds, because onClick gets no coordinates.
 */
package com.dalvono.launcherin;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * 用于新加屏幕的Celllayout
 *
 */
public class AddCellLayout extends CellLayout {
	/**
	 * Decoded once per instance; its size sets both the drawn icon and the tappable area.
	 */
	Bitmap screenAddBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.privacy_add_normal);
	private float downX,downY;
	public AddCellLayout(Context context) {
		super(context);
	}
	
	public AddCellLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

    public AddCellLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Only this constructor runs init, so the other two do not replace mNormalBackground or
        // clear mCellPaint.
        init(context);
    }
    
    private void  init(Context context){
    	mNormalBackground = context.getResources().getDrawable(R.drawable.zoom_add_background);
    	mNormalBackground.setFilterBitmap(true);
    	mCellPaint = null;
    }
    
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (Launcher.sShrinkState && event.getAction() == MotionEvent.ACTION_DOWN) {
            downX=event.getX();
            downY=event.getY();
        }
        return super.onTouchEvent(event);
    }
	
	@Override
	public void draw(Canvas canvas) {
		super.draw(canvas);
		if (Launcher.sShrinkState) {
			int iconWidth = screenAddBitmap.getWidth();
			tempPaint.setAntiAlias(true);
			// The bitmap width is used for both offsets; integer division rounds down, e.g. view
			// 400 wide and icon 100 wide gives x 150.
			canvas.drawBitmap(screenAddBitmap, (getWidth() - iconWidth) / 2, (getHeight() - iconWidth) / 2, tempPaint);
		}
	}
	
	private boolean isAddScreen(float downX,float downY){
		// Inclusive box centred on the view: with width 400 and a 100-pixel bitmap, presses with x
		// from 150 to 250 count.
		return (downX>=getWidth()/2-screenAddBitmap.getWidth()/2&&downX<=getWidth()/2+screenAddBitmap.getWidth()/2
				&&downY>=getHeight()/2-screenAddBitmap.getHeight()/2&&downY<=getHeight()/2+screenAddBitmap.getHeight()/2);
	}
	
    @Override
    public void setOnclickListenerWhenShrink(){
        this.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View arg0) {
                hasDeleteButton = true;
                Workspace mWorkspace = (Workspace) getParent();
                if(Launcher.sShrinkState){
                    // Below 9 children a screen is added; at exactly 9 this add page is deleted
                    // and a last screen added in its place; above 9, or a press outside the icon,
                    // does nothing.
                    if (isAddScreen(downX,downY) && mWorkspace.getChildCount() < 9) {
                        mWorkspace.addOneScreenWhenShrink();
                        invalidateOtherCellLayout(mWorkspace);
                    } else if(isAddScreen(downX,downY) && mWorkspace.getChildCount() == 9){
                        mWorkspace.deleteAddCellLayout();
                        mWorkspace.addTheLastScreenWhenShrink();
                        invalidateOtherCellLayout(mWorkspace);
                    }
                }
            }
        });
    }
}
