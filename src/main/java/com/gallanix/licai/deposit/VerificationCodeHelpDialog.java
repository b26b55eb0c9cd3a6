/*
 * Dialog fragment that shows a fixed help layout with no title bar and closes itself from its
 * close button. The title feature can be requested inside onCreateView because DialogFragment has
 * already created the dialog by then and sets its content view only after this method returns.
 */
package com.gallanix.licai.deposit;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import com.gallanix.licai.R;

/**
 * 收不到验证码的帮助说明
 */
public class VerificationCodeHelpDialog extends DialogFragment {

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        View view = inflater.inflate(R.layout.dialog_verification_code_help, container, false);
        view.findViewById(R.id.btn_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        return view;
    }
}
