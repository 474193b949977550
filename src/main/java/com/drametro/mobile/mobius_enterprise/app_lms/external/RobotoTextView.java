package com.drametro.mobile.mobius_enterprise.app_lms.external;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * The text view that the layouts use for labels and text buttons; it shows text in the
 * platform's default font (Roboto).
 */
public class RobotoTextView extends TextView {

    public RobotoTextView(Context context) {
        super(context);
    }

    /**
     * Used when inflating from layouts; attributes such as text and textColor come from attrs.
     */
    public RobotoTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
