package com.galvivia.bridgetab.Misc;

import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.RelativeSizeSpan;

/** Text drawn at a size relative to its view's text size, as the added screens label their buttons and fields. */
public class ScaledText {

    public static Spannable scaled(String text, float size) {
        Spannable s = new SpannableString(text);
        s.setSpan(new RelativeSizeSpan(size), 0, s.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return s;
    }
}
