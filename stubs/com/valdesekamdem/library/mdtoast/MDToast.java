// Stand-in for the MDToast library (not served): a plain toast with the text.
package com.valdesekamdem.library.mdtoast;

import android.content.Context;
import android.widget.Toast;

public class MDToast {
    public static final int LENGTH_SHORT = Toast.LENGTH_SHORT;
    public static final int TYPE_WARNING = 3;

    public static Toast makeText(Context context, String message, int duration, int type) {
        return Toast.makeText(context, message, duration);
    }
}
