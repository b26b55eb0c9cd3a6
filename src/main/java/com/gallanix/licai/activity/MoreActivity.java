/*
 * Shows the app version and cache size, and offers an update check and cache clearing. cacheSizes
 * holds the size text at index 0 and its unit at index 1. It is read once when the views are built
 * and again when the clearing animation ends, and showClearCacheDialog uses it to decide whether
 * there is anything to clear. Confirming the dialog wipes the cache, files, external cache,
 * databases and the stored account, then counts the shown size down to zero over two seconds. A
 * long press on the top version label opens a debug dialog.
 */
package com.gallanix.licai.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.gallanix.licai.R;
import com.gallanix.licai.UpdateManager;
import com.gallanix.licai.basemodule.BaseActivity;
import com.gallanix.licai.deposit.DebugDialog;
import com.gallanix.licai.util.CacheUtils;
import com.gallanix.licai.util.ClickFilter;
import com.gallanix.licai.util.StringUtils;
import com.gallanix.licai.util.ToastUtils;
import com.gallanix.licai.util.UserPreferences;
import com.gallanix.licai.view.BottomMenuDialog;
import com.gallanix.licai.view.CustomSimpleItemView;
import com.gallanix.licai.view.CustomTitle;
import com.gallanix.licai.view.RiseNumberTextView;

/**
 * More settings
 */
public class MoreActivity extends BaseActivity implements View.OnClickListener, BottomMenuDialog.OnMenuClickListener {

    private CustomSimpleItemView clearCacheItem;
    private TextView cacheUnitText;
    private RiseNumberTextView cacheText;
    private BottomMenuDialog clearCacheDialog;
    private String[] cacheSizes;
    private ProgressBar progressBar;
    private CustomTitle titleBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.layout_more);
        initViews();
        initDialog();
        initTitle();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.layout_version_update:
                //版本更新
                if (!ClickFilter.isDoubleClick()) {
                    // A tap that ClickFilter reports as a double click is ignored. A tap that
                    // passes starts the check with true, where MainActivity passes false.
                    UpdateManager.getInstance().checkUpdate(this, true);
                }
                break;
            case R.id.ll_clear_cache:
                //清除缓存
                showClearCacheDialog();
                break;
        }

    }

    private void initViews() {

        titleBar = (CustomTitle) findViewById(R.id.layout_title);
        findViewById(R.id.layout_version_update).setOnClickListener(this);
        clearCacheItem = (CustomSimpleItemView) findViewById(R.id.ll_clear_cache);
        clearCacheItem.setOnClickListener(this);
        cacheUnitText = (TextView) findViewById(R.id.tv_unit);
        cacheText = (RiseNumberTextView) findViewById(R.id.tv_cache);
        progressBar = (ProgressBar) findViewById(R.id.progressbar);
        TextView tvVersionTop = (TextView) findViewById(R.id.tv_version_top);
        tvVersionTop.setText("版本V" + StringUtils.getVersionName());
        tvVersionTop.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                new DebugDialog().show(getSupportFragmentManager(), "debug");
                // Returning true consumes the long press, so no click follows it.
                return true;
            }
        });
        TextView tvVersion = (TextView) findViewById(R.id.tv_version);
        tvVersion.setText(StringUtils.getVersionName());
        // Cache sizes are bound once here and are not read again on resume.
        bindCacheInfo();
    }

    private void initDialog() {
        clearCacheDialog = new BottomMenuDialog(this, R.layout.dialog_center_layout, new int[]{R.id.dialog_cancel, R.id.dialog_sure});
        clearCacheDialog.setClickListener(this);
    }

    private void showClearCacheDialog() {

        // Only the exact text 0.0 counts as empty; any other size text opens the dialog.
        if (cacheSizes[0].equals("0.0")) {
            ToastUtils.showShort("没有缓存可清理了！");
        } else {
            clearCacheDialog.show();
            final TextView dialogText = (TextView) clearCacheDialog.findViewById(R.id.dialog_text);
            final TextView dialogAccount = (TextView) clearCacheDialog.findViewById(R.id.tv_account);
            dialogText.setText("您确定要清除缓存吗？");
            // Size and unit are joined with no space, so 3.5 and MB show as 3.5MB.
            dialogAccount.setText(String.format("%s%s", cacheSizes[0], cacheSizes[1]));
        }

    }

    private void bindCacheInfo() {

        // showClearCacheDialog and clearCache both read this pair.
        cacheSizes = CacheUtils.getTotalCacheSizeParts(this);
        clearCacheItem.setTitleText("清除缓存");
        cacheUnitText.setText(cacheSizes[1]);
        cacheText.setText(cacheSizes[0]);
        cacheText.setSize(12);
        cacheText.setColor("#999999");
        clearCacheItem.showRightArrow();

    }

    private void initTitle() {
        titleBar.setTitle("更多");
        titleBar.setLeftTextAndImage(null,
                R.drawable.back_common, null);
        titleBar.setLeftLinearLayout(new CustomTitle.OnLeftClickListener() {

            @Override
            public void onItemClick(View v) {
                finish();
            }
        });
    }

    @Override
    public void onMenuClick(BottomMenuDialog dialog, View view) {

        // Only confirm clears; the dialog is cancelled either way.
        switch (view.getId()) {
            case R.id.dialog_sure:
                clearCache();
                break;
        }

        clearCacheDialog.cancel();

    }


    private void clearCache() {
        // The progress bar stays visible until the count-down ends, not just until the clearing
        // calls return.
        progressBar.setVisibility(View.VISIBLE);
        CacheUtils.clearCache(this);
        CacheUtils.clearFiles(this);
        CacheUtils.clearExternalCache(this);
        CacheUtils.clearDatabases(this);
        UserPreferences.getInstance().clearAccount();
        // MB sizes are scaled by 1024 before the count shown in KB. "3.5" MB counts down from
        // 3584 to 0, while "512" KB stays 512. A non-numeric size makes parseFloat throw.
        float cacheNumber = Float.parseFloat(cacheSizes[0]);
        if ("MB".equals(cacheSizes[1])) {
            cacheNumber = cacheNumber * 1024;
        }
        // The unit becomes KB because the count-down value computed above is in KB for both MB and
        // KB sizes.
        cacheUnitText.setText("KB");
        // Counts from the old size down to 0 over 2000 ms.
        cacheText.setNumberRange(cacheNumber, 0);
        cacheText.setDuration(2000L);
        cacheText.start();
        cacheText.setOnEndListener(new RiseNumberTextView.OnEndListener() {
            @Override
            public void onEnd() {
                progressBar.setVisibility(View.GONE);
                ToastUtils.showShort("清理完成");
                // Sizes are read again so the next dialog check sees the size after clearing. The
                // labels keep showing the animated 0.
                cacheSizes = CacheUtils.getTotalCacheSizeParts(MoreActivity.this);
            }
        });
    }

}
