package com.drametro.mobile.mobius_enterprise.app_lms.external;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;

/**
 * Input field of the register form; its hint labels the field.
 */
public class FloatLabeledEditText extends EditText {

    /**
     * The inflation constructor. It is the only one, so code creating this view must pass an
     * AttributeSet.
     */
    public FloatLabeledEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public String getTextString() {
        return getText().toString();
    }
}
