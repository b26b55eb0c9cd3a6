/*
 * Runs the main screen. A bottom RadioGroup switches between three tab fragments in one container,
 * and a locked side drawer shows the user's masked phone, bank card and password state, a more
 * entry and a logout button. Tabs are created on first use and tagged by their index. They are
 * hidden and shown rather than replaced, and found again by tag after recreation; the starting tab
 * comes from the "target_fragment" extra. User details are fetched on every resume and fill both
 * the drawer and the hasBankCard/hasPassword flags that the drawer's click handler reads. Startup
 * also checks for a forced update, and logout goes through a confirmation dialog and a server
 * call.
 */
package com.gallanix.licai.fake;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.IBinder;
import android.support.annotation.IdRes;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.widget.DrawerLayout;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.allenliu.versionchecklib.core.VersionParams;
import com.gallanix.licai.AppController;
import com.gallanix.licai.R;
import com.gallanix.licai.activity.LoginActivity;
import com.gallanix.licai.activity.MoreActivity;
import com.gallanix.licai.activity.ResetPasswordActivity;
import com.gallanix.licai.app.ActivityStack;
import com.gallanix.licai.basemodule.BaseActivity;
import com.gallanix.licai.basemodule.BaseFragment;
import com.gallanix.licai.basemodule.GzipResponseCallback;
import com.gallanix.licai.basemodule.NetworkClient;
import com.gallanix.licai.constants.ApiEndpoints;
import com.gallanix.licai.deposit.ManageMoneyFragment;
import com.gallanix.licai.entry.PopImage;
import com.gallanix.licai.entry.UserInfoModel;
import com.gallanix.licai.entry.VersionModel;
import com.gallanix.licai.util.MaskUtils;
import com.gallanix.licai.util.StatusBarUtil;
import com.gallanix.licai.util.StringUtils;
import com.gallanix.licai.util.ToastUtils;
import com.gallanix.licai.util.UserPreferences;
import com.gallanix.licai.util.WebViewNavigator;
import com.gallanix.licai.view.BottomMenuDialog;
import com.gallanix.licai.view.CustomSimpleItemView;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

public class FakeMainActivity extends BaseActivity implements DrawerLayout.DrawerListener, View.OnClickListener, BottomMenuDialog.OnMenuClickListener {
    private DrawerLayout drawerLayout;
    /**
     * These values are both the tab indexes that showFragment takes and, as strings, the fragment
     * tags used to find restored tabs.
     */
    public static final int HOMEPAGE_TAB = 0;
    public static final int MANAGE_MONEY_TAB = 1;
    public static final int MY_TAB = 2;
    private RadioGroup tabSwitchGroup;
    private RadioButton homepageRadio;
    private RadioButton manageMoneyRadio;
    private RadioButton myRadio;
    /**
     * Null until the tab is first shown or restored by the fragment manager; showFragment checks
     * for null before hiding.
     */
    private BaseFragment manageMoneyFragment;
    private BaseFragment myFragment;
    private BaseFragment homepageFragment;
    private TextView portraitText;
    private TextView telephoneText;
    private TextView logoutText;
    private TextView unitText;
    private TextView balanceText;
    private CustomSimpleItemView telephoneItem;
    private CustomSimpleItemView bankCardItem;
    private CustomSimpleItemView pwdManagerItem;
    private CustomSimpleItemView moreItem;
    private LinearLayout contentLayout;
    /**
     * False until user details arrive; onClick reads these to pick the bank card page and to
     * decide whether the password screen gets a title extra.
     */
    public boolean hasBankCard;
    public boolean hasPassword;
    /**
     * The masked phone from showUserInfo. It is null before the first load and is also shown in
     * the logout dialog.
     */
    private String phone;
    private List<PopImage> popImages = new ArrayList<>();
    /**
     * Time of the last back press that showed the exit hint. Starting at 0 puts the first press
     * outside the two-second window.
     */
    private long lastBackPressTime = 0;
    private boolean navigating = false;
    private BottomMenuDialog logoutDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // requestWindowFeature has to come before setContentView, so it runs first.
        requestWindowFeature(Window.FEATURE_PROGRESS);
        super.onCreate(savedInstanceState);
        StatusBarUtil.setStatusBarTransparent(this);
        setContentView(R.layout.activity_main);
        initViews();
        bindListeners();
        initDialog();
        // After a recreation the fragment manager has restored the tabs; they are found by tag.
        FragmentManager fm = getSupportFragmentManager();
        homepageFragment = (BaseFragment) fm.findFragmentByTag(String.valueOf(HOMEPAGE_TAB));
        manageMoneyFragment = (BaseFragment) fm.findFragmentByTag(String.valueOf(MANAGE_MONEY_TAB));
        myFragment = (BaseFragment) fm.findFragmentByTag(String.valueOf(MY_TAB));
        // The tag lookup must happen before handleIntent, or showFragment would add a second copy
        // of a restored tab.
        handleIntent(getIntent());
        checkAppVersion();
        AppController.getInstance().getUserStore().ensurePublicKey();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloading here refreshes the drawer each time the activity comes back, for example from
        // the password or bank card screens.
        loadUserInfo();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // A later intent delivered to this running instance can switch tabs through the same
        // extra.
        handleIntent(intent);
    }

    private void initViews() {
        drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        portraitText = (TextView) findViewById(R.id.tv_portrait);
        telephoneText = (TextView) findViewById(R.id.tv_telephone);
        logoutText = (TextView) findViewById(R.id.tv_logout);
        unitText = (TextView) findViewById(R.id.tv_unit);
        balanceText = (TextView) findViewById(R.id.tv_account_balance);
        telephoneItem = (CustomSimpleItemView) findViewById(R.id.ll_telephone);
        bankCardItem = (CustomSimpleItemView) findViewById(R.id.ll_bank_card);
        pwdManagerItem = (CustomSimpleItemView) findViewById(R.id.ll_pwd_manager);
        moreItem = (CustomSimpleItemView) findViewById(R.id.ll_more);
        contentLayout = (LinearLayout) findViewById(R.id.ll_content);
        // The drawer cannot be swiped open; it opens only through openDrawer and is
        // unlocked while open so it can be swiped shut.
        drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);

