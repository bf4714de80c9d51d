/*
 * Measures as a plain TextView would with the two specs exchanged, reports the result transposed,
 * and draws the normal text layout onto a canvas rotated about the right edge.
 */
package com.obdevio.bgnnews.CustomObjects;

import android.content.Context;
import android.graphics.Canvas;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * A TextView whose text is drawn turned 90 degrees clockwise, reading from top to bottom. Width
 * and height are measured swapped.
 */
public class VerticleTextView extends TextView {

	public VerticleTextView(Context context) {
		super(context);
	}

	public VerticleTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public VerticleTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// A 40 by 200 slot is measured as 200 wide and 40 high, and the result is then swapped
		// back.
		super.onMeasure(heightMeasureSpec, widthMeasureSpec);
		setMeasuredDimension(getMeasuredHeight(), getMeasuredWidth());
	}

	@Override
	protected void onDraw(Canvas canvas) {
		TextPaint paint = getPaint();
		paint.setColor(getCurrentTextColor());
		paint.drawableState = getDrawableState();

		canvas.save();
		// The shift by the width plus the 90-degree turn put the text's top-left at the view's
		// top-right; the padding shift then runs in the text's own axes.
		canvas.translate(getWidth(), 0);
		canvas.rotate(90);
		canvas.translate(getCompoundPaddingLeft(), getExtendedPaddingTop());
		getLayout().draw(canvas);
		canvas.restore();
	}
}
