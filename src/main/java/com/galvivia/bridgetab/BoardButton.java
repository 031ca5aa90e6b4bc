/*
 * Image button that shows a numbered board. onAttachedToWindow and setsent pick one of four
 * drawable families from the board number modulo 16. onSizeChanged sizes the number and the played
 * marker to the view width, and onDraw paints the marker and then the number over the image.
 * onDraw uses the text sizes and bounds that onSizeChanged last measured, so those must be set
 * first. A board number of -1 leaves the image untouched.
 */
package com.galvivia.bridgetab;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.support.v7.widget.AppCompatImageButton;
import android.util.AttributeSet;
import android.widget.ImageView;

public class BoardButton extends AppCompatImageButton {

    /**
     * -1 marks no board yet; since Java's remainder keeps the dividend's sign, -1 % 16 is -1,
     * which setsent and onAttachedToWindow use to skip choosing an image.
     */
    private int board_number = -1;
    /**
     * Marker code read by onDraw: 1 draws a green check, 2 a red cross, 3 a blue percent sign, and
     * any other value draws nothing.
     */
    private int played = 0;
    private final Paint paint = new Paint();
    /**
     * Bounds of the sample text measured in onSizeChanged; onDraw uses their heights to centre
     * text vertically.
     */
    private final Rect mTextBounds = new Rect();
    private final Rect playedBounds = new Rect();
    private int mOutlineColor = Color.BLACK;
    private int textsize = 16;
    private int playsize = 16;
    int mWidth;
    boolean hasbeensent = false;

    public int getboard() {
        return board_number;
    }

    public void setboard(int value) {
        this.board_number = value;
    }

    public void setplayed(int value) {
        this.played = value;
    }

    public int getplayed() {
        return played;
    }

    public void setsent(boolean value) {        // once sent the button shows its selected image
        hasbeensent = value;
        int imgid = 0;
        // Board number modulo 16 picks the family, so boards 4 and 20 share the all images; value
        // true takes the _sel drawable, false the plain one.
        switch (board_number % 16) {
            case  4:
            case  7:
            case 10:
            case 13:
                imgid = getResources().getIdentifier("com.galvivia.bridgetab:drawable/vulnall_sel", null, null);
                if (!value)
                    imgid = getResources().getIdentifier("com.galvivia.bridgetab:drawable/boardbutton_all", null, null);
                break;
            case  2:
            case  5:
            case 12:
            case 15:
                imgid = getResources().getIdentifier("com.galvivia.bridgetab:drawable/ns_sel", null, null);
                if (!value)
                    imgid = getResources().getIdentifier("com.galvivia.bridgetab:drawable/boardbutton_ns", null, null);
                break;
            case  0:
            case  3:
            case  6:
            case  9:
                imgid = getResources().getIdentifier("com.galvivia.bridgetab:drawable/ew_sel", null, null);
                if (!value)
                    imgid = getResources().getIdentifier("com.galvivia.bridgetab:drawable/boardbutton_ew", null, null);
                break;
            case  1:
            case  8:
            case 11:
            case 14:
                imgid = getResources().getIdentifier("com.galvivia.bridgetab:drawable/none_sel", null, null);
                if (!value)
                    imgid = getResources().getIdentifier("com.galvivia.bridgetab:drawable/boardbutton_none", null, null);
                break;
            // Unset board (-1): return so the current image is kept.
            case -1:
                return;
        }
        Drawable aButtonImage = getResources().getDrawable(imgid);
        this.setImageDrawable(aButtonImage);
    }

    public BoardButton(Context context) {
        super(context);
    }

    public BoardButton(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
    }

    public BoardButton(Context context, int value) {
        super(context);
        board_number = value;
    }

