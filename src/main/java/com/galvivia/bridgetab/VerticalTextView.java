package com.galvivia.bridgetab;

import android.content.Context;
import android.graphics.Canvas;
import android.support.v7.widget.AppCompatTextView;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.Gravity;

/**
 * Text view whose text, spans included, runs vertically. As in VerticalTextButton2, gravity bottom
 * in the layout turns it 90° clockwise (read top to bottom), anything else 90° anticlockwise.
 */
public class VerticalTextView extends AppCompatTextView {
	boolean down;

	public VerticalTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		down = (getGravity() & Gravity.VERTICAL_GRAVITY_MASK) == Gravity.BOTTOM;
	}

	// The text is laid out along the height, so the sides are swapped for measuring.
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(heightMeasureSpec, widthMeasureSpec);
		setMeasuredDimension(getMeasuredHeight(), getMeasuredWidth());
	}

	@Override
	protected void onDraw(Canvas canvas) {
		TextPaint paint = getPaint();
		paint.setColor(getCurrentTextColor());
		paint.drawableState = getDrawableState();
		canvas.save();
		if (down) {
			canvas.translate(getWidth(), 0);
			canvas.rotate(90);
		} else {
			canvas.translate(0, getHeight());
			canvas.rotate(-90);
		}
		canvas.translate(getCompoundPaddingLeft(), getExtendedPaddingTop());
		getLayout().draw(canvas);
		canvas.restore();
	}
}
