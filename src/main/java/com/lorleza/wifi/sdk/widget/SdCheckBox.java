/*
 * CheckBox that takes the shared custom font at construction. Every constructor calls
 * applyTypeface, and a null from the font cache leaves the default typeface in place.
 */
package com.lorleza.wifi.sdk.widget;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.CheckBox;

import com.lorleza.wifi.sdk.core.FontCache;

/**
 * 带自定义字体的CheckBox
 */

public class SdCheckBox extends CheckBox {

	public SdCheckBox(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		applyTypeface();
	}

	public SdCheckBox(Context context, AttributeSet attrs) {
		super(context, attrs);
		applyTypeface();
	}

	public SdCheckBox(Context context) {
		super(context);
		applyTypeface();
	}

	/**
	 * 定制字体
	 */
	private void applyTypeface() {
		Typeface typeface = FontCache.getInstance().getTypeface("");
		if (typeface != null) {
			setTypeface(typeface);
		}
	}
}
