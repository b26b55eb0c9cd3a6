/*
 * Debug dialog for switching the API environment and root URL. A checkbox picks production or not,
 * and the edit field shows the root stored for that choice; confirm saves the environment, saves
 * the field's text as the root for the chosen environment, copies the second checkbox into
 * AppConfig.sPendingRequest and closes the dialog.
 */
package com.gallanix.licai.deposit;

import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;

import com.gallanix.licai.R;
import com.gallanix.licai.basemodule.BaseDialogFragment;
import com.gallanix.licai.constants.AppConfig;
import com.gallanix.licai.util.UserPreferences;

public class DebugDialog extends BaseDialogFragment {
    private EditText apiRootEdit;
    private CheckBox changeCheckBox;
    private CheckBox outCheckBox;

    @Override
    public int getLayoutId() {
        return R.layout.layout_black_door;
    }

    @Override
    public void initViews(View view) {
        apiRootEdit = (EditText) view.findViewById(R.id.edt_api_root);
        Button confirmButton = (Button) view.findViewById(R.id.btn_confirm);
        confirmButton.setOnClickListener(this);
        changeCheckBox = (CheckBox) view.findViewById(R.id.checkbox_change);
        // Attached before setChecked so the stored state's root fills the field; the explicit
        // setText below covers the case where setChecked changes nothing and the listener does not
        // fire.
        changeCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                apiRootEdit.setText(UserPreferences.getInstance().getApiRoot(isChecked));
            }
        });
        changeCheckBox.setChecked(UserPreferences.getInstance().isProductEnvironment());

        apiRootEdit.setText(UserPreferences.getInstance().getApiRoot(changeCheckBox.isChecked()));
        outCheckBox = (CheckBox) view.findViewById(R.id.checkbox_out);
        outCheckBox.setChecked(AppConfig.sPendingRequest);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_confirm:
                UserPreferences.getInstance().setEnvironment(changeCheckBox.isChecked());
                // Flipping the checkbox overwrites the field, so an edit made before a flip is
                // lost and not saved.
                UserPreferences.getInstance().setApiRoot(changeCheckBox.isChecked(),apiRootEdit.getText().toString());
                AppConfig.sPendingRequest = outCheckBox.isChecked();
                DebugDialog.this.dismiss();
                break;
        }
    }
}
