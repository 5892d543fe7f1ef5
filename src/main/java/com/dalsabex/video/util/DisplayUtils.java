package com.dalsabex.video.util;

import android.content.Context;

public class DisplayUtils {
    /**
     * The pixels for that many dp at the display's density, rounded to the nearest pixel.
     */
    public static int dp2px(Context context, float dp) {
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }
}
