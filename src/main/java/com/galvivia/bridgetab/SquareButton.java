package com.galvivia.bridgetab;

import android.content.Context;
import android.support.v7.widget.AppCompatButton;

/**
 * Button measured as a square: the side is its height, or the width it may take if that is smaller.
 */
public class SquareButton extends AppCompatButton {

	public SquareButton(Context context) {
		super(context);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		int side = getMeasuredHeight();
		if (MeasureSpec.getMode(widthMeasureSpec) != MeasureSpec.UNSPECIFIED)
			side = Math.min(side, MeasureSpec.getSize(widthMeasureSpec));
		setMeasuredDimension(side, side);
	}
}
