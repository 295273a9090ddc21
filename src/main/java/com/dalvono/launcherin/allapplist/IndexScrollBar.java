/*
 * Draws a vertical strip of index letters and turns touches on it into letter picks. The strip's
 * height is split into one slot per letter plus one spare, with each letter's baseline at the
 * bottom of its slot, and the touch handler maps y back to a slot with the same split. When the
 * touched slot changes to a valid letter, the listener is told and the optional TextView dialog
 * shows that letter beside the strip. Lifting or cancelling clears the highlight and hides the
 * dialog.
 */
package com.dalvono.launcherin.allapplist;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.dalvono.launcherin.R;
import com.dalvono.launcherin.common.VersionManager;
import com.nineoldandroids.view.ViewHelper;

@SuppressLint("NewApi")
public class IndexScrollBar extends View {

    /**
     * The array is static, so every instance shares it and each construction reloads it from
     * sidebar_list.
     */
    public static String[] sLetters;
    private TextView mTextDialog;
    /**
     * Index of the highlighted letter, or -1 when none is touched.
     */
    private int choose = -1;
    private Paint paint = new Paint();

    /**
     * Side of the square dialog, measured once on the first pick and 0 until then.
     */
    int mDialogWidthHeight = 0;

    /**
     * Slot height from the last onDraw; the dialog position uses it, so it stays 0 until the bar
     * has been drawn.
     */
    int singleHeight;

    public IndexScrollBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView(context);
    }

    public IndexScrollBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public IndexScrollBar(Context context) {
        super(context);
        initView(context);
    }

    public void setTextView(TextView mTextDialog) {
        this.mTextDialog = mTextDialog;
    }

    private void initView(Context context) {
        sLetters = context.getResources().getStringArray(R.array.sidebar_list);
    }

    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int height = getHeight();
        singleHeight = height / (sLetters.length + 1);// 获取每一个字母的高度
        int width = getWidth(); // 获取对应宽度

        // Text is 3/5 of a slot: a 540 px bar with 26 letters gives 20 px slots and 12 px text,
        // with baselines at 20, 40, ..., 520.
        paint.setTextSize(singleHeight * 3 / 5);

        for (int i = 0; i < sLetters.length; i++) {

            if (i == choose) {
                paint.setColor(Color.WHITE);
            } else {
                paint.setColor(getResources().getColor(R.color.white_30));
            }
            // x坐标等于中间-字符串宽度的一半.
            float xPos = width / 2 - paint.measureText(sLetters[i]) / 2;
            float yPos = singleHeight * (i + 1);
            canvas.drawText(sLetters[i], xPos, yPos, paint);

        }

    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        final int action = event.getAction();
        final float y = event.getY();// 点击y坐标
        final int oldChoose = choose;

        final OnTouchingLetterChangedListener listener = onTouchingLetterChangedListener;
        // This splits the full height into sLetters.length + 1 parts, as onDraw does: y = 270 on a
        // 540 px bar with 26 letters gives 13. Out-of-range results are ignored below.
        final int c = (int) (y / getHeight() * (sLetters.length + 1));// 点击y坐标所占总高度的比例*(sLetters的长度+1)就等于点击的字母下标.

        switch (action) {
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                choose = -1;
                invalidate();
                if (mTextDialog != null) {
                    mTextDialog.clearAnimation();
                    mTextDialog.setVisibility(View.INVISIBLE);
                }
                break;

            default:
                // Move events repeat while the finger stays in one slot, so only a change of slot
                // notifies and redraws. An out-of-range slot leaves the previous pick in place.
                if (oldChoose != c) {
                    if (c >= 0 && c < sLetters.length) {
                        if (listener != null) {
                            listener.onTouchingLetterChanged(sLetters[c]);
                        }
                        if (mTextDialog != null) {
                            mTextDialog.setText(sLetters[c]);
                            // The dialog is made square using the larger of its measured sides;
                            // this runs once and is cached in mDialogWidthHeight.
                            if (mDialogWidthHeight == 0) {
                                mDialogWidthHeight = mTextDialog.getMeasuredHeight();
                                int popWidth = mTextDialog.getMeasuredWidth();
                                if (mDialogWidthHeight < popWidth) {
                                    mDialogWidthHeight = popWidth;
                                }
                                mTextDialog.setWidth(mDialogWidthHeight);
                                mTextDialog.setHeight(mDialogWidthHeight);
                                mTextDialog.setGravity(Gravity.CENTER);
                            }
                            mTextDialog.setVisibility(View.VISIBLE);
                            // View.setY needs API 11, so older releases go through ViewHelper. The
                            // dialog is centered on the letter's baseline: slot 20, index 13,
                            // height 60 and top 0 give y = 280 - 30 = 250.
                            if (VersionManager.isBeforeThanHoneyComb()) {
                                ViewHelper.setY(mTextDialog, singleHeight * (c + 1) - mTextDialog.getHeight() / 2 + mTextDialog.getTop());
                            } else {
                                mTextDialog.setY(singleHeight * (c + 1) - mTextDialog.getHeight() / 2 + mTextDialog.getTop());
                            }
                        }

                        choose = c;
                        invalidate();
                    }
                }

                break;
        }
        // Consuming every event keeps the later move, up and cancel events of the gesture coming
        // to this view.
        return true;
    }

    /**
     * Optional; when it is null, picks are still highlighted and shown in the dialog.
     */
    public OnTouchingLetterChangedListener onTouchingLetterChangedListener;

    public interface OnTouchingLetterChangedListener {
        public void onTouchingLetterChanged(String s);
    }
}