    public BoardButton(Context context, AttributeSet attributeSet, int defStyle) {
        super(context, attributeSet, defStyle);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        String mText = "" + board_number;
        paint.setColor(mOutlineColor);
        paint.setTypeface(Typeface.DEFAULT_BOLD);
        paint.setTextAlign(Paint.Align.CENTER);
        // The marker is drawn first so the number, drawn last, sits on top of it.
        if (played == 1) {
            paint.setTextSize(playsize);
            paint.setColor(Color.GREEN);
            // A baseline at half of the view height plus the glyph height centres the glyph; for
            // example, height 100 and bounds height 20 give y = 60.
            canvas.drawText("\u2714", super.getWidth()*.5f, .5f*(super.getHeight() + playedBounds.height()), paint);
        } else if (played == 2) {
            paint.setTextSize(playsize);
            paint.setColor(Color.RED);
            canvas.drawText("\u2718", super.getWidth()*.5f, .5f*(super.getHeight() + playedBounds.height()), paint);
        } else if (played == 3) {
            paint.setTextSize(playsize);
            paint.setColor(0xff7bb1ff);
            canvas.drawText("%", super.getWidth()*.5f, .5f*(super.getHeight() + playedBounds.height()), paint);
        }
        // Reset size and colour because the shared paint may still hold the marker's.
        paint.setTextSize(textsize);
        paint.setColor(Color.BLACK);
        canvas.drawText(mText, super.getWidth()*.5f, .5f*(super.getHeight() + mTextBounds.height()), paint);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        mWidth = w;
        int step = 4;
        int minTextSize = 10;
        int textSize;
        // Try sizes 10, 14, 18, ... 198 until the width of "20" exceeds half the view width; if
        // none does, the loop leaves textSize at 202 and the next line falls back to 16.
        for (textSize = minTextSize; textSize < 200; textSize+=step) {
            paint.setTextSize(textSize);
            paint.getTextBounds("20", 0, 2, mTextBounds);
            if (((float) (mTextBounds.right-mTextBounds.left) / mWidth) > .5f) {
                break;
            }
        }
        if (textSize >= 200) textSize = 16;
        textsize = textSize;

        String playedstr = new String();
        // Measures the check mark when played is 1 and the cross otherwise, so the percent marker
        // uses the cross's size; a later setplayed does not re-measure.
        if (played == 1)
            playedstr = "\u2714";
        else
            playedstr = "\u2718";
        // Same search against 75% of the width, with no fallback: if no size qualifies, playsize
        // ends at 202.
        for (textSize = minTextSize; textSize < 200; textSize+=step) {
            paint.setTextSize(textSize);
            paint.getTextBounds(playedstr, 0, 1, playedBounds);
            if (((float) (playedBounds.right-playedBounds.left) / mWidth) > .75f) {
                break;
            }
        }
        playsize = textSize;
    }

    @Override
    public void onAttachedToWindow() {
        Drawable aButtonImage = null;
        int imgid;

        // Sent buttons keep the selected image that setsent gave them; unset boards get no image.
        if (!hasbeensent && board_number % 16 != -1) {
            switch (board_number % 16) {
                case 4:
                case 7:
                case 10:
                case 13:
                    imgid = getResources().getIdentifier("com.galvivia.bridgetab:drawable/boardbutton_all", null, null);
                    break;
                case 2:
                case 5:
                case 12:
                case 15:
                    imgid = getResources().getIdentifier("com.galvivia.bridgetab:drawable/boardbutton_ns", null, null);
                    break;
                case 0:
                case 3:
                case 6:
                case 9:
                    imgid = getResources().getIdentifier("com.galvivia.bridgetab:drawable/boardbutton_ew", null, null);
                    break;
                case 1:
                case 8:
                case 11:
                case 14:
                    imgid = getResources().getIdentifier("com.galvivia.bridgetab:drawable/boardbutton_none", null, null);
                    break;
                default:
                    imgid = 0;
                    break;
            }
            aButtonImage = getResources().getDrawable(imgid);
            this.setImageDrawable(aButtonImage);
            // setBackground needs API 16, so older versions use setBackgroundDrawable; null
            // removes the button background so only the image shows.
            if (Build.VERSION.SDK_INT < 16) {
                setBackgroundDrawable(null);
            } else {
                BoardButtonBackground.setBackground(this, null);
            }
        }
        // Applied on every attach, keeping the image inside the bounds with its aspect ratio.
        this.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        this.setAdjustViewBounds(true);
        super.onAttachedToWindow();
    }
}
