/*
 * Switches an EditText between masked and plain text and swaps the eye icon to match.
 */
package com.gallanix.licai.util;

import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.widget.EditText;
import android.widget.ImageView;

import com.gallanix.licai.R;

public class PasswordVisibilityToggle {
    /**
     * Shows a hidden password and hides a shown one, by the field's own state.
     */
    public static void togglePasswordVisibility(ImageView imageView, EditText editText) {
        // The current transformation decides the direction. After either swap the cursor is put
        // back at the end of the text, so typing continues after the last character.
        if (editText.getTransformationMethod() instanceof PasswordTransformationMethod) {
            editText.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
            editText.setSelection(editText.getText().toString().length());
            imageView.setImageResource(R.drawable.sign_view);
        } else {
            editText.setTransformationMethod(PasswordTransformationMethod.getInstance());
            editText.setSelection(editText.getText().toString().length());
            imageView.setImageResource(R.drawable.sign_not_view);
        }
    }
}
