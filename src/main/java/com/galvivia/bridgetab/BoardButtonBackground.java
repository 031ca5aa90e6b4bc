/*
 * Holds the setBackground call, which BoardButton invokes only when the API level is 16 or higher.
 */
package com.galvivia.bridgetab;

import android.graphics.drawable.Drawable;

final class BoardButtonBackground {
    private BoardButtonBackground() {
        // no instances
    }

    static void setBackground(BoardButton boardbutton, Drawable drawable) {
        boardbutton.setBackground(drawable);
    }
}
