/*
 * EditText that applies the shared custom font when built. All three constructors call
 * applyTypeface, and if the font cache has no typeface the field keeps the default one.
 */
package com.lorleza.wifi.sdk.widget;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.EditText;

import com.lorleza.wifi.sdk.core.FontCache;

/**
 * 带自定义字体的EditText
 */
public class SdEditText extends EditText {

	public SdEditText(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		applyTypeface();
	}

	public SdEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
		applyTypeface();
	}
	
	public SdEditText(Context context) {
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
