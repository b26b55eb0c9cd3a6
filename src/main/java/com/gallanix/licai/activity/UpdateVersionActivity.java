/*
 * Replaces the version-check library's update dialog with a custom one and listens to the
 * download, confirm and dismiss callbacks. The static forceUpdate flag drives the flow. When it is
 * set, the dialog has no cancel button and can't be cancelled, and a finished download closes
 * every activity in ActivityStack.
 */
package com.gallanix.licai.activity;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.method.ScrollingMovementMethod;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.allenliu.versionchecklib.callback.APKDownloadListener;
import com.allenliu.versionchecklib.callback.CommitClickListener;
import com.allenliu.versionchecklib.callback.DialogDismissListener;
import com.allenliu.versionchecklib.core.VersionDialogActivity;
import com.gallanix.licai.R;
import com.gallanix.licai.app.ActivityStack;
import com.gallanix.licai.b.CustomDialog;

import java.io.File;

public class UpdateVersionActivity extends VersionDialogActivity implements APKDownloadListener, CommitClickListener, DialogDismissListener {

	/**
	 * Static, so it is shared by every instance and has to be set before showVersionDialog runs;
	 * it stays set until assigned again.
	 */
	public static boolean forceUpdate = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The activity listens to the download, the confirm button and the dialog's dismissal.
		setApkDownloadListener(this);
		setCommitClickListener(this);
		setDialogDimissListener(this);
	}

	@Override
	public void onDownloading(int progress) {

	}

	@Override
	public void onDownloadSuccess(File file) {
		// Of the listener methods only this one acts; progress, failure, confirm and dismiss are
		// ignored.
		if (forceUpdate) {
			ActivityStack.getInstance().finishAllActivities();
		}
	}

	@Override
	public void onDownloadFail() {

	}

	@Override
	public void onCommitClick() {

	}

	@Override
	public void dialogDismiss(DialogInterface dialogInterface) {

	}

	@Override
	protected void showVersionDialog() {
		final Dialog dialog = new CustomDialog(this, R.style.BaseDialog, R.layout.dialog_update_version, !forceUpdate);
		TextView tvSummary = (TextView) dialog.findViewById(R.id.tv_summary);
		tvSummary.setMovementMethod(new ScrollingMovementMethod());
		// Scrolling movement lets a long update message scroll inside the summary view.
		tvSummary.setText(getVersionUpdateMsg());
		Button cancelButton = (Button) dialog.findViewById(R.id.btn_cancel);
		// Cancel is visible only when the update is not forced, whether the user checked by hand
		// or not.
		cancelButton.setVisibility(forceUpdate ? View.GONE : View.VISIBLE);
		cancelButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		Button confirmButton = (Button) dialog.findViewById(R.id.btn_confirm);
		confirmButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Dismisses first, which also fires dialogDismiss through the listener set below,
				// then calls onCommitClick and hands over to dealAPK.
				dialog.dismiss();
				UpdateVersionActivity.this.onCommitClick();
				UpdateVersionActivity.this.dealAPK();
			}
		});
		dialog.setOnDismissListener(this);
		// Cancelable unless the update is forced.
		dialog.setCancelable(!forceUpdate);
		dialog.show();
	}
}
