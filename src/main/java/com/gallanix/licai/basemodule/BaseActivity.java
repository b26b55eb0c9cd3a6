/*
 * Base for app activities that registers each one in ActivityStack on create, and on destroy
 * removes it and passes it to NetworkClient.cancel. Subclasses get navigation helpers, a swap
 * between content and error views with a reload hook, a login gate, a share board for web links, a
 * permission hook and the server's clock. Permission results flow from onRequestPermissionsResult
 * through PermissionUtils into mPermissionGrant and then onPermissionGranted. showErrorView must
 * run first, because it stores the two views that showContentView swaps back.
 */
package com.gallanix.licai.basemodule;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.View;

import com.gallanix.licai.AppController;
import com.gallanix.licai.R;
import com.gallanix.licai.activity.LoginActivity;
import com.gallanix.licai.activity.MainActivity;
import com.gallanix.licai.app.ActivityStack;
import com.gallanix.licai.listener.Refreshable;
import com.gallanix.licai.util.PermissionUtils;
import com.gallanix.licai.util.ToastUtils;
import com.gallanix.licai.util.UserPreferences;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMWeb;
import com.umeng.socialize.shareboard.SnsPlatform;
import com.umeng.socialize.utils.ShareBoardlistener;

import java.io.IOException;
import java.util.Calendar;
import java.util.Date;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Activity 基类：页面跳转、出错页面、登录检查、分享、权限回调与网络时间
 */
public class BaseActivity extends AppCompatActivity {
    /**
     * Set only by showErrorView; showContentView needs both this and errorView to be non-null.
     */
    private View contentView;
    private View errorView;
    /**
     * Read at click time, so setReloadListener may come before or after showErrorView; while it is
     * null the reload button does nothing.
     */
    private Refreshable reloadListener;

    /**
     * 权限授予后回调 onPermissionGranted
     */
    protected PermissionUtils.PermissionCallback mPermissionGrant = new PermissionUtils.PermissionCallback() {
        @Override
        public void onPermissionResult(int requestCode) {
            // The request code is not passed on, so the same hook runs for every granted request.
            onPermissionGranted();
        }
    };

    public interface LoginCallback {
        /**
         * 登录检查通过（用户已登录）时回调
         */
        void onLoggedIn();
    }

    /**
     * Results of syncNetworkCalendar, all delivered on the UI thread. On success both
     * onTimeReceived overloads fire: first with the raw Date header text, then with a Calendar in
     * the device's default time zone set to that instant.
     */
    public interface TimeCallback {
        void onTimeReceived(String timeString);

        void onTimeReceived(Calendar calendar);

        /**
         * Called when a response arrives but its Date header is missing or cannot be parsed.
         */
        void onTimeUnavailable();

        /**
         * Called with the IOException when the request itself fails.
         */
        void onTimeError(Exception exception);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActivityStack.getInstance().add(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        ActivityStack.getInstance().remove(this);
        NetworkClient.getInstance().cancel(this);
    }

    protected void navigateTo(Class<?> cls) {
        startActivity(new Intent(this, cls));
    }

    protected void navigateAndFinish(Class<?> cls) {
        navigateTo(cls);
        finish();
    }

    /**
     * 回到首页的指定标签页
     */
    protected void openMainActivity(int tab) {
        Intent intent = new Intent(this, MainActivity.class);
        // CLEAR_TOP with SINGLE_TOP closes every activity above an existing MainActivity and hands
        // the intent to that instance rather than creating a new one; this activity then finishes
        // as well.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        // The tab index travels under the key target_fragment.
        intent.putExtra("target_fragment", tab);
        startActivity(intent);
        finish();
    }

