// Stand-in for AllenVersionChecker (com.allenliu.versionchecklib, not served on Maven Central): only the members this app calls.
package com.allenliu.versionchecklib.core;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.NotificationCompat;

import com.allenliu.versionchecklib.callback.APKDownloadListener;
import com.allenliu.versionchecklib.callback.CommitClickListener;
import com.allenliu.versionchecklib.callback.DialogDismissListener;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * Shows the new-version dialog; its confirm downloads the APK with okhttp3 and hands it to the
 * installer. The activity finishes when its dialog is dismissed; a started download goes on, a
 * notification showing its progress, completion or failure.
 */
public class VersionDialogActivity extends Activity implements DialogInterface.OnDismissListener {
    private static final String KEY_URL = "download_url";
    private static final String KEY_TITLE = "title";
    private static final String KEY_MSG = "update_msg";
    private static final String KEY_FORCE = "force_redownload";
    private static final int NOTIFICATION_ID = 1;

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private APKDownloadListener apkDownloadListener;
    private CommitClickListener commitClickListener;
    private DialogDismissListener dialogDismissListener;

    static Intent newIntent(Context context, VersionParams params, String url, String title, String msg) {
        return new Intent(context, params.customDownloadActivityClass)
                .putExtra(KEY_URL, url).putExtra(KEY_TITLE, title).putExtra(KEY_MSG, msg)
                .putExtra(KEY_FORCE, params.forceRedownload)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        showVersionDialog();
    }

    protected void showVersionDialog() {
        new AlertDialog.Builder(this)
                .setTitle(getIntent().getStringExtra(KEY_TITLE))
                .setMessage(getVersionUpdateMsg())
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (commitClickListener != null) {
                            commitClickListener.onCommitClick();
                        }
                        dealAPK();
                    }
                })
                .setOnDismissListener(this)
                .show();
    }

    public String getVersionUpdateMsg() {
        return getIntent().getStringExtra(KEY_MSG);
    }

    public void setApkDownloadListener(APKDownloadListener listener) {
        apkDownloadListener = listener;
    }

    public void setCommitClickListener(CommitClickListener listener) {
        commitClickListener = listener;
    }

    public void setDialogDimissListener(DialogDismissListener listener) {
        dialogDismissListener = listener;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        if (dialogDismissListener != null) {
            dialogDismissListener.dialogDismiss(dialog);
        }
        finish();
    }

    /** Downloads the APK (unless this URL's file is already there and no re-download is asked), then installs it. */
    public void dealAPK() {
        final Context app = getApplicationContext();
        final String url = getIntent().getStringExtra(KEY_URL);
        final boolean force = getIntent().getBooleanExtra(KEY_FORCE, false);
        File dir = app.getExternalFilesDir(null);
        final File file = new File(dir != null ? dir : app.getCacheDir(),
                "update_" + Integer.toHexString(url.hashCode()) + ".apk");
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    if (force || !file.exists()) {
                        download(url, file);
                    }
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            notifyDownload(app, "下载完成", 100);
                            if (apkDownloadListener != null) {
                                apkDownloadListener.onDownloadSuccess(file);
                            }
                            app.startActivity(new Intent(Intent.ACTION_VIEW)
                                    .setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive")
                                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
                        }
                    });
                } catch (Exception e) {
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            notifyDownload(app, "下载失败", -1);
                            if (apkDownloadListener != null) {
                                apkDownloadListener.onDownloadFail();
                            }
                        }
                    });
                }
            }
        }).start();
    }

    /** Shows the download's notification: its progress, or (percent < 0) no progress bar. */
    private static void notifyDownload(Context app, String text, int percent) {
        NotificationManager manager = (NotificationManager) app.getSystemService(NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= 26) {
            manager.createNotificationChannel(new NotificationChannel("version", "版本更新", NotificationManager.IMPORTANCE_LOW));
        }
        manager.notify(NOTIFICATION_ID, new NotificationCompat.Builder(app, "version")
                .setSmallIcon(android.R.drawable.stat_sys_download).setContentTitle(text)
                .setProgress(percent < 0 ? 0 : 100, Math.max(percent, 0), false).build());
    }

    private void download(String url, File file) throws IOException {
        Response response = new OkHttpClient().newCall(new Request.Builder().url(url).build()).execute();
        ResponseBody body = response.body();
        try {
            if (!response.isSuccessful()) {
                throw new IOException("HTTP " + response.code());
            }
            long total = body.contentLength();
            File part = new File(file.getPath() + ".part");
            InputStream in = body.byteStream();
            OutputStream out = new FileOutputStream(part);
            try {
                byte[] buffer = new byte[8192];
                long done = 0;
                int reported = -1;
                int n;
                while ((n = in.read(buffer)) != -1) {
                    out.write(buffer, 0, n);
                    done += n;
                    final int percent = total > 0 ? (int) (done * 100 / total) : 0;
                    if (percent != reported) {
                        reported = percent;
                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                notifyDownload(getApplicationContext(), "正在下载新版本 " + percent + "%", percent);
                                if (apkDownloadListener != null) {
                                    apkDownloadListener.onDownloading(percent);
                                }
                            }
                        });
                    }
                }
            } finally {
                out.close();
            }
            if (!part.renameTo(file)) {
                throw new IOException("cannot write " + file);
            }
        } finally {
            body.close();
        }
    }
}
