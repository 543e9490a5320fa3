/*
 * Stand-in for org.askerov.dynamicgrid.DynamicGridView, from a grid library that no package
 * registry serves. Written from this app's callers alone: a GridView whose startEditMode(position)
 * lets the user drag that cell; moving over another cell reorders the BaseDynamicGridAdapter, and
 * lifting the finger calls OnDropListener.onActionDrop().
 */
package org.askerov.dynamicgrid;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;

/**
 * Lets a grid cell be dragged: startEditMode draws the visible cell into a bitmap, which
 * dispatchDraw paints at mMobileBounds. On each ACTION_MOVE, onTouchEvent shifts those bounds,
 * calls the adapter's reorderItems when the finger crosses another cell, and scrolls near the top
 * or bottom eighth of the height. Lifting or cancelling calls the OnDropListener, or stopEditMode
 * when none is set, so a listener must end edit mode itself. The adapter must be a
 * BaseDynamicGridAdapter, because the move step casts to it.
 */
public class DynamicGridView extends GridView {

    public interface OnDropListener {
        void onActionDrop();
    }

    public interface OnDragListener {
        void onDragStarted(int position);

        void onDragPositionsChanged(int oldPosition, int newPosition);
    }

    private OnDropListener mDropListener;
    private OnDragListener mDragListener;
    private boolean mEditMode;
    private boolean mCanScroll = true;
    private int mMobilePosition = INVALID_POSITION;
    private final Rect mMobileBounds = new Rect();
    private BitmapDrawable mHoverCell;
    private int mLastX;
    private int mLastY;

    public DynamicGridView(Context context) {
        super(context);
    }

    public DynamicGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DynamicGridView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setOnDropListener(OnDropListener listener) {
        mDropListener = listener;
    }

    public void setOnDragListener(OnDragListener listener) {
        mDragListener = listener;
    }

    /** Whether the grid scrolls when the dragged cell nears its top or bottom edge. */
    public void setCanScroll(boolean canScroll) {
        mCanScroll = canScroll;
    }

    /** Picks up the cell at position; it follows the finger until the finger lifts. */
    public void startEditMode(int position) {
        View cell = getChildAt(position - getFirstVisiblePosition());
        if (cell == null) {
            return;
        }
        mEditMode = true;
        mMobilePosition = position;
        mMobileBounds.set(cell.getLeft(), cell.getTop(), cell.getRight(), cell.getBottom());
        Bitmap bitmap = Bitmap.createBitmap(Math.max(cell.getWidth(), 1), Math.max(cell.getHeight(), 1),
                Bitmap.Config.ARGB_8888);
        cell.draw(new Canvas(bitmap));
        mHoverCell = new BitmapDrawable(getResources(), bitmap);
        if (mDragListener != null) {
            mDragListener.onDragStarted(position);
        }
        invalidate();
    }

    public void stopEditMode() {
        mEditMode = false;
        mMobilePosition = INVALID_POSITION;
        notifyDeletedMobileView();
    }

    /** Forgets the dragged cell, after its item was taken out of the adapter. */
    public void notifyDeletedMobileView() {
        mHoverCell = null;
        mMobileBounds.setEmpty();
        invalidate();
    }

    /** The dragged cell's current rect in this grid's coordinates, empty when nothing is dragged. */
    public Rect getMobileViewBounds() {
        return new Rect(mMobileBounds);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int x = (int) event.getX();
        int y = (int) event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mLastX = x;
                mLastY = y;
                break;
            case MotionEvent.ACTION_MOVE:
                if (!mEditMode) {
                    break;
                }
                mMobileBounds.offset(x - mLastX, y - mLastY);
                mLastX = x;
                mLastY = y;
                int target = pointToPosition(x, y);
                if (target != INVALID_POSITION && target != mMobilePosition) {
                    ((BaseDynamicGridAdapter) getAdapter()).reorderItems(mMobilePosition, target);
                    if (mDragListener != null) {
                        mDragListener.onDragPositionsChanged(mMobilePosition, target);
                    }
                    mMobilePosition = target;
                }
                int edge = getHeight() / 8;
                if (mCanScroll && y < edge) {
                    smoothScrollBy(-edge, 0);
                } else if (mCanScroll && y > getHeight() - edge && y < getHeight()) {
                    smoothScrollBy(edge, 0);
                }
                invalidate();
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (!mEditMode) {
                    break;
                }
                // The grid's own gesture ends here too, so no click follows the drop.
                MotionEvent cancel = MotionEvent.obtain(event);
                cancel.setAction(MotionEvent.ACTION_CANCEL);
                super.onTouchEvent(cancel);
                cancel.recycle();
                if (mDropListener != null) {
                    mDropListener.onActionDrop();
                } else {
                    stopEditMode();
                }
                return true;
        }
        return super.onTouchEvent(event);
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        if (mHoverCell != null) {
            mHoverCell.setBounds(mMobileBounds);
            mHoverCell.draw(canvas);
        }
    }
}
