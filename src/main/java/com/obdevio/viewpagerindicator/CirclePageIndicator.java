/*
 * Draws one dot per page of a ViewPager. setViewPager makes the indicator the pager's page
 * listener, replacing any listener set on the pager before. Other code that wants page events goes
 * through setOnPageChangeListener, and each event reaches that listener after the indicator has
 * updated mCurrentPage. onMeasure asks for a row width based on the page count, and onDraw centres
 * the row in the padded area, filling the current dot and outlining every dot.
 */
package com.obdevio.viewpagerindicator;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

/**
 * Draws one circle per page of the bound pager's adapter, the current page's circle filled.
 */
public class CirclePageIndicator extends View implements PageIndicator,
		ViewPager.OnPageChangeListener {

	private static final float RADIUS_DP = 4f;

	private ViewPager mViewPager;
	private ViewPager.OnPageChangeListener mListener;
	private int mCurrentPage;
	private float mRadius;
	private final Paint mPaintFill = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint mPaintStroke = new Paint(Paint.ANTI_ALIAS_FLAG);

	public CirclePageIndicator(Context context) {
		this(context, null);
	}

	public CirclePageIndicator(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public CirclePageIndicator(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		float density = getResources().getDisplayMetrics().density;
		// At density 2.0, 4 dp gives an 8 px radius.
		mRadius = RADIUS_DP * density;

		mPaintFill.setStyle(Paint.Style.FILL);
		mPaintFill.setColor(0xFFCC0000);

		mPaintStroke.setStyle(Paint.Style.STROKE);
		mPaintStroke.setColor(0xFF999999);
		// The outline is one dp wide.
		mPaintStroke.setStrokeWidth(density);
	}

	@Override
	public void setViewPager(ViewPager view) {
		mViewPager = view;
		mViewPager.setOnPageChangeListener(this);
		mCurrentPage = mViewPager.getCurrentItem();
		// requestLayout is needed because the page count, and so the measured width, can change on
		// binding.
		requestLayout();
		invalidate();
	}

	@Override
	public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
		mListener = listener;
	}

	private int getPageCount() {
		if (mViewPager == null || mViewPager.getAdapter() == null) {
			return 0;
		}
		return mViewPager.getAdapter().getCount();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		int count = getPageCount();
		// Nothing is drawn without a pager or an adapter, or when the adapter is empty.
		if (count == 0) {
			return;
		}

		// Circles sit on one row, centred, three radii apart centre to centre.
		float step = mRadius * 3;
		float rowWidth = (count - 1) * step;
		// For example, radius 8, 5 pages and a 200 px width without padding give a step of 24 and
		// a row of 96 from first to last centre. The first centre sits at (200-96)/2 = 52 and the
		// last at 148.
		float cx = getPaddingLeft()
				+ (getWidth() - getPaddingLeft() - getPaddingRight() - rowWidth) / 2f;
		float cy = getPaddingTop()
				+ (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;

		for (int i = 0; i < count; i++) {
			float x = cx + i * step;
			// The fill is drawn first, so the outline sits on top of it.
			if (i == mCurrentPage) {
				canvas.drawCircle(x, cy, mRadius, mPaintFill);
			}
			canvas.drawCircle(x, cy, mRadius, mPaintStroke);
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int count = getPageCount();
		int wantWidth = (int) (getPaddingLeft() + getPaddingRight()
				+ count * 2 * mRadius + (count > 0 ? (count - 1) * mRadius : 0) + 1);
		int wantHeight = (int) (getPaddingTop() + getPaddingBottom() + 2 * mRadius + 1);
		// resolveSize keeps the wanted size unless the parent's spec is EXACTLY, or AT_MOST a
		// smaller size.
		setMeasuredDimension(resolveSize(wantWidth, widthMeasureSpec),
				resolveSize(wantHeight, heightMeasureSpec));
	}

	@Override
	public void onPageScrolled(int position, float positionOffset,
			int positionOffsetPixels) {
		if (mListener != null) {
			mListener.onPageScrolled(position, positionOffset,
					positionOffsetPixels);
		}
	}

	@Override
	public void onPageSelected(int position) {
		// Only selection redraws; scroll offsets are passed on without moving the filled dot.
		mCurrentPage = position;
		invalidate();
		if (mListener != null) {
			mListener.onPageSelected(position);
		}
	}

	@Override
	public void onPageScrollStateChanged(int state) {
		if (mListener != null) {
			mListener.onPageScrollStateChanged(state);
		}
	}
}
