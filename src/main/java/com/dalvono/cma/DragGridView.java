/*
 * Grid that lets the user long-press an item and drag a scaled snapshot of it to reorder the
 * adapter's items. A touch-down records the touch point, a long click builds the floating preview
 * in a separate window and hides the source cell, and later MOVE, UP and CANCEL events are routed
 * to onDrag, onDrop and dropEnd. Hovering over a movable cell for a short delay animates the other
 * items into their new slots by swap or squeeze, and the adapter is updated only when those
 * animations end. On drop, the preview glides to the target cell's entry in mCoordinates before
 * dropEnd removes it. The flags mItemsMoving, mDragStopping, mDragStopped and mDropFlag, together
 * with the shared mDragObj, coordinate the overlapping animation callbacks so that whichever
 * finishes last ends the drop.
 */
package com.dalvono.cma;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.PixelFormat;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListAdapter;

import com.dalvono.launcherin.common.VersionManager;
import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.AnimatorSet;
import com.nineoldandroids.animation.ValueAnimator;
import com.nineoldandroids.view.ViewHelper;

import java.util.List;

public abstract class DragGridView extends GridView implements
		AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener {
    
    private static final String LOG_TAG = "DragGridView";
    /**
     * Milliseconds the finger must stay over a new cell before the reorder animation runs.
     */
    private static final int DRAG_HOVER_EDIT_DELAY=300;
    /**
     * Milliseconds used both for the item-shift animations and for the preview's glide to its
     * final cell.
     */
    private static final int ITEM_MOVING_DURATION=200;
    
    /**
     * Preview is drawn 10% larger than the item; half the extra size is subtracted from positions
     * so it stays centred, e.g. a 100 px item gives a 110 px preview offset by 5 px.
     */
    private static final float DEFAULT_DRAG_PREVIEW_SCALE_RATIO = 1.1f;
    private static final float DEFAULT_HEIGHT_WIDTH_RATIO = 1.0f;
    
    private int mNumColumns;
    private int mSpacing;
    private WindowManager windowManager;
    private WindowManager.LayoutParams windowParams;
	private Handler mHandler = new Handler();
	/**
	 * Incremented on each entry into a new valid cell; delayed hover runnables compare it with
	 * their snapshot to tell whether the finger has moved on.
	 */
	private int dragOverCount;
	
	/**
	 * Set when the finger lifts while items are still animating, so an animation end callback
	 * finishes the drop.
	 */
	private boolean mDropFlag = false;
	
	private float mItemRatio = DEFAULT_HEIGHT_WIDTH_RATIO;
	private float mDragPreviewScaleRatio = DEFAULT_DRAG_PREVIEW_SCALE_RATIO;
	private boolean mCanSlipping = true;
	/**
	 * True from the start of a reorder until its last end callback; while set, MOVE events and new
	 * reorders are ignored.
	 */
	private boolean mItemsMoving = false;
	/**
	 * Number of squeeze animations still outstanding; the last end callback to bring it to zero
	 * commits the move.
	 */
	private int mAimationEndCount;
	/**
	 * True while a drop is in progress and the preview glide has not ended; it stops item
	 * callbacks from calling dropEnd early.
	 */
	private boolean mDragStopping = false;
	/**
	 * True outside an active drag; startDrag clears it and stopDrag sets it, so pending hover
	 * runnables cannot start a reorder after the drop.
	 */
	private boolean mDragStopped = true;
	/**
	 * Indexed by adapter position; each entry's first two values are the screen x and y the
	 * preview glides to on drop. Null, or a {0,0} entry, skips the glide.
	 */
	protected List<int[]> mCoordinates = null;
	private DragObject mDragObj;
	
	protected DragGridAdapter mAdapter;
	
	
	/**
	 * False squeezes the range between the two slots; true swaps only the two items.
	 */
	private boolean mExchangePosition = false;

	
	public DragGridView(Context context, AttributeSet attrset) {
		super(context, attrset);
		
		setSpacing(0, 0);
		
		TypedArray a = context.obtainStyledAttributes(attrset, com.android.internal.R.styleable.GridView);
		// index 5 of the GridView styleable is numColumns
		int numColumns = a.getInt(5, 1);
		setNumColumns(numColumns);
		
		// The grid is its own listener, so item clicks reach DragGridItem and long clicks start a
		// drag.
		setOnItemLongClickListener(this);
		setOnItemClickListener(this);

	}
	
	@Override  
    public void setNumColumns(int numColumns)  
    {  
        super.setNumColumns(numColumns);  
        
        mNumColumns = numColumns;  
    }
	
	@Override 
    protected void dispatchDraw(Canvas canvas) 
    {
        // Any exception thrown while drawing children is printed and swallowed instead of leaving
        // the draw pass.
        try {
            super.dispatchDraw(canvas);
        }
        catch (Exception e){
            e.printStackTrace();
        }
    }  
    
    public void setItemRatio(float ratio) 
    {
        mItemRatio = ratio;
    }

    public void setDragPreviewScaleRatio(float ratio) 
    {
        this.mDragPreviewScaleRatio = ratio;
    }
    
    public void setSpacing(int verticalSpacing, int horizontalSpacing) 
    {
        setHorizontalSpacing(horizontalSpacing);
        setVerticalSpacing(verticalSpacing);
    }

    public boolean canSlipping() 
    {
        return this.mCanSlipping;
    }

    public void setSlipping(boolean true_or_false)
    {
        mCanSlipping = true_or_false;
    }
    
    public boolean addGridItem(DragGridItem gridItem)
    {
        // Rejects null items and items whose view has not been inflated; this method does not
        // itself call notifyDataSetChanged.
        if (gridItem==null || mAdapter==null ||  gridItem.getView()==null)    return false;
        
        mAdapter.addItem(gridItem);
        
        return true;
    }
    
    public boolean addGridItems(List<DragGridItem> gridItemList)
    {
    	if(mAdapter == null) return false;
        // Returns false at the first null or uninflated item, leaving the items already added in
        // the adapter without a notifyDataSetChanged call.
        for (DragGridItem item : gridItemList)
        {
            if(item != null && item.getView() != null){
	            mAdapter.addItem(item);
            }
            else{
            	return false;
            }
        }
        mAdapter.notifyDataSetChanged();
        return true;
    }
    
    @Override  
    public void setAdapter(ListAdapter adapter)  
    {  
        super.setAdapter(adapter);  
          
        // The cast means any adapter set here must be a DragGridAdapter, or a ClassCastException
        // is thrown.
        mAdapter = (DragGridAdapter) adapter;
    }
    
    public int getItemWidth() 
	{
		// E.g. a width of 400 px, 4 columns and spacing 0 give 100 px per item.
		return this.getWidth() / getNumColumns() - mSpacing;
	}
    
    public int getItemHeight() 
    {
        // With the default ratio of 1.0 items are square; a ratio of 1.5 on a 100 px width gives
        // 150 px.
        return (int) (getItemWidth() * mItemRatio);
    }
    
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		if (mAdapter.getItem(position) instanceof DragGridItem)
			((DragGridItem)mAdapter.getItem(position)).performClick();
		
	}
	
	@TargetApi(11)
    @Override
    public int getNumColumns() 
    {
        /*getNumColumns is unsupport before Android 3.0*/
        return VersionManager.isLaterThanHoneyComb() ? super.getNumColumns() : mNumColumns;
    }
	
	
	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev){
		Log.i("app",  "gridview onInterceptTouchEvent-->"+ev.getAction());
		// Returning true on ACTION_DOWN takes the whole gesture from the children, so later events
		// reach this view's onTouchEvent.
		if(ev.getAction() != MotionEvent.ACTION_DOWN)
			return super.onInterceptTouchEvent(ev);
		else{
			// Created on the first touch and reused afterwards; prepareDrag and onTouchEvent read
			// it.
			if(mDragObj == null) mDragObj = new DragObject();
			mDragObj.x = (int) ev.getX(); //x相对于组件的左边
	        mDragObj.y = (int) ev.getY(); //y相对于组件的上边
	      //要把这些绝对坐标(rawX-x), (rawY-y)保存到了dragObj.dragOffsetX和dragOffsetY
	        mDragObj.dragOffsetX = (int) (ev.getRawX() - mDragObj.x);
	        mDragObj.dragOffsetY = (int) (ev.getRawY() - mDragObj.y);
		}
		return true;
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
		((DragGridItem)mAdapter.getItem(position)).performLongClick();
		// The item's own long-click listener runs before the drag is prepared.
		prepareDrag(view);
		return false;
	}
	
	protected void prepareDrag(View view)
    {
        // A drag starts only in touch mode, not from a key or trackball long press.
        if (view.isInTouchMode())
        {
            // -1 makes the first cell entered in onDrag count as a new position.
            mDragObj.curPosition = -1;
            // The dragged slot is found from the view's top-left corner.
            mDragObj.dragPosition = this.pointToPosition(view.getLeft(), view.getTop());
            
            if (mDragObj.dragPosition == AdapterView.INVALID_POSITION)    return;
            //长按后，待拖动的对象
            mDragObj.dragPointX = (int) (mDragObj.x - view.getLeft()+ view.getWidth() * (mDragPreviewScaleRatio - 1) / 2f);
            mDragObj.dragPointY = (int) (mDragObj.y - view.getTop()+ view.getHeight() * (mDragPreviewScaleRatio - 1) / 2f);
            
            Bitmap dragBitmap = getViewBitmap(view, mDragPreviewScaleRatio);
            mDragObj.dragItemView = view;
            startDrag(dragBitmap);
        }
    }

	private Bitmap getViewBitmap(View v, float ratio)
	{
		Bitmap result = null;

		// Focus and pressed state are cleared so the snapshot does not capture highlight
		// drawables.
		v.clearFocus();
		v.setPressed(false);

		boolean willNotCache = v.willNotCacheDrawing();
		v.setWillNotCacheDrawing(false);

		// Reset the drawing cache background color to fully transparent
		// for the duration of this operation
		int color = v.getDrawingCacheBackgroundColor();
		v.setDrawingCacheBackgroundColor(0);
		
		float alpha = ViewHelper.getAlpha(v);
		 //if the view has 0 alpha for some reason, snapshot it as 1.0f
		ViewHelper.setAlpha(v, 1.0f);

		// A cache built with a non-zero background colour is discarded so the rebuilt cache uses
		// the transparent colour set above.
		if (color != 0) {
			v.destroyDrawingCache();
		}
		v.buildDrawingCache();
		Bitmap cacheBitmap = v.getDrawingCache();
		if (cacheBitmap == null) {
			Log.e(LOG_TAG, "failed getViewBitmap(" + v + ")", new RuntimeException());
			return null;
		}

		Matrix mat = new Matrix();
		mat.postScale(ratio, ratio);
		
		// Filtered scaling gives a bitmap ratio times the cache size.
		result = Bitmap.createBitmap(cacheBitmap, 0, 0, cacheBitmap.getWidth(), cacheBitmap.getHeight(), mat, true);

		// Restore the view
		v.destroyDrawingCache();
		ViewHelper.setAlpha(v, alpha);
		v.setWillNotCacheDrawing(willNotCache);
		v.setDrawingCacheBackgroundColor(color);
		
		return result;
	}
	
	private void startDrag(Bitmap bm) 
	{
        mDropFlag = false;
		
		windowParams = new WindowManager.LayoutParams();
		windowParams.gravity = Gravity.TOP | Gravity.LEFT;
		// Screen position of the preview's top-left: local touch minus the offset inside the
		// preview plus the grid's screen origin, so the finger keeps its relative spot on the
		// preview.
		windowParams.x = mDragObj.x - mDragObj.dragPointX + mDragObj.dragOffsetX;
		windowParams.y = mDragObj.y - mDragObj.dragPointY + mDragObj.dragOffsetY;
		windowParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
		windowParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
		// NOT_TOUCHABLE lets touches pass through the preview window, so the grid keeps receiving
		// the MOVE and UP events.
		windowParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE|WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN|
				WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON|WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE;
		windowParams.format = PixelFormat.TRANSLUCENT;
		windowParams.windowAnimations = 0;
		
		ImageView imageView = new ImageView(getContext());
		imageView.setImageBitmap(bm);
		// Kept in a field because onDrag, the glide animation and dropEnd update or remove the
		// same window.
		windowManager = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
		windowManager.addView(imageView, windowParams);
		mDragObj.dragPreview = imageView;
		
		if(mDragObj.dragItemView != null && mDragObj.dragItemView.getVisibility()==View.VISIBLE)
		{
			// On older versions any attached animation is cleared first, because a parent still
			// draws a hidden child that has an animation.
			if(!VersionManager.isLaterThanHoneyComb())mDragObj.dragItemView.setAnimation(null);
			mDragObj.dragItemView.setVisibility(View.INVISIBLE);
		}

        // Resets the stop flags and hover counter so state left from a previous drag does not
        // block this one.
        mDragStopped=false;
		mDragStopping=false;
		
		dragOverCount=0;
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent ev){
        boolean handledOur;
        int action = ev.getAction();
        //待ACTION_UP时候的放下
        if (action == MotionEvent.ACTION_MOVE && (!mCanSlipping || mDragStopping || mItemsMoving))  //拖动中，且不允许滑动,可交换位置
        {
            handledOur = true;
        }
        else
        {
            // Drag handling applies only while a preview exists for a valid slot; otherwise normal
            // GridView handling (scrolling, click and long-press detection) runs.
            if (mDragObj.dragPreview != null && mDragObj.dragPosition != AdapterView.INVALID_POSITION)//目标拖动对象
            { 
            	
                int x = (int)ev.getX();
                int y = (int)ev.getY();
                switch(action)
                {
	                case MotionEvent.ACTION_UP:
	                    onDrop(x, y);             
	                    break;
	                case MotionEvent.ACTION_MOVE:
	                    onDrag(x, y);
	                    break;
	                case MotionEvent.ACTION_CANCEL:
	                    // Cancel removes the preview at once, with no reorder and no glide.
	                    dropEnd();
	                    break;
                }
                handledOur = true;
            }
            else 
            {
                handledOur = super.onTouchEvent(ev);
            }
        }
        return handledOur;
    }
	
	private void onDrag(int x, int y) 
    {
        int curPosition = this.pointToPosition(x, y);
        if(curPosition != mDragObj.curPosition)
        {
            // Non-movable cells are counted too, so entering one still makes older pending
            // runnables do nothing.
            if(curPosition != AdapterView.INVALID_POSITION)  dragOverCount++;
            
            if (curPosition != AdapterView.INVALID_POSITION
                    && ((DragGridItem)mAdapter.getItem(curPosition)).canMovePosition())
            {
                mDragObj.curPosition = curPosition;
                mHandler.postDelayed(new Runnable()
                {
                    // Snapshot taken when the runnable is posted; if another cell was entered
                    // within the delay, the counts differ. Positions are read from mDragObj only
                    // when it runs.
                    private volatile int overCount = dragOverCount;
                    
                    @Override
                    public void run()
                    {
                        if(DragGridView.this.dragOverCount==overCount)   animateUpdateGridView(mDragObj.dragPosition, mDragObj.curPosition ,false);
                    }
                    
                }, DRAG_HOVER_EDIT_DELAY);
            }  
        }

        // Same placement formula as startDrag, applied to the current finger position.
        windowParams.x = x - mDragObj.dragPointX + mDragObj.dragOffsetX;
        windowParams.y = y - mDragObj.dragPointY + mDragObj.dragOffsetY;
        windowManager.updateViewLayout(mDragObj.dragPreview, windowParams);
    }
	
	 private void animateUpdateGridView(final int dragPosition, final int curPosition, final boolean onDrop)
	    {
	        //while the drag is stopped or items are still moving, only finish a pending drop
	        if (mDragStopped || mItemsMoving)
	        {
	            // A drop that arrives while items are still moving still starts the preview glide.
	            if(onDrop)
	            {
	            	mDragStopping = true;
	            	stopDrag(curPosition);
	            }
	            return;
	        }

	        // Set before any animation starts so later hovers and MOVE events are ignored until
	        // the end callbacks clear it.
	        mItemsMoving=true;
	        
	        if(onDrop)
	        {
            	// On drop, the preview glide runs alongside the item animations; whichever
            	// finishes last calls dropEnd.
            	mDragStopping = true;
            	stopDrag(curPosition);
	        }
	        
	        if(mExchangePosition)
	        	animateExchangePosition(dragPosition, curPosition, onDrop);
	        else
	        	animateSqueezePosition(dragPosition, curPosition, onDrop);
	    }
	 
	 private void animateExchangePosition(final int dragPosition, final int curPosition, final boolean onDrop) {  
	        DragGridItem itemOfCurPositon = (DragGridItem) mAdapter.getItem(curPosition);
	        DragGridItem itemOfDragPositon = (DragGridItem) mAdapter.getItem(dragPosition);
	        
	        final View viewOfCurPosition = itemOfCurPositon.getView();
	        final View viewOfDragPosition = itemOfDragPositon.getView();
	        
	        // Only the item at curPosition slides, to the dragged item's cell, e.g. from left 200
	        // to left 100 gives a shift of -100; the dragged cell itself is hidden.
	        TranslateAnimation anim = new TranslateAnimation(
	                Animation.ABSOLUTE, 0,
	                Animation.ABSOLUTE, viewOfDragPosition.getLeft() - viewOfCurPosition.getLeft(),
	                Animation.ABSOLUTE, 0, 
	                Animation.ABSOLUTE, viewOfDragPosition.getTop() - viewOfCurPosition.getTop());
	        
	        anim.setDuration(ITEM_MOVING_DURATION);
	        
	        anim.setAnimationListener(new Animation.AnimationListener() 
	        {
	          @Override
	          public void onAnimationEnd(Animation animation) {
	              viewOfCurPosition.clearAnimation();
	              
	              // The adapter swap happens only after the animation so the layout does not jump
	              // mid-animation; dragPosition then follows the item to its new slot.
	              mAdapter.exchangeItem(dragPosition, curPosition);
	              mDragObj.dragPosition = curPosition;
	              mItemsMoving = false;
	                
                  if((onDrop || mDropFlag) && !mDragStopping && mDragObj.dragPreview != null)
                  {
                	  mDragObj.dragPreview.clearAnimation();
                      dropEnd();
                  }
	              
	          }
	          
	          @Override
	          public void onAnimationRepeat(Animation animation) { }
	          @Override
	          public void onAnimationStart(Animation animation) { }
	        });  
	        // setAnimation with invalidate starts the animation on the next draw.
	        viewOfCurPosition.setAnimation(anim);
	        invalidate();
	        
	    }
	 
	 private void animateSqueezePosition(final int dragPosition, final int curPosition,final boolean onDrop)  
	    {
	        int step, start, end;
	        
	        // Dragging from 5 to 2 animates items 2..4 forward into the slots after them; dragging
	        // from 2 to 5 animates items 3..5 back into the slots before them.
	        if (dragPosition > curPosition) 
	        {   
	            step = 1;
	            start = curPosition;
	            end = dragPosition - 1;
	        } 
	        else
	        {
	            step = -1;
	            start = dragPosition + 1;
	            end = curPosition;
	        }
	        
	        // Every slot in the range is counted; slots that do not animate are decremented at
	        // once, so only real end callbacks take the count to zero.
	        mAimationEndCount=end-start+1;
	        
	        for (int i = start; i <= end; i++)
	        {
	            DragGridItem itemOfCurPositon = (DragGridItem)mAdapter.getItem(i);
	            DragGridItem itemOfDragPositon = getNextCanMoveItem(i,step);
	            
	            // Non-movable items stay fixed, and movable ones move to the next movable slot,
	            // skipping fixed ones.
	            if(itemOfCurPositon.canMovePosition() && itemOfDragPositon!=null)
	            {
	                final View viewOfCurPosition = itemOfCurPositon.getView();
	                final View viewOfDragPosition = itemOfDragPositon.getView();
	                
	                TranslateAnimation anim = new TranslateAnimation(
	                        Animation.ABSOLUTE, 0,
	                        Animation.ABSOLUTE, viewOfDragPosition.getLeft() - viewOfCurPosition.getLeft(),
	                        Animation.ABSOLUTE, 0,
	                        Animation.ABSOLUTE, viewOfDragPosition.getTop() - viewOfCurPosition.getTop());
	                
	                anim.setDuration(ITEM_MOVING_DURATION);
	                anim.setAnimationListener(new Animation.AnimationListener() 
	                {
	                  @Override
	                  public void onAnimationEnd(Animation animation) {
	                      --mAimationEndCount;

	                      viewOfCurPosition.clearAnimation();

	                      if(mAimationEndCount<=0)
	                      {
	                          // The adapter is moved once, only after every animation in the range
	                          // has ended.
	                          mAdapter.moveItem(dragPosition, curPosition);
	                          mDragObj.dragPosition = curPosition;
	                          mItemsMoving=false;

	                          if(mDropFlag && !mDragStopping && mDragObj.dragPreview != null)
	                          {
	                        	  mDragObj.dragPreview.clearAnimation();
	                              dropEnd();
	                          }
	                      }
	                  }
	                  
	                  @Override
	                  public void onAnimationRepeat(Animation animation) { }
	                  @Override
	                  public void onAnimationStart(Animation animation) { }
	                });  
	                viewOfCurPosition.setAnimation(anim);
	            }
	            else
	            {
	                --mAimationEndCount;
	            }
	        }
	        
	        invalidate();
	    } 
	 
	 /**
	  * Returns the first movable item strictly beyond the position in the step direction, or null
	  * past either end, e.g. from 3 with step 1, a fixed item at 4 and a movable one at 5 give the
	  * item at 5.
	  */
	 private DragGridItem getNextCanMoveItem(int curPositon,int step)
	    {
	        DragGridItem item;
	        int countSize=mAdapter.getCount();
	        
	        curPositon=curPositon+step;
	        
	        while (curPositon>=0 && curPositon<countSize)
	        {
	            item=(DragGridItem)mAdapter.getItem(curPositon);
	            if(item.canMovePosition())   return item; 
	            
	            curPositon+=step;
	        }
	        
	        return null;
	    }

    private class DragObject
    {
        /**
         * x and y are the local touch at down; dragOffset is the grid's screen origin;
         * dragPosition is the dragged item's current slot; dragPoint is the touch offset inside
         * the preview; curPosition is the last movable cell hovered.
         */
        int x, y, dragOffsetX, dragOffsetY, dragPosition, dragPointX, dragPointY, curPosition;
        
        ImageView dragPreview;
        
        View dragItemView;
    }
    
    private void onDrop(int x, int y)
    {
        int curPosition = pointToPosition(x, y);
        
        // Dropping onto a different movable cell reorders at once, without the hover delay.
        if(curPosition!=AdapterView.INVALID_POSITION && curPosition!=mDragObj.dragPosition
                 && ((DragGridItem)mAdapter.getItem(curPosition)).canMovePosition())
        {   
            animateUpdateGridView(mDragObj.dragPosition,curPosition,true);
        }  

        // If items are still animating, mDropFlag defers dropEnd to their end callback.
        if(mItemsMoving)
        {
        	mDropFlag = true;
        }
        else
        {
        	// Otherwise the preview returns to the drop cell when it is valid and movable, or else
        	// to its own slot.
        	curPosition = (curPosition==AdapterView.INVALID_POSITION || !((DragGridItem)mAdapter.getItem(curPosition)).canMovePosition())? mDragObj.dragPosition : curPosition;
        	stopDrag(curPosition);
        }
        
    }
    
    private void stopDrag(int animMovePosition)
    {
        // Set first so pending hover runnables cannot start another reorder.
        mDragStopped=true;
        if (mCoordinates == null) //stop the drag-and-drop animation when there are no coordinates existed.
        {
            dropEnd();
        } 
        else 
        {
        	if(mDragObj.dragPreview != null)
        	{
        		int[] arr = mCoordinates.get(animMovePosition);
        		
        		// A {0,0} entry counts as having no target, and the preview is removed at once.
        		if(arr[0]==0 && arr[1]==0)
        		{
        			dropEnd();
        		}
        		else
        		{
        			// The target is moved up and left by half the scale growth, e.g. (1.1 - 1) *
        			// 100 / 2 = 5 px, so the enlarged preview centres on the cell.
        			int scaleOffsetWidth = (int) ((mDragPreviewScaleRatio - 1) * DragGridView.this.getItemWidth() / 2f);
	                int scaleOffsetHeight = (int) ((mDragPreviewScaleRatio - 1) * this.getItemHeight() / 2f);
	                
	                startDragViewCoordinateAnimation(arr[0]-scaleOffsetWidth,arr[1]-scaleOffsetHeight);
        		}
        		
        	}
        }
    }
    
    private void startDragViewCoordinateAnimation(int x, int y) 
    {
        ValueAnimator valueAnimatorX = ValueAnimator.ofInt(windowParams.x, x);
        valueAnimatorX.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            public void onAnimationUpdate(ValueAnimator animation) {
            	// Preview may already have been removed by dropEnd while the glide was running, so
            	// updates are skipped then.
            	if(mDragObj.dragPreview != null)
            	{
                    windowParams.x = (Integer) animation.getAnimatedValue();
                    windowManager.updateViewLayout(mDragObj.dragPreview, windowParams);
            	}
            }
        });
        ValueAnimator valueAnimatorY = ValueAnimator.ofInt(windowParams.y, y);
        valueAnimatorY.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            public void onAnimationUpdate(ValueAnimator animation) {
            	if(mDragObj.dragPreview != null)
            	{
                    windowParams.y = (Integer) animation.getAnimatedValue();
                    windowManager.updateViewLayout(mDragObj.dragPreview, windowParams);
            	}
            }
        });

        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.setDuration(ITEM_MOVING_DURATION);
        animatorSet.addListener(new Animator.AnimatorListener() 
        {
            @Override
            public void onAnimationStart(Animator animation) 
            {
                
            }

            @Override
            public void onAnimationEnd(Animator animation) 
            {
                // Cleared so a later item end callback can finish the drop; if items are already
                // done, the drop ends here.
                mDragStopping = false;

                if(!mItemsMoving && mDragObj.dragPreview != null)
                {
                	mDragObj.dragPreview.clearAnimation();
                    dropEnd();
                }
            }

            @Override
            public void onAnimationCancel(Animator animation) 
            {
                
            }

            @Override
            public void onAnimationRepeat(Animator animation)
            {
                
            }
        });
        animatorSet.playTogether(valueAnimatorX, valueAnimatorY);
        animatorSet.start();
        
    }
    
    protected void dropEnd()
    {
        // Shows the source cell again, removes the preview window, recycles the preview
        // background's bitmap if one is set, and nulls the preview so later checks see no active
        // drag.
        if(mDragObj.dragItemView!=null)  mDragObj.dragItemView.setVisibility(View.VISIBLE);
        windowManager.removeView(mDragObj.dragPreview);
        
        BitmapDrawable bitmapDrawable = (BitmapDrawable) mDragObj.dragPreview.getBackground();  
        if(bitmapDrawable != null){
        	Bitmap bitmap = bitmapDrawable.getBitmap();  
        	if(!bitmap.isRecycled())
        		bitmap.recycle();  
    	}
        mDragObj.dragPreview =  null;
    }

    protected void setDragPreviewBackgroundResource(int dragBgResourceId)
    {
        // Applies the resource to the dragged item's own grid view, not to the floating preview;
        // does nothing until a drag has set dragItemView.
        if(this.mDragObj.dragItemView != null) this.mDragObj.dragItemView.setBackgroundResource(dragBgResourceId);
    }
    
    public abstract void initialItemsCoordinates();
    
    //interchange position or squeeze
    public void setExchangePositionAction(boolean exchangePositionAction) 
    {
        // True selects animateExchangePosition; false, the default, selects
        // animateSqueezePosition.
        this.mExchangePosition = exchangePositionAction;
    }

	@Override
	public void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
	{
        // Use a very large AT_MOST height spec so the grid sizes its height to fit all of its children.
		final int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2,MeasureSpec.AT_MOST);
		
		super.onMeasure(widthMeasureSpec, expandSpec);
	}
 
}