//切换fragment的RadioGroup
        tabSwitchGroup = (RadioGroup) findViewById(R.id.radio_group_switch);
        homepageRadio = (RadioButton) findViewById(R.id.radio_btn_homepage);
        manageMoneyRadio = (RadioButton) findViewById(R.id.radio_btn_manage_money);
        myRadio = (RadioButton) findViewById(R.id.radio_btn_my);
        // The third tab gets its icon and text at runtime. Bounds are set by hand because
        // setCompoundDrawables, unlike its WithIntrinsicBounds variant, does not size the
        // drawable.
        Drawable myTopDrawable = getResources().getDrawable(R.drawable.selector_info);
        myTopDrawable.setBounds(0, 0, myTopDrawable.getMinimumWidth(), myTopDrawable.getMinimumHeight());
        myRadio.setCompoundDrawables(null, myTopDrawable, null, null);
        myRadio.setText("资讯");
        tabSwitchGroup.check(HOMEPAGE_TAB);
        homepageRadio.setChecked(true);
        tabSwitchGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, @IdRes int checkedId) {

                // Starts at 0, so an id that matches no case falls back to the home tab.
                int index = 0;
                switch (checkedId) {
                    case R.id.radio_btn_homepage:
                        index = HOMEPAGE_TAB;
                        break;
                    case R.id.radio_btn_manage_money:
                        index = MANAGE_MONEY_TAB;
                        break;
                    case R.id.radio_btn_my:
                        index = MY_TAB;
                        break;
                }

                // showFragment calls setChecked on a button that is already checked, which changes
                // nothing, so this listener does not fire again.
                showFragment(index);
            }
        });
    }

    private void initDialog() {
        // The two ids are the dialog's cancel and confirm buttons; a click on either reaches
        // onMenuClick.
        logoutDialog = new BottomMenuDialog(this, R.layout.dialog_center_layout, new
                int[]{R.id.dialog_cancel, R.id.dialog_sure});
        logoutDialog.setClickListener(this);
    }

    private void bindListeners() {
        drawerLayout.setDrawerListener(this);
        logoutText.setOnClickListener(this);
        bankCardItem.setOnClickListener(this);
        telephoneItem.setOnClickListener(this);
        pwdManagerItem.setOnClickListener(this);
        moreItem.setOnClickListener(this);
    }


    private void loadUserInfo() {
        // Skipped when no user id is stored, so the drawer keeps whatever it showed before.
        String userId = UserPreferences.getInstance().getUserId();

        if (!TextUtils.isEmpty(userId)) {
            String url = ApiEndpoints.sPathUserDetails;
            ConcurrentHashMap<String, String> params = new ConcurrentHashMap<>();
            params.put("userId", userId);

            NetworkClient.getInstance().postParamsWithTag(
                    this,
                    url,
                    params,
                    new GzipResponseCallback() {
                        @Override
                        public void handleResponse(String response, int id) {
                            super.handleResponse(response, id);
                            if (!TextUtils.isEmpty(response)) {
                                UserInfoModel model = JSON.parseObject(response, UserInfoModel.class);
                                // Only code 0 updates the drawer; other codes and an empty body
                                // change nothing.
                                if (model.getCode() == 0) {
                                    UserInfoModel.UserInfoItemModel itemModel = model.getData();
                                    showUserInfo(itemModel);
                                }
                            }
                        }

                        @Override
                        public void handleError(okhttp3.Call call, Exception e, int id) {
                            super.handleError(call, e, id);
                            // Errors are only logged, and the drawer keeps its previous values.
                            System.out.println("abc error = " + e.toString());
                        }
                    }
            );
        }
    }

    private void showUserInfo(UserInfoModel.UserInfoItemModel itemModel) {
        // Only a non-empty mobile from the server is swapped for the stored mobile and masked. An
        // empty server value is shown as it is.
        phone = itemModel.getMobile();
        if (!TextUtils.isEmpty(phone)) {
            phone = UserPreferences.getInstance().getUserMobile();
            phone = MaskUtils.maskPhoneNumber(phone);
        }
        portraitText.setText(phone);
        telephoneText.setText(phone);
        telephoneItem.setTitleImage(R.drawable.setting_mobile);
        telephoneItem.hideRightArrow();

        // hasBankCard picks the bank card page in onClick: the card page with a card, the binding
        // page without one.
        hasBankCard = itemModel.isExistBank();
        bankCardItem.setTitleImage(R.drawable.setting_card);
        bankCardItem.setTitleText("银行卡");
        bankCardItem.setTvAlignLeftArrow(hasBankCard ? "已绑定" : "未绑定");

        pwdManagerItem.setTitleImage(R.drawable.setting_passport);
        hasPassword = itemModel.isExistPassword();
        if (hasPassword) {
            pwdManagerItem.setTitleText("修改密码");
        } else {
            pwdManagerItem.setTitleText("设置密码");
        }

        moreItem.setTitleText("更多");
        moreItem.setTitleImage(R.drawable.settings_more);
    }

    public void openDrawer() {
        // The drawer is locked closed, so this call opens it; the second argument animates the
        // opening.
        drawerLayout.openDrawer(Gravity.START, true);
    }

    private void handleIntent(Intent intent) {
        // Falls back to the home tab for a null intent or one without the extra.
        int targetFragment = HOMEPAGE_TAB;
        if (intent != null) {
            targetFragment = intent.getIntExtra("target_fragment", HOMEPAGE_TAB);
        }
        showFragment(targetFragment);
    }

    /**
     * Hides every tab that exists, adds the target on first use under its index tag, shows it and
     * checks its radio button, all in one transaction. An index outside 0–2 hides every tab and
     * shows none.
     */
    private void showFragment(int index) {
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();

        if (homepageFragment != null) {
            transaction.hide(homepageFragment);
        }
        if (manageMoneyFragment != null) {
            transaction.hide(manageMoneyFragment);
        }
        if (myFragment != null) {
            transaction.hide(myFragment);
        }
        switch (index) {
            case HOMEPAGE_TAB: {
                if (homepageFragment == null) {
                    homepageFragment = new HomePageFragment();
                    transaction.add(R.id.layout_content, homepageFragment, String.valueOf(HOMEPAGE_TAB));
                }
                transaction.show(homepageFragment);
                homepageRadio.setChecked(true);
                break;
            }
            case MANAGE_MONEY_TAB: {
                if (manageMoneyFragment == null) {
                    manageMoneyFragment = new ManageMoneyFragment();
                    transaction.add(R.id.layout_content, manageMoneyFragment, String.valueOf(MANAGE_MONEY_TAB));
                }
                transaction.show(manageMoneyFragment);
                manageMoneyRadio.setChecked(true);
                break;
            }
            case MY_TAB: {
                if (myFragment == null) {
                    myFragment = new FakeConsultFragment();
                    transaction.add(R.id.layout_content, myFragment, String.valueOf(MY_TAB));
                }
                transaction.show(myFragment);
                myRadio.setChecked(true);
                break;
            }
        }
        // commitAllowingStateLoss avoids the IllegalStateException a plain commit throws once
        // state is saved, as can happen in onNewIntent. The cost is that this change can be lost
        // if the activity is then recreated.
        transaction.commitAllowingStateLoss();
    }

    @Override
    public void onClick(View v) {
        // Each handled entry except the telephone item opens another screen or a dialog.
        switch (v.getId()) {
            case R.id.ll_telephone:
                navigating = true;
                break;
            case R.id.ll_bank_card:
                navigating = true;
                // hasBankCard stays false until user details load, so an early tap opens the
                // binding page.
                if (hasBankCard) {
                    WebViewNavigator.openPaymentWeb(this,
                            "/h5/lxj/page/myBankCard.htm", "我的银行卡");

                } else {
                    WebViewNavigator.openPaymentWeb(this,
                            "/h5/lxj/page/toBindCard.htm", "绑定银行卡");
                }
                drawerLayout.closeDrawers();
                break;
            case R.id.ll_pwd_manager:
                navigating = true;
                Intent intent = new Intent(this, ResetPasswordActivity.class);
                // Without the extra the reset screen keeps its own default title; the extra is
                // added only when the user already has a password.
                if (hasPassword) {
                    intent.putExtra("title", "修改密码");
                }
                startActivity(intent);
                break;
            case R.id.ll_more:
                navigating = true;
                navigateTo(MoreActivity.class);
                break;
            case R.id.tv_logout:
                navigating = true;
                // The dialog is shown first and its text views filled afterwards. The account line
                // shows the masked phone, or is empty if user details have not loaded yet.
                logoutDialog.show();
                TextView tv = (TextView) logoutDialog.findViewById(R.id.dialog_text);
                TextView account = (TextView) logoutDialog.findViewById(R.id.tv_account);
                account.setText(phone);
                tv.setText("你要退出当前账户吗？");
                break;
            case R.id.ll_login:
                navigating = true;
                navigateTo(LoginActivity.class);
                break;
            default:
                navigating = false;
                break;
        }
    }

    /**
     * 检测app更新
     */
    private void checkAppVersion() {
        String url = ApiEndpoints.sPathAndroidVersion;
        NetworkClient.getInstance().postParamsWithTag(
                this,
                url,
                new ConcurrentHashMap<String, String>(),
                new GzipResponseCallback() {
                    @Override
                    public void handleResponse(String response, int id) {
                        super.handleResponse(response, id);
                        VersionModel versionModel;
                        if (response != null) {
                            try {
                                versionModel = JSON.parseObject(response,
                                        VersionModel.class);
                                int versionCode = versionModel.getVersionCode();
                                String downLoadUrl = versionModel.getApk();
                                boolean isForce = versionModel.isForce();
                                String updateContent = versionModel.getSummary();
                                boolean isAudit = versionModel.getAuditStatus() == 1;
                                // All four conditions must hold: a download URL, a forced update,
                                // audit status 1 and a local version code below the server's.
                                // Example: local 12 against server 13, forced, audited and with a
                                // URL starts the download dialog. A server code of 12, or an
                                // update that is not forced, does nothing.
                                if (!TextUtils.isEmpty(downLoadUrl) && isForce && isAudit &&
                                        StringUtils.getVersionCode() < versionCode) {
                                    VersionParams.Builder params = new VersionParams.Builder()
                                            .setOnlyDownload(true)
                                            .setDownloadUrl(downLoadUrl)
                                            .setTitle("检测到新版本")
                                            .setUpdateMsg(updateContent)
                                            .setForceRedownload(isForce);
                                    com.allenliu.versionchecklib.core.AllenChecker.startVersionCheck(FakeMainActivity.this,
                                            params.build());
                                }
                            } catch (Exception e) {
                                // Any exception while parsing or reading the model, such as a
                                // malformed body or a null model, ends up here and shows a toast.
                                ToastUtils.showShort("你的app已经是最新版本了！");
                                e.printStackTrace();
                            }
                        }
                    }

                    @Override
                    public void handleError(okhttp3.Call call, Exception e, int id) {
                        super.handleError(call, e, id);
                        // A network failure only shows a toast; nothing retries the check.
                        ToastUtils.showShort("服务器正忙，请稍候再试！");
                    }
                }
        );
    }

    @Override
    public void onBackPressed() {
        // Two presses within 2000 ms exit. Example: a press at t shows the hint and stores t. A
        // press at t+1500 finishes every activity, while one at t+2500 shows the hint again and
        // restarts the window.
        if (System.currentTimeMillis() - lastBackPressTime > 2000) {
            StringUtils.showToast("再按一次退出星辰金服");
            lastBackPressTime = System.currentTimeMillis();
        } else {
            ActivityStack.getInstance().finishAllActivities();
            finish();
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Only ACTION_DOWN is checked, so this runs once per touch. The event is always passed on,
        // so the tap still reaches its target.
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            View v = getCurrentFocus();
            if (isTouchOutsideEditText(v, ev)) {
                hideKeyboard(v.getWindowToken());
            }
        }
        return super.dispatchTouchEvent(ev);
    }

    private boolean isTouchOutsideEditText(View view, MotionEvent event) {
        boolean result = false;
        // Returns false when nothing has focus or the focused view is not an EditText. The bounds
        // are strict, so a touch exactly on an edge counts as outside. Example: an EditText at
        // (100,200) sized 300×50 spans x 100–400 and y 200–250, so a touch at (50,220) is outside
        // and hides the keyboard.
        if (view != null && (view instanceof EditText)) {
            int[] locs = new int[]{0, 0};
            view.getLocationInWindow(locs);
            int left = locs[0];
            int top = locs[1];
            int bottom = top + view.getHeight();
            int right = left + view.getWidth();
            result = !(event.getX() > left && event.getX() < right
                    && event.getY() > top && event.getY() < bottom);
        }
        return result;
    }

    private void hideKeyboard(IBinder token) {
        // A null token, as from a detached view, skips the call.
        if (token != null) {
            InputMethodManager manager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
            manager.hideSoftInputFromWindow(token, InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    @Override
    public void onDrawerSlide(View drawerView, float slideOffset) {
        // The content slides with the drawer by two thirds of its width times the offset, and
        // width*2/3 uses integer division. Example: a width of 1080 gives 720, so at offset 0.5
        // the content moves 360 px.
        com.nineoldandroids.view.ViewHelper.setTranslationX(contentLayout,
                contentLayout.getMeasuredWidth() * 2 / 3 * slideOffset);
        contentLayout.invalidate();
    }

    @Override
    public void onDrawerOpened(View drawerView) {
        // Unlocking while the drawer is open lets it be swiped shut; onDrawerClosed locks it
        // again.
        drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
    }

    @Override
    public void onDrawerClosed(View drawerView) {
        drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
    }

    @Override
    public void onDrawerStateChanged(int newState) {

    }

    @Override
    public void onMenuClick(BottomMenuDialog dialog, View anchor) {
        // Every button closes the dialog; only the confirm button starts the logout.
        switch (anchor.getId()) {
            case R.id.dialog_sure:
                onLogoutConfirmed();
                break;
        }
        logoutDialog.cancel();
    }

    /**
     * Removes the token on the server, then clears the stored login and closes the drawer.
     */
    private void onLogoutConfirmed() {
        ConcurrentHashMap<String, String> params = new ConcurrentHashMap<>();
        params.put("token", UserPreferences.getInstance().getToken());
        // The drawer closes and clearGesture runs on any response, whatever its body holds. This
        // callback adds no error handling of its own.
        NetworkClient.getInstance().postParamsWithTag(this, "/api/remove_user_token.htm", params, new GzipResponseCallback() {
            @Override
            public void handleResponse(String response, int id) {
                super.handleResponse(response, id);
                drawerLayout.closeDrawers();
                AppController.getInstance().getUserStore().clearGesture();
            }
        });
    }
}
