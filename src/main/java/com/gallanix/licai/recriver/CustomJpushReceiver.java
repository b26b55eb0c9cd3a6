/*
 * Turns a push broadcast into in-app navigation. onReceive reads the extras JSON into a
 * JpushModel, picks a target (a web link from href, otherwise an app_view keyword) and stores it
 * in the two instance fields. It acts on that target only when the action is a notification-opened
 * event. Links go through openUrl; keywords launch a MainActivity tab, the login screen, or a
 * project detail page through loadDetail, which fetches the project over the network and starts
 * ProjectDetailActivity from the async callback. Login state is judged by a non-empty user_mobile
 * in the "token" preferences.
 */
package com.gallanix.licai.recriver;

import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import cn.jpush.android.api.JPushInterface;

import com.alibaba.fastjson.JSON;
import com.gallanix.licai.R;
import com.gallanix.licai.activity.Activity_WebView;
import com.gallanix.licai.activity.LoginActivity;
import com.gallanix.licai.activity.MainActivity;
import com.gallanix.licai.activity.ProjectDetailActivity;
import com.gallanix.licai.basemodule.GzipResponseCallback;
import com.gallanix.licai.basemodule.NetworkClient;
import com.gallanix.licai.constants.ApiEndpoints;
import com.gallanix.licai.constants.AppConfig;
import com.gallanix.licai.entry.BaseEntity;
import com.gallanix.licai.entry.FinancingModelItem;
import com.gallanix.licai.entry.JpushModel;
import com.gallanix.licai.util.NetworkUtils;
import com.gallanix.licai.util.StringUtils;

import java.util.Locale;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 自定义接收器：处理推送通知的点击跳转
 */
public class CustomJpushReceiver extends BroadcastReceiver {
    /**
     * Target chosen by the latest onReceive: the href link when isHrefTarget is true, otherwise
     * the app_view keyword. It keeps its previous value when the extras are missing or fail to
     * parse.
     */
    private String targetUrl;

    /**
     * Chooses between openUrl and the keyword dispatch; false by default, so an instance that
     * never parsed extras takes the keyword path.
     */
    private boolean isHrefTarget = false;

    public boolean isHrefTarget() {
        return isHrefTarget;
    }

