package com.galvivia.bridgetab;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.os.Build;
import android.support.v7.widget.AppCompatButton;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;

/**
 * Button that draws its label itself, rotated according to the gravity given in the layout.
 */
public class VerticalTextButton2 extends AppCompatButton {
	private final Paint paint = new Paint();
	private final Rect mTextBounds = new Rect();
	private int mOutlineColor = Color.BLACK;
	int mWidth,mHeight;
	float forced_size = 0.0f;
	float max_y = 0.5f;
	boolean square_y =false;
	boolean square_x = false;
	private String button_string = "X";
	int type; //1 vertical, and up;2 vertical, and down 3 upside down 4 whatever
	
	
	public VerticalTextButton2(Context context, AttributeSet attrs) {
		super(context, attrs);	
		
		int g = getGravity();
		
		// Vertical gravity is checked first, so bottom|left gives type 1, not 3.
		if((Gravity.isVertical(g)) && ((g&Gravity.VERTICAL_GRAVITY_MASK) == Gravity.BOTTOM))
		{
			//Rotate the text to be up
	        type = 1;
		}
		else if((g&Gravity.VERTICAL_GRAVITY_MASK) == Gravity.TOP)
		{
			//Rotate the text to be down
	        type=2;
		}
		else if((g&Gravity.HORIZONTAL_GRAVITY_MASK) == Gravity.LEFT)
		{
			//Rotate the text upside down
	        type=3;
		}
		else 
		{
			//Do nothing...
	        type = 4;
		}
	}
	
	public String get_label()
	{
		return button_string;
	}
	
	public void setSquareY()
	{
		square_y = true;
	}

	public void setYLimit(float m)
	{
		max_y = m;
	}	
	
	public void forceTextSize(float size)
	{
		paint.setTextSize(size);
		forced_size = size;
	}
	
	public void set_label(String new_button_string)
	{
		button_string = new_button_string;
	}

		
	@Override
	protected void onDraw(Canvas canvas) {
	    setIncludeFontPadding(false);
		paint.setColor(getCurrentTextColor());
	    super.onDraw(canvas);
	    canvas.save();

	    // Calculate x and y to draw text (centered)
	    float midY = (float)(getHeight()/2f);
	    float midX = (float)(getWidth()/2f);

	    paint.setTypeface(Typeface.DEFAULT_BOLD);
	    paint.setTextAlign(Paint.Align.CENTER);
	    
	    if(type==1)
	    {
	    	//Rotate the text so that if is read when the button is held at the bottom of device
	    	canvas.rotate(90, midX, midY);
	    }
	    else if(type==2)
	    {
	    	//Rotate the text so that if is read when the button is held to the top of the device
	    	canvas.rotate(-90, midX, midY);
	    }
	    else if(type==3)
	    {
	    	//Rotate the text so that if is read when the button is held to left of the device
	    	canvas.rotate(180, midX, midY);
	    }
	    
	    
	    // Ascent is negative, so this centres the glyph box vertically. With height 100, ascent
	    // −30 and descent 8, the baseline sits at 61.
	    canvas.drawText(button_string, getWidth()*0.5f, ((getHeight()-paint.ascent()-paint.descent())*0.5f), paint);	    
		
		if(Integer.parseInt(Build.VERSION.SDK) < Build.VERSION_CODES.ICE_CREAM_SANDWICH)
	    {
			setEllipsize(null);
	    }
	    else
	    {
	    	setEllipsize(TextUtils.TruncateAt.END);
	    }

		 canvas.restore();
	}	
	
	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) 
	{
		super.onSizeChanged(w, h, oldw, oldh);
		// A nonzero forced size skips the fitting loop and keeps the size set by forceTextSize.
		if(forced_size!=0)
		{
			//Do nothing. This means the size is set with forceTextSize
			return;
		}
		
	    // Rotated labels run along the height, so the two sides are swapped before fitting.
	    if(type==1 || type==2)
        {
	        //Both x and y are now mixed
        	mWidth = h;
        	mHeight = w;
        }
        else
        {
           mWidth = w;
           mHeight = h;
        }
	    
	    //The following code changes the size of the text so that it fills the button nicely
	    for(int i=10;i<400;i=i+4)
	    {
	    	paint.setTextSize(i);
			paint.getTextBounds(button_string, 0, button_string.length(), mTextBounds);
			
			float x = Math.abs(mTextBounds.right-mTextBounds.left);
			// Bounds top is negative (above the baseline), so its absolute value is the height
			// above the baseline.
			float y = Math.abs(mTextBounds.top);

			if((x/(float)mWidth)>0.85 || (y/(float)mHeight)>max_y)
			{	
				Log.v("hjkh",Integer.toString(i));
				paint.setTextSize(i-4);
				return;
			}
	   }		
	}
	
	//Create a square button if the Y-direction is not the length one (as for the fully rotated buttons)
	@Override protected void onMeasure(int widthMeasureSpec, 
	        int heightMeasureSpec) {
	    int sz = MeasureSpec.getSize(widthMeasureSpec);
	    int he = MeasureSpec.getSize(heightMeasureSpec);
	    // A square button takes the height for both sides and ignores the measure modes.
	    if(square_y)
	    {
	    	setMeasuredDimension(he, he);
	    }
	    else
	    {
	    	setMeasuredDimension(sz, he);
	    }
	}	
}
