package com.galvivia.bridgetab;

import android.content.Context;
import android.graphics.Canvas;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;

/**
 * Text view drawn upside down, spans included, to be read from the far side of the device.
 */
public class UpsideDownTextView extends AppCompatTextView {

	public UpsideDownTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		canvas.save();
		canvas.rotate(180, getWidth()/2f, getHeight()/2f);
		super.onDraw(canvas);
		canvas.restore();
	}
}
