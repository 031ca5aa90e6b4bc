package com.galvivia.bridgetab;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.support.v7.widget.AppCompatButton;
import android.util.AttributeSet;

/**
 * Button that draws its label (the "trick") itself with a private Paint, fitted to the view, in the
 * bold face or, after setsymbol, in the cards font. The label is not the view's text, so every
 * TrickButton measures the same, labelled or not.
 */
public class TrickButton extends AppCompatButton {
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Rect mTextBounds = new Rect();
	private String trick = "";
	private int colour = Color.WHITE;
	private Typeface face = Typeface.DEFAULT_BOLD;

	public TrickButton(Context context) {
		super(context);
	}

	public TrickButton(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public TrickButton(Context context, String new_trick) {
		super(context);
		trick = new_trick;
	}

	public String gettrick() {
		return trick;
	}

	public void settrick(String new_trick) {
		trick = new_trick;
		fit();
	}

	public void setcolor(int c) {
		colour = c;
		invalidate();
	}

	public void setsymbol() {
		face = Typeface.createFromAsset(getContext().getAssets(), "fonts/cards21.ttf");
		fit();
	}

	public void setnormal() {
		face = Typeface.DEFAULT_BOLD;
		fit();
	}

	// Sizes 10, 14, 18 ... until the label passes 85% of the width or half the height. Before
	// layout (width 0) nothing is fitted; onSizeChanged does it then.
	private void fit() {
		paint.setTypeface(face);
		invalidate();
		if (getWidth() == 0) return;
		for (int i = 10; i < 400; i += 4) {
			paint.setTextSize(i);
			paint.getTextBounds(trick, 0, trick.length(), mTextBounds);
			if (mTextBounds.width() > 0.85f*getWidth() || mTextBounds.height() > 0.5f*getHeight()) return;
		}
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		fit();
	}

	/**
	 * The superclass draw is not called: the background comes from View.draw, the label from paint.
	 */
	@Override
	protected void onDraw(Canvas canvas) {
		paint.setColor(colour);
		paint.setTextAlign(Paint.Align.CENTER);
		canvas.drawText(trick, getWidth()*0.5f, (getHeight()-paint.ascent()-paint.descent())*0.5f, paint);
	}
}
