/*
 * onTouchEvent runs a small state machine. A down on a handle enters drag mode through startDrag,
 * and each move updates mDragY and repaints. An up or cancel leaves drag mode through stopDrag
 * before the drop or remove listener is told. dispatchDraw paints the captured row picture over
 * the children while drag mode is on, and touches that do not start on a handle get the normal
 * ListView handling.
 */
package com.obdevio.bgnnews.DragNDrop;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import com.obdevio.bgnnews.R;

/**
 * A ListView whose rows can be dragged by their handle (R.id.di_dragImg). While a row is dragged
 * a picture of it follows the finger. Released inside the list the row is dropped on the row
 * under the finger; released outside the list's bounds it is removed.
 */
public class DragNDropListView extends ListView {

	boolean mDragMode;

	int mStartPosition;
	int mDragY;
	/**
	 * The distance from the row's top to the finger at the down event keeps the picture from
	 * jumping: with a row top of 100 and the finger at 130 it is 30, and the picture is drawn at
	 * the finger's height minus 30.
	 */
	int mDragOffset;
	View mDragView;
	Bitmap mDragBitmap;

	DropListener mDropListener;
	RemoveListener mRemoveListener;
	DragListener mDragListener;

	public DragNDropListView(Context context) {
		super(context);
	}

	public DragNDropListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public DragNDropListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public void setDropListener(DropListener l) {
		mDropListener = l;
	}

	public void setRemoveListener(RemoveListener l) {
		mRemoveListener = l;
	}

	public void setDragListener(DragListener l) {
		mDragListener = l;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// Masking drops the pointer index bits, so the multi-touch variants compare as plain
		// actions.
		final int action = ev.getAction() & MotionEvent.ACTION_MASK;
		final int x = (int) ev.getX();
		final int y = (int) ev.getY();

		if (action == MotionEvent.ACTION_DOWN) {
			int position = pointToPosition(x, y);
			if (position != INVALID_POSITION) {
				// getChildAt counts from the first visible row, so position 12 with row 10 first
				// on screen is child 2.
				View item = getChildAt(position - getFirstVisiblePosition());
				View handle = item.findViewById(R.id.di_dragImg);
				if (handle != null) {
					Rect r = new Rect();
					handle.getDrawingRect(r);
					// Moves the handle's own rect into list coordinates so it can be tested
					// against the event's x and y.
					offsetDescendantRectToMyCoords(handle, r);
					if (r.contains(x, y)) {
						startDrag(item, position, y);
						// Consuming the down keeps the list from starting its own scroll or click
						// for this gesture.
						return true;
					}
				}
			}
		}

		// Outside drag mode every event goes to the normal list handling, including a down that
		// missed the handle.
		if (!mDragMode)
			return super.onTouchEvent(ev);

		switch (action) {
		case MotionEvent.ACTION_MOVE:
			mDragY = y;
			invalidate();
			if (mDragListener != null)
				mDragListener.onDrag(x, y, this);
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			stopDrag();
			// A cancelled gesture ends the drag without dropping or removing anything.
			if (action == MotionEvent.ACTION_CANCEL)
				break;
			// The bounds are the list's own size, so an x of -5 or a y past getHeight counts as
			// released outside.
			if (x < 0 || x > getWidth() || y < 0 || y > getHeight()) {
				if (mRemoveListener != null)
					mRemoveListener.onRemove(mStartPosition);
			} else if (mDropListener != null) {
				// mStartPosition comes from the down event, and the target comes from the finger's
				// height over the rows now visible.
				mDropListener.onDrop(mStartPosition, positionAt(y));
			}
			break;
		}
		return true;
	}

	private void startDrag(View item, int position, int y) {
		mDragMode = true;
		mStartPosition = position;
		mDragView = item;
		mDragY = y;
		// Kept for dispatchDraw, which places the picture relative to the finger.
		mDragOffset = y - item.getTop();

		if (mDragListener != null)
			mDragListener.onStartDrag(item);

		// The picture is taken after onStartDrag so it shows what the listener made of the row.
		if (item.getWidth() > 0 && item.getHeight() > 0) {
			mDragBitmap = Bitmap.createBitmap(item.getWidth(), item.getHeight(),
					Bitmap.Config.ARGB_8888);
			item.draw(new Canvas(mDragBitmap));
		}
		invalidate();
	}

	private void stopDrag() {
		mDragMode = false;
		if (mDragListener != null)
			mDragListener.onStopDrag(mDragView);
		mDragView = null;
		if (mDragBitmap != null) {
			// Each drag makes a new bitmap, so the old one is recycled here; dispatchDraw checks
			// for null and never draws a recycled one.
			mDragBitmap.recycle();
			mDragBitmap = null;
		}
		invalidate();
	}

	/** The position of the row at height y; below the last row it is the last row. */
	private int positionAt(int y) {
		// Children run from top to bottom, so the first one whose bottom lies below y holds it; a
		// y above the first child still gives the first visible row.
		for (int i = 0; i < getChildCount(); i++) {
			if (y < getChildAt(i).getBottom())
				return getFirstVisiblePosition() + i;
		}
		return getLastVisiblePosition();
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		// Drawn after the children so the picture floats above them; x stays 0, so it moves only
		// vertically.
		if (mDragMode && mDragBitmap != null)
			canvas.drawBitmap(mDragBitmap, 0, mDragY - mDragOffset, null);
	}
}