    public void setHrefTarget(boolean hrefTarget) {
        isHrefTarget = hrefTarget;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Parsing runs for every broadcast action, but the stored target is acted on below only
        // for notification-opened events.
        Bundle bundle = intent.getExtras();

        if (bundle != null) {
            try {
                // Any exception here (missing extra, bad JSON, null bean) is caught, leaving
                // targetUrl and isHrefTarget as they were.
                JpushModel bean = JSON.parseObject(bundle.getString(JPushInterface.EXTRA_EXTRA), JpushModel.class);
                Log.e("jjjj", bundle.getString(JPushInterface.EXTRA_EXTRA));
                String href = bean.getHref();
                String app_view = bean.getApp_view();
                // The literal text "null", in any letter case, counts as absent, so it is never
                // opened as a URL or matched as a keyword.
                if ("null".equalsIgnoreCase(href)) {
                    href = null;
                }
                if ("null".equalsIgnoreCase(app_view)) {
                    app_view = null;
                }
                // href wins over app_view; for example {"href":"null","app_view":"detail,42"}
                // gives targetUrl "detail,42" with isHrefTarget false.
                if (!TextUtils.isEmpty(href)) {
                    targetUrl = href;
                    setHrefTarget(true);
                } else {
                    targetUrl = app_view;
                    setHrefTarget(false);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (JPushInterface.ACTION_NOTIFICATION_OPENED.equals(intent.getAction())) {
            if (isHrefTarget()) {
                openUrl(context, targetUrl);
            } else {
                // A null keyword, or one matching no branch below, starts nothing.
                if (targetUrl != null) {
                    if (targetUrl.equals("home")) {
                        // 首页
                        Intent i = new Intent(context, MainActivity.class);
                        // NEW_TASK is needed to start an activity from a receiver context;
                        // CLEAR_TOP drops activities stacked above an existing MainActivity so the
                        // chosen tab shows.
                        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        i.putExtra("target_fragment", MainActivity.TAB_HOMEPAGE);
                        context.startActivity(i);
                    } else if (targetUrl.equals("d")) {
                        Intent i = new Intent(context, MainActivity.class);
                        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        i.putExtra("target_fragment", MainActivity.TAB_MANAGE_MONEY);
                        // "d" and "h" open the same tab and differ only in the AppConfig statics
                        // written before launch: 1 and 1 here, 0 and 0 in the "h" branch.
                        AppConfig.sPageSize = 1;
                        AppConfig.sPageIndex = 1;
                        context.startActivity(i);
                    } else if (targetUrl.equals("h")) {
                        Intent i = new Intent(context, MainActivity.class);
                        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        i.putExtra("target_fragment", MainActivity.TAB_MANAGE_MONEY);
                        AppConfig.sPageSize = 0;
                        AppConfig.sPageIndex = 0;
                        context.startActivity(i);

                    } else if (targetUrl.equals("account")) {
                        // 账户
                        Intent i = new Intent(context, MainActivity.class);
                        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        i.putExtra("target_fragment", MainActivity.TAB_MY);
                        context.startActivity(i);
                    } else if (targetUrl.equals("invite")) {
                        openInvite(context);
                    } else if (targetUrl.equals("coupon")) {
                        // 未登录时跳转登录
                        if (TextUtils.isEmpty(context.getSharedPreferences("token", Context.MODE_PRIVATE).getString("user_mobile", ""))) {
                            // Reached only with no stored user_mobile; with one, the coupon and
                            // feedback branches start nothing.
                            Intent loginIntent = new Intent(context, LoginActivity.class);
                            loginIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            context.startActivity(loginIntent);
                        }

                    } else if (targetUrl.equals("feedback")) {
                        // 意见反馈：未登录时跳转登录
                        if (TextUtils.isEmpty(context.getSharedPreferences("token", Context.MODE_PRIVATE).getString("user_mobile", ""))) {
                            Intent loginIntent = new Intent(context, LoginActivity.class);
                            loginIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            context.startActivity(loginIntent);
                        }

                    } else if (targetUrl.contains("detail")) {
                        // Expects "detail,<id>": "detail,42" splits into ["detail","42"] and loads
                        // id "42", while "detail" or "detail," yields no id and nothing happens.
                        // Because contains is used, any keyword holding "detail" anywhere reaches
                        // here.
                        String[] app = targetUrl.split(",");
                        if (app.length > 1 && !TextUtils.isEmpty(app[1])) {
                            String id = app[1];
                            loadDetail(id, context);
                        }
                    }
                }
            }
        }
    }

    /**
     * 打开页面，跳转对应的WebView 浏览页面
     *
     * @param context
     * @param url
     */
    private void openUrl(Context context, String url) {
        // Links on the app's own host open in the in-app WebView titled 消息通知; all others go to
        // whichever app handles ACTION_VIEW.
        if (isAppHost(url)) {
            Intent intent = new Intent(context, Activity_WebView.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.putExtra("payment_web_title", "消息通知");
            intent.putExtra("payment_web_url", url);
            context.startActivity(intent);
        } else {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            try {
                context.startActivity(intent);
            } catch (ActivityNotFoundException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Matches the exact host or any subdomain of it, ignoring case. A URL with no host, such as
     * one without a scheme, returns false and goes to the external viewer.
     */
    private static boolean isAppHost(String url) {
        String host = Uri.parse(url).getHost();
        if (host == null) {
            return false;
        }
        host = host.toLowerCase(Locale.ROOT);
        return host.equals("finance-app.example") || host.endsWith(".finance-app.example");
    }

    private void loadDetail(String id, Context context) {
        // Offline, only a toast is shown and no request is sent.
        if (!NetworkUtils.isNetworkAvailable(context)) {
            StringUtils.showToastRes(R.string.network_error);
            return;
        }
        String url = ApiEndpoints.sPathFinancingById;
        ConcurrentHashMap<String, String> params = new ConcurrentHashMap<>();
        params.put("id", id);
        // The activity starts from the asynchronous response callback, so it opens only after the
        // server answers.
        NetworkClient.getInstance().postParams(url, params, new GzipResponseCallback() {
            @Override
            public void handleResponse(String response, int id) {
                super.handleResponse(response, id);
                // An empty response or the literal "error" is dropped without notice.
                if (!TextUtils.isEmpty(response) && !response.equals("error")) {
                    try {
                        // Two-stage parse: the response is read as a BaseEntity envelope and its
                        // data string as a FinancingModelItem. The item's own id, not the pushed
                        // one, is handed to the detail screen.
                        FinancingModelItem item = JSON.parseObject(JSON.parseObject(response, BaseEntity.class).getData(), FinancingModelItem.class);
                        Intent intent = new Intent(context, ProjectDetailActivity.class);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        intent.putExtra("manager_money_item", item.getId());
                        context.startActivity(intent);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    private void openInvite(Context context) {
        // Logged out (no stored user_mobile) opens LoginActivity; otherwise only
        // StringUtils.maskMiddle is called on the stored number.
        SharedPreferences sp = context.getSharedPreferences("token", Context.MODE_PRIVATE);


        if (TextUtils.isEmpty(sp.getString("user_mobile", ""))) {
            Intent intent = new Intent(context, LoginActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        } else {
            StringUtils.maskMiddle(sp.getString("user_mobile", ""));
        }
    }
}