    protected void showErrorView(View contentView, View errorView) {
        this.contentView = contentView;
        this.errorView = errorView;
        contentView.setVisibility(View.GONE);
        errorView.setVisibility(View.VISIBLE);
        // The click listener is set again on each call, replacing the earlier one on the same
        // error view.
        errorView.findViewById(R.id.tv_reload).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (reloadListener != null) {
                    reloadListener.onReload();
                }
            }
        });
    }

    protected void showContentView() {
        // Does nothing until showErrorView has stored both views.
        if (contentView != null && errorView != null) {
            contentView.setVisibility(View.VISIBLE);
            errorView.setVisibility(View.GONE);
        }
    }

    protected void setReloadListener(Refreshable listener) {
        reloadListener = listener;
    }

    /**
     * 已登录时执行回调，未登录时去登录
     */
    protected void checkLoginStatus(LoginCallback callback) {
        if (AppController.getInstance().getUserStore().isLoggedIn()) {
            // The callback runs at once on the calling thread; when the user is logged out it is
            // not kept, so nothing resumes after a later login.
            callback.onLoggedIn();
        } else {
            navigateTo(LoginActivity.class);
        }
    }

    /**
     * 先申请存储权限，再打开分享面板
     *
     * @param shareRequestBackState 是否提示分享结果
     */
    protected void shareContent(String link, final String title, final String desc, String imgUrl,
                                final boolean shareRequestBackState) {
        // Uses request code 8, and a grant reaches onPermissionGranted through mPermissionGrant.
        PermissionUtils.requestPermission(this, 8, mPermissionGrant);
        final UMWeb web = new UMWeb(link);
        web.setTitle(title);
        web.setDescription(desc);
        // A thumbnail is attached only for a non-empty image URL; shareInvite passes null and gets
        // none.
        if (!TextUtils.isEmpty(imgUrl)) {
            web.setThumb(new UMImage(this, imgUrl));
        }
        // The board lists four platforms, and choosing one builds a second ShareAction for that
        // platform that carries the same web object.
        new ShareAction(this)
                .setDisplayList(SHARE_MEDIA.WEIXIN, SHARE_MEDIA.WEIXIN_CIRCLE, SHARE_MEDIA.QQ, SHARE_MEDIA.QZONE)
                .setShareboardclickCallback(new ShareBoardlistener() {
                    @Override
                    public void onclick(SnsPlatform snsPlatform, SHARE_MEDIA media) {
                        new ShareAction(BaseActivity.this).withMedia(web).setPlatform(media)
                                .setCallback(new UMShareListener() {
                                    @Override
                                    public void onStart(SHARE_MEDIA media) {
                                    }

                                    @Override
                                    public void onResult(SHARE_MEDIA media) {
                                        // Result toasts appear only when shareRequestBackState is
                                        // true; onStart shows nothing in any case.
                                        if (shareRequestBackState) ToastUtils.showShort("分享成功");
                                    }

                                    @Override
                                    public void onError(SHARE_MEDIA media, Throwable throwable) {
                                        if (shareRequestBackState) ToastUtils.showShort("分享失败");
                                    }

                                    @Override
                                    public void onCancel(SHARE_MEDIA media) {
                                        if (shareRequestBackState) ToastUtils.showShort("分享取消");
                                    }
                                }).share();
                    }
                }).open();
    }

    /**
     * 分享邀请好友的注册页
     */
    protected void shareInvite() {
        // The link joins the current API root, the invite page path, the user id as inviteFrom and
        // a fixed channel label, e.g. root + /h5/lxj/page/registJsp.htm?inviteFrom=<id>&channel=….
        String link = AppController.getInstance().getBaseUrl() + "/h5/lxj/page/registJsp.htm?inviteFrom="
                + UserPreferences.getInstance().getUserId() + "&channel=邀请好友";
        // Invites are shared with no image and no result toasts.
        shareContent(link, "邀请好友", "注册即送新人大礼包", null, false);
    }

    /**
     * Empty by default; subclasses override it to act once a permission is granted.
     */
    protected void onPermissionGranted() {
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // This forwarding connects system permission results to mPermissionGrant; a subclass that
        // overrides this method without calling super never reaches onPermissionGranted.
        PermissionUtils.onRequestPermissionsResult(this, requestCode, permissions, grantResults, mPermissionGrant);
    }

    /**
     * 以接口服务器响应头中的时间为准，回调当前日期
     */
    protected void syncNetworkCalendar(final TimeCallback callback) {
        // A HEAD request to the API root fetches only headers, which is enough to read the
        // server's Date; a new OkHttpClient is built for each call.
        Request request = new Request.Builder().url(AppController.getInstance().getBaseUrl()).head().build();
        new OkHttpClient().newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, final IOException e) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        callback.onTimeError(e);
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) {
                // Both values are read before close, because the response must not be used
                // afterwards.
                final String time = response.header("Date");
                final Date date = response.headers().getDate("Date");
                response.close();
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // When date is null, neither onTimeReceived overload is called.
                        if (date == null) {
                            callback.onTimeUnavailable();
                            return;
                        }
                        Calendar calendar = Calendar.getInstance();
                        calendar.setTime(date);
                        callback.onTimeReceived(time);
                        callback.onTimeReceived(calendar);
                    }
                });
            }
        });
    }
}
