/*
 * Records an unlock pattern drawn on a 3x3 dot grid and reports it. onTouchEvent turns each touch
 * point into a cell through cellAt and appends it with addCell, which also takes a cell passed
 * over in between. On up, complete builds the pattern string for the listener. mCells, mDrawing
 * and mWrong are shared with onDraw, which draws the lines, the trailing line to the finger and
 * the dots from them. A too-short pattern stays in the wrong colour until mClear resets it.
 */
package com.dalvono.cma.keyguard.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * A 3x3 grid of dots to draw an unlock pattern on. The cells are numbered 0 to 8 row by row; a
 * finished pattern is handed to the listener as its cell numbers in drawing order ("0478"). A
 * pattern of fewer than {@link #MIN_CELLS} cells is shown as wrong, cleared, and handed on as "".
 */
public class KeyguardViewPasswordPatternView extends View {

    public interface OnCompleteListener {
        void onComplete(String pwd);
    }

    static final int MIN_CELLS = 4;
    /**
     * Milliseconds a too-short pattern stays on screen in the wrong colour before mClear wipes it.
     */
    private static final long CLEAR_DELAY = 500;

    /**
     * Cell numbers in the order they were entered; addCell keeps them free of duplicates.
     */
    private final List<Integer> mCells = new ArrayList<Integer>();
    private final Paint mDotPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mLinePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private OnCompleteListener mListener;
    /**
     * The latest touch point; onDraw uses it for the line from the last cell to the finger.
     */
    private float mTouchX;
    private float mTouchY;
    private boolean mDrawing;
    private boolean mWrong;

    private final Runnable mClear = new Runnable() {
        @Override
        public void run() {
            reset();
        }
    };

    public KeyguardViewPasswordPatternView(Context context) {
        this(context, null);
    }

    public KeyguardViewPasswordPatternView(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = getResources().getDisplayMetrics().density;
        mLinePaint.setStyle(Paint.Style.STROKE);
        // The line width is 4 dp, for example 8 px at density 2.
        mLinePaint.setStrokeWidth(4 * density);
        mLinePaint.setStrokeCap(Paint.Cap.ROUND);
    }

    public void setOnCompleteListener(OnCompleteListener listener) {
        mListener = listener;
    }

    /**
     * Clears the pattern.
     */
    public void reset() {
        // A pending clear is cancelled first, so a timer from an earlier wrong pattern cannot wipe
        // a new one.
        removeCallbacks(mClear);
        mCells.clear();
        mDrawing = false;
        mWrong = false;
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int w = MeasureSpec.getSize(widthMeasureSpec);
        int h = MeasureSpec.getSize(heightMeasureSpec);
        int side;
        // An unbounded height, as inside a scroll view, makes the view square on its width;
        // otherwise it takes the smaller side. With at most 900 wide and 1200 high the side is
        // 900, and resolveSize keeps each dimension within its spec.
        if (MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.UNSPECIFIED) {
            side = w;
        } else if (MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.UNSPECIFIED) {
            side = h;
        } else {
            side = Math.min(w, h);
        }
        setMeasuredDimension(resolveSize(side, widthMeasureSpec), resolveSize(side, heightMeasureSpec));
    }

    private float cellSize() {
        // The grid is square and fits the smaller inner side: a 900x1200 view without padding
        // gives 300 px cells.
        return Math.min(getWidth() - getPaddingLeft() - getPaddingRight(),
                getHeight() - getPaddingTop() - getPaddingBottom()) / 3f;
    }

    private float centerX(int cell) {
        float size = cellSize();
        // Leftover space on the longer side is split evenly to centre the grid. In a 900x1200
        // view, top is (1200 - 900) / 2 = 150, so cell 4's centre is at 450, 600.
        float left = getPaddingLeft() + (getWidth() - getPaddingLeft() - getPaddingRight() - 3 * size) / 2;
        return left + size * (cell % 3) + size / 2;
    }

    private float centerY(int cell) {
        float size = cellSize();
        float top = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom() - 3 * size) / 2;
        return top + size * (cell / 3) + size / 2;
    }

    /**
     * The cell whose dot area (a third of the cell around its centre) holds the point, or -1.
     */
    private int cellAt(float x, float y) {
        // A point counts if it lies within a third of a cell size of a centre on both axes; with
        // 300 px cells that is 100 px, so a point between dots matches nothing.
        float hit = cellSize() / 3;
        for (int cell = 0; cell < 9; cell++) {
            if (Math.abs(x - centerX(cell)) <= hit && Math.abs(y - centerY(cell)) <= hit) {
                return cell;
            }
        }
        return -1;
    }

    /**
     * Adds a cell; a cell lying straight between the last one and this one is taken on the way.
     */
    private void addCell(int cell) {
        // -1 (no dot hit) and dots already in the pattern are ignored, so the pattern never
        // repeats a dot.
        if (cell < 0 || mCells.contains(cell)) {
            return;
        }
        if (!mCells.isEmpty()) {
            int last = mCells.get(mCells.size() - 1);
            // Two cells have a cell midway between them only when both their row sum and column
            // sum are even. From 0 to 8 the sums are 2 and 2, giving middle 4; from 0 to 2 the
            // sums are 0 and 2, giving middle 1; from 0 to 5 the row sum is 1, so there is none.
            int row = cell / 3 + last / 3;
            int col = cell % 3 + last % 3;
            if (row % 2 == 0 && col % 2 == 0) {
                int middle = (row / 2) * 3 + col / 2;
                if (middle != last && !mCells.contains(middle)) {
                    mCells.add(middle);
                }
            }
        }
        mCells.add(cell);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // A disabled view returns false, so it neither draws nor keeps the gesture.
        if (!isEnabled()) {
            return false;
        }
        mTouchX = event.getX();
        mTouchY = event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Each new touch starts a fresh pattern, dropping a pattern still showing as
                // wrong.
                reset();
                mDrawing = true;
                addCell(cellAt(mTouchX, mTouchY));
                break;
            case MotionEvent.ACTION_MOVE:
                if (mDrawing) {
                    // The batched historical points are checked too, so a fast stroke across a dot
                    // still picks it up.
                    for (int i = 0; i < event.getHistorySize(); i++) {
                        addCell(cellAt(event.getHistoricalX(i), event.getHistoricalY(i)));
                    }
                    addCell(cellAt(mTouchX, mTouchY));
                }
                break;
            case MotionEvent.ACTION_UP:
                if (mDrawing) {
                    addCell(cellAt(mTouchX, mTouchY));
                    mDrawing = false;
                    complete();
                }
                break;
            case MotionEvent.ACTION_CANCEL:
                reset();
                break;
            default:
                break;
        }
        // Every handled event redraws, which keeps the trailing line following the finger.
        invalidate();
        return true;
    }

    private void complete() {
        // An empty pattern, such as a tap between dots, is not reported at all.
        if (mCells.isEmpty()) {
            return;
        }
        String pwd = "";
        // The listener is still called, with "", after the wrong state is shown and the delayed
        // clear is posted.
        if (mCells.size() < MIN_CELLS) {
            mWrong = true;
            postDelayed(mClear, CLEAR_DELAY);
        } else {
            // For example, cells [0, 1, 2, 5] become "0125".
            StringBuilder sb = new StringBuilder();
            for (int cell : mCells) {
                sb.append(cell);
            }
            pwd = sb.toString();
        }
        if (mListener != null) {
            mListener.onComplete(pwd);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // The pending clear is removed so it cannot run on a detached view.
        removeCallbacks(mClear);
        super.onDetachedFromWindow();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float size = cellSize();
        // Before layout the size is 0, and nothing is drawn.
        if (size <= 0) {
            return;
        }
        int color = mWrong ? Color.rgb(0xff, 0x55, 0x55) : Color.WHITE;
        mLinePaint.setColor(color);
        // setAlpha must follow setColor, because setColor also replaces the alpha.
        mLinePaint.setAlpha(0xb0);
        for (int i = 1; i < mCells.size(); i++) {
            int a = mCells.get(i - 1);
            int b = mCells.get(i);
            canvas.drawLine(centerX(a), centerY(a), centerX(b), centerY(b), mLinePaint);
        }
        if (mDrawing && !mCells.isEmpty()) {
            int last = mCells.get(mCells.size() - 1);
            canvas.drawLine(centerX(last), centerY(last), mTouchX, mTouchY, mLinePaint);
        }
        for (int cell = 0; cell < 9; cell++) {
            boolean chosen = mCells.contains(cell);
            mDotPaint.setColor(chosen ? color : Color.WHITE);
            mDotPaint.setAlpha(chosen ? 0xff : 0x80);
            // Chosen dots are drawn larger, with radius size / 7 against size / 10; with 300 px
            // cells that is about 43 px against 30 px.
            canvas.drawCircle(centerX(cell), centerY(cell), size / (chosen ? 7 : 10), mDotPaint);
        }
    }
}
