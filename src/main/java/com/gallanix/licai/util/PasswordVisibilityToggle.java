package com.gallanix.licai.util;

import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.widget.EditText;
import android.widget.ImageView;

import com.gallanix.licai.R;

public class PasswordVisibilityToggle {
    private static int clickCount = 0;

    public static void togglePasswordVisibility(ImageView imageView, EditText editText) {
        clickCount++;
        if (clickCount % 2 != 0){
            editText.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
            editText.setSelection(editText.getText().toString().length());
            imageView.setImageResource(R.drawable.sign_view);
        }else if (clickCount % 2 == 0) {
            editText.setTransformationMethod(PasswordTransformationMethod.getInstance());
            editText.setSelection(editText.getText().toString().length());
            imageView.setImageResource(R.drawable.sign_not_view);
        }
    }
}
