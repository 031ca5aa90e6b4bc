/*
 * Draws one line of text with its own Paint and sizes that text to fit the view. Unless a size is
 * forced, onSizeChanged (and rescale when it is called) raises the paint size step by step until
 * the measured bounds of the view's text, or of a reference string, outgrow a share of the view.
 * onDraw then places the text with that paint according to gravity.
 */
package com.galvivia.bridgetab;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Build;
import android.support.v7.widget.AppCompatTextView;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;

public class CustomTextView extends AppCompatTextView
{

	private final Paint paint = new Paint();
	private final Rect mTextBounds = new Rect();

	private int mOutlineColor = Color.BLACK;

	/**
	 * Zero means auto-size; any other value makes onSizeChanged and rescale leave the paint size
	 * alone.
	 */
	float forced_size = 0;
	/**
	 * Largest share of the view height the measured text height may reach before the size search
	 * stops.
	 */
	float max_y = 0.5f;
	/**
	 * When non-empty, the size search measures this string instead of the view's own text, so
	 * several views can share one size.
	 */
	String scaletext = "";
	int mWidth;
	int mHeight;

	private String text_string = "";
	public CustomTextView(Context context) {
		super(context);
	}

	public CustomTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public float getPaintSize()
	{
		return paint.getTextSize();
	}

	public void setYLimit(float say)
	{
		max_y = say;
	}

	public void forceTextSize(float siz)
	{
		paint.setTextSize(siz);
		forced_size = siz;
	}

	public void scaleWithText(String teks)
	{
		scaletext = teks;
	}

	public void rescale()
	{
		if(forced_size==0)
		{
			String mText = "";
			if(scaletext.equals("")) {mText = getText().toString();}
			else {mText = scaletext;}

			mWidth = getWidth();
			mHeight = getHeight();
			// Tries sizes 2, 6, 10 … 398 and returns at the first one whose bounds exceed 75% of
			// the width or max_y of the height. The paint keeps that first overflowing size; if
			// none overflow, it keeps 398.
			for(int i = 2; i < 400; i+=4)
			{
				paint.setTextSize(i);
				paint.getTextBounds(mText, 0, mText.length(), mTextBounds);
				float text_width = Math.abs(mTextBounds.right - mTextBounds.left);
				float text_height = Math.abs(mTextBounds.top - mTextBounds.bottom);
				if(text_width/(float)mWidth > 0.75 || text_height/(float)mHeight > max_y) return;
			}
		}
	}


	@Override
	protected void onDraw(Canvas canvas)
	{
		// Only this paint draws the text; super.onDraw is not called, so the inherited text
		// rendering does not appear.
		setIncludeFontPadding(false);
		text_string = getText().toString();

		paint.setColor(getCurrentTextColor());
		paint.setTypeface(getTypeface());
		canvas.save();

		getHeight();
		getWidth();

		int gravity = getGravity();

		if((gravity & Gravity.LEFT) == Gravity.LEFT)
		{
			paint.setTextAlign(Paint.Align.LEFT);
			// A baseline of (h - ascent - descent)/2 centers the glyphs vertically because ascent
			// is negative: h=100, ascent=-30 and descent=8 give 61, so the text spans 31 to 69
			// around 50.
			canvas.drawText(text_string, 0.0f, (getHeight()-paint.ascent()-paint.descent())*0.5f, paint);
		}
		else if((gravity & Gravity.BOTTOM) == Gravity.BOTTOM)
		{
			paint.setTextAlign(Paint.Align.CENTER);
			canvas.drawText(text_string, getWidth()*0.5f, getHeight()-paint.descent(), paint);
		}
		else if((gravity & Gravity.TOP) == Gravity.TOP)
		{
			paint.setTextAlign(Paint.Align.CENTER);
			canvas.drawText(text_string, getWidth()*0.5f, -paint.ascent(), paint);
		}
		else
		{
			paint.setTextAlign(Paint.Align.CENTER);
			canvas.drawText(text_string, getWidth()*0.5f, (getHeight()-paint.ascent()-paint.descent())*0.5f, paint);
		}


		if(Integer.parseInt(android.os.Build.VERSION.SDK)<14) {
			setEllipsize(null);
		}
		else
		{
			setEllipsize(TextUtils.TruncateAt.END);
		}
		canvas.restore();
	}
	@Override
	protected void onSizeChanged(int w, int h, int oldwidth, int oldHeight)
	{
		super.onSizeChanged(w, h, oldwidth, oldHeight);
		if(forced_size==0)
		{
			String mText = "";
			if(scaletext.equals("")) {mText = getText().toString();}
			else {mText = scaletext;}

			mWidth = w;
			mHeight = h;
			for(int i = 2; i < 400; i+=4)
			{
				paint.setTextSize(i);
				paint.getTextBounds(mText, 0, mText.length(), mTextBounds);
				float text_width = Math.abs(mTextBounds.right - mTextBounds.left);
				float text_height = Math.abs(mTextBounds.top - mTextBounds.bottom);
				// Same search as rescale, but against the new size and with a 90% width limit.
				if(text_width/(float)mWidth > 0.9 || text_height/(float)mHeight > max_y) return;
			}
		}
	}
}
