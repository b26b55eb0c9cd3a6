/*
 * EditText that enlarges its font while it holds text and shows a right-edge clear icon only while
 * focused and non-empty. Focus and text-change callbacks toggle the icon. A tap inside the icon's
 * area clears the text, and onTextChanged then restores the original font size.
 */
package com.gallanix.licai.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

import com.gallanix.licai.R;

/**
 * 带清除功能的EditText
 */
public class CustomEdtext_ZoomTxt extends EditText implements TextWatcher, View.OnFocusChangeListener {
	private Drawable clearIcon; // 清除图片
	private boolean focused;
	private CharSequence hint = null;
	private float textSize; // 原字号（px）

	public CustomEdtext_ZoomTxt(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		init();
	}

	public CustomEdtext_ZoomTxt(Context context) {
		this(context, null);
	}

	public CustomEdtext_ZoomTxt(Context context, AttributeSet attrs) {
		this(context, attrs, android.R.attr.editTextStyle);
	}

	private void init() {
		// Index 2 is the right drawable; an XML drawableRight is reused, otherwise the default
		// clear icon is loaded.
		clearIcon = getCompoundDrawables()[2];// 得到清除图标
		if (clearIcon == null) {
			clearIcon = getResources().getDrawable(R.drawable.clear_editext);
		}
		// Required because setCompoundDrawables draws with the drawable's existing bounds.
		clearIcon.setBounds(0, 0, clearIcon.getIntrinsicWidth(), clearIcon.getIntrinsicHeight());

		hint = getHint();
		// Original size in px, read before any change, used to restore the font when the field
		// empties.
		textSize = getTextSize();
		setClearIconVisible(false);
		setOnFocusChangeListener(this);// 注册焦点变化监听
		addTextChangedListener(this);// 注册文本变化监听
	}

	protected void setClearIconVisible(boolean visible) {
		Drawable right = visible ? clearIcon : null;
		setCompoundDrawables(getCompoundDrawables()[0], getCompoundDrawables()[1], right, getCompoundDrawables()[3]);
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {

	}

	@Override
	public void afterTextChanged(Editable s) {


	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		if (focused) {
			setClearIconVisible(s.length() > 0);
		}
		// 有输入内容时字体变大，清空后恢复原字号
		if(s.length()>0){
			// 22 is in sp, the unit of the one-argument setTextSize, whereas the saved size is
			// restored in px.
			setTextSize(22);
		} else if (textSize > 0) {
			setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_UP) {
			if (getCompoundDrawables()[2] != null) {
				// True only for touches between the right drawable's inner edge and the right
				// padding.
				boolean touchable = event.getX() > (getWidth() - getTotalPaddingRight()) && (event.getX() < ((getWidth() - getPaddingRight())));

				if (touchable) {
					// Clearing fires onTextChanged with empty text, which hides the icon and
					// resets the font; the saved hint is then set again.
					this.setText("");
					this.setHint(hint);
				}
			}
		}
		return super.onTouchEvent(event);
	}

	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		this.focused = hasFocus;
		if (hasFocus) {
			setClearIconVisible(getText().length() > 0);
		} else {
			setClearIconVisible(false);
		}
	}
}
