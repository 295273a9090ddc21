/*
 * Image view that wraps each bitmap it receives into a FastBitmapDrawable built by
 * Utilities.createIconBitmap, and recycles the bitmap of the drawable it replaces. onDraw skips
 * drawing while that bitmap is missing or recycled, so a recycled bitmap is never drawn.
 */
package com.dalvono.cma.cleanmemory;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.view.RemotableViewMethod;
import android.widget.ImageView;

import com.dalvono.launcherin.FastBitmapDrawable;
import com.dalvono.launcherin.Utilities;

public class CmImageView extends ImageView
{

    @Override
    @RemotableViewMethod
    public void setImageBitmap(Bitmap bitmap) {
          Bitmap oldBMP = null;
          // Assumes the current drawable is a FastBitmapDrawable, the kind this method installs.
          if (this.getDrawable() != null) {
              oldBMP = ((FastBitmapDrawable) this.getDrawable()).getBitmap();
          }
          
          Bitmap newBitmapItem = Utilities.createIconBitmap(new BitmapDrawable(getResources(), bitmap), getContext(), 2, false);
      
          // The new drawable is installed before the old bitmap is recycled, so the view never
          // holds a recycled bitmap.
          super.setImageDrawable(new FastBitmapDrawable(newBitmapItem));
          
          // the previous bitmap is no longer used, so release it to avoid memory leaking.
          if(oldBMP != null && !oldBMP.isRecycled()){
              oldBMP.recycle();
          }
  }
    public CmImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onDraw(Canvas arg0) {
        // do not draw a missing or recycled bitmap
        if (this.getDrawable() != null) {
            Bitmap oldBMP = ((FastBitmapDrawable) this.getDrawable()).getBitmap();
            if (oldBMP != null && !oldBMP.isRecycled()) {
                super.onDraw(arg0);
            }
        }
    }

}
