/*
 * Hosts the app's three bottom tabs as fragments in one container, plus a side drawer with account
 * items. The tab to show can come from an intent's target_fragment extra, from the radio buttons,
 * or from a result code of 1, and each of these leads to switchTab. switchTab hides every existing
 * fragment, creates the chosen one on first use and shows it. switchTab and the radio listener
 * share currentTab, so a programmatic check does not switch twice. Each resume fetches user
 * details again to fill the drawer, and the drawer's logout posts token removal and then refreshes
 * the My tab.
 */
package com.gallanix.licai.activity;

import android.content.Context;
import android.content.Intent;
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
import com.gallanix.licai.AppController;
import com.gallanix.licai.R;
import com.gallanix.licai.app.ActivityStack;
import com.gallanix.licai.basemodule.BaseActivity;
import com.gallanix.licai.basemodule.BaseFragment;
import com.gallanix.licai.basemodule.GzipResponseCallback;
import com.gallanix.licai.basemodule.NetworkClient;
import com.gallanix.licai.constants.ApiEndpoints;
import com.gallanix.licai.deposit.DepositFragment;
import com.gallanix.licai.deposit.HomePageFragment;
import com.gallanix.licai.deposit.ManageMoneyFragment;
import com.gallanix.licai.UpdateManager;
import com.gallanix.licai.util.MaskUtils;
import com.gallanix.licai.util.StatusBarUtil;
import com.gallanix.licai.util.StringUtils;
import com.gallanix.licai.util.UserPreferences;
import com.gallanix.licai.util.WebViewNavigator;
import com.gallanix.licai.entry.PopImage;
import com.gallanix.licai.entry.UserInfoModel;
import com.gallanix.licai.view.BottomMenuDialog;
import com.gallanix.licai.view.CustomSimpleItemView;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Main activity, contains tabs for homepage, manage money, and mine
 */
public class MainActivity extends BaseActivity implements DrawerLayout.DrawerListener,
        View.OnClickListener, BottomMenuDialog.OnMenuClickListener {

    /**
     * Tab indexes, used as values of the target_fragment intent extra and held in currentTab.
     */
    public static final int TAB_HOMEPAGE = 0;
    public static final int TAB_MANAGE_MONEY = 1;
    public static final int TAB_MY = 2;
    /**
     * Set from each user details response with code 0 and false until one arrives. isExistBank
     * picks the bank card page, and isExistPassword is passed on to ManagePasswordActivity.
     */
    public boolean isExistBank, isExistPassword;
    /**
     * Each stays null until its tab is first shown or it is found by tag after a restore.
     * switchTab hides only the ones that exist.
     */
    private BaseFragment myFragment, homeFragment, manageMoneyFragment;
    private DrawerLayout drawerLayout;
    private RadioButton radioHomepage;
    private RadioButton radioManageMoney;
    private RadioButton radioMy;

    private TextView tvPortrait,
            tvTelephone, tvLogout, tvUnit, tvAccountBalance;
    private CustomSimpleItemView llTelephone, llBankCard, llPwdManager, llMore;
    private LinearLayout llContent;
    /**
     * Masked phone number shown in the drawer and in the logout dialog; null before the first
     * successful user details response.
     */
    private String mobile;
    private BottomMenuDialog logoutDialog;
    private List<PopImage> popImages = new ArrayList<>();

    /**
     * Time of the last back press that showed the exit toast. Starting at 0 means the first press
     * always shows it.
     */
    private long lastBackPressTime = 0;
    private boolean hasClickedItem = false;
    /**
     * Index of the tab last passed to switchTab. The radio listener compares against it to ignore
     * checks that switchTab makes itself.
     */
    private int currentTab;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // requestWindowFeature has to run before any content is set, so it comes before
        // super.onCreate and setContentView.
        requestWindowFeature(Window.FEATURE_PROGRESS);
        super.onCreate(savedInstanceState);
        StatusBarUtil.setStatusBarTransparent(this);
        setContentView(R.layout.activity_main);
        initViews();
        initListeners();
        initDialog();
        // After a rotation or a restore the fragment manager has brought the tabs back; they are
        // reused, not added a second time.
        FragmentManager fm = getSupportFragmentManager();
        homeFragment = (BaseFragment) fm.findFragmentByTag("home");
        manageMoneyFragment = (BaseFragment) fm.findFragmentByTag("manage_money");
        myFragment = (BaseFragment) fm.findFragmentByTag("my");
        // Runs after the tag lookups so that switchTab hides and shows restored fragments instead
        // of adding new ones. On a fresh start it opens the homepage unless the intent names
        // another tab.
        handleIntent(getIntent());
        //UpdateManager自动检测新版本更新
        UpdateManager.getInstance().checkUpdate(this, false);
        AppController.getInstance().getUserStore().ensurePublicKey();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // User details are fetched on every resume, so the drawer's bank card and password states
        // follow changes made while another screen was in front.
        loadUserInfo();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // An intent delivered to this existing instance picks the tab again and asks it to load,
        // the same as at creation.
        handleIntent(intent);
    }

    private void initViews() {

        drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        tvPortrait = (TextView) findViewById(R.id.tv_portrait);
        tvTelephone = (TextView) findViewById(R.id.tv_telephone);
        tvLogout = (TextView) findViewById(R.id.tv_logout);
        tvUnit = (TextView) findViewById(R.id.tv_unit);
        tvAccountBalance = (TextView) findViewById(R.id.tv_account_balance);
        llTelephone = (CustomSimpleItemView) findViewById(R.id.ll_telephone);
        llBankCard = (CustomSimpleItemView) findViewById(R.id.ll_bank_card);
        llPwdManager = (CustomSimpleItemView) findViewById(R.id.ll_pwd_manager);
        llMore = (CustomSimpleItemView) findViewById(R.id.ll_more);
        llContent = (LinearLayout) findViewById(R.id.ll_content);
        // Locked closed, the drawer cannot be swiped open. openDrawer still opens it from code,
        // and onDrawerOpened unlocks it until it closes again.
        drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
        RadioGroup radioGroup = (RadioGroup) findViewById(R.id.radio_group_switch);
        radioHomepage = (RadioButton) findViewById(R.id.radio_btn_homepage);
        radioManageMoney = (RadioButton) findViewById(R.id.radio_btn_manage_money);
        radioMy = (RadioButton) findViewById(R.id.radio_btn_my);
        radioGroup.check(TAB_HOMEPAGE);
        radioHomepage.setChecked(true);
        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, @IdRes int checkedId) {
                int tab;
                switch (checkedId) {
                    case R.id.radio_btn_homepage:
                        tab = TAB_HOMEPAGE;
                        break;
                    case R.id.radio_btn_manage_money:
                        tab = TAB_MANAGE_MONEY;
                        break;
                    case R.id.radio_btn_my:
                        tab = TAB_MY;
                        break;
                    default:
                        tab = TAB_HOMEPAGE;
                        break;
                }
                // Taps on the tabs always pass needLoad false. Only intents and a result code of 1
                // ask fragments to load; a button that switchTab checks itself is already current.
                if (tab != currentTab) {
                    switchTab(tab, false);
                }
            }
        });

    }

    private void initDialog() {

        logoutDialog = new BottomMenuDialog(this, R.layout.dialog_center_layout, new int[]{R.id.dialog_cancel, R.id.dialog_sure});
        logoutDialog.setClickListener(this);
    }

    private void initListeners() {
        drawerLayout.setDrawerListener(this);
        tvLogout.setOnClickListener(this);
        llBankCard.setOnClickListener(this);
        llTelephone.setOnClickListener(this);
        llPwdManager.setOnClickListener(this);
        llMore.setOnClickListener(this);

    }

    /**
     * 获取用户信息
     */
    private void loadUserInfo() {
        // Nothing is fetched when no user id is stored, so the drawer keeps whatever it last
        // showed.
        final String userId = UserPreferences.getInstance().getUserId();
        if (!TextUtils.isEmpty(userId)) {
            String mUrl = ApiEndpoints.sPathUserDetails;
            final ConcurrentHashMap<String, String> params = new ConcurrentHashMap<>();
            params.put("userId", userId);
            NetworkClient.getInstance().postParamsWithTag(this, mUrl, params, new GzipResponseCallback() {
                @Override
                public void handleResponse(String response, int id) {
                    super.handleResponse(response, id);
                    if (!TextUtils.isEmpty(response)) {
                        UserInfoModel info = JSON.parseObject(response, UserInfoModel.class);
                        // Only code 0 updates the drawer. Other codes and empty bodies are dropped
                        // with no message.
                        if (info.getCode() == 0) {
                            UserInfoModel.UserInfoItemModel userInfo = info.getData();
                            updateUserInfo(userInfo);
                        }
                    }

                }

                @Override
                public void handleError(okhttp3.Call call, Exception e, int id) {
                    super.handleError(call, e, id);
                    // A failure is only printed, and the drawer keeps its previous values.
                    System.out.println("abc error = " + e.toString());
                }
            });
        }

    }

    /**
     * 请求到userInfo后更新UserInfo的显示
     *
     * @param userInfo: 用户信息
     */
    private void updateUserInfo(UserInfoModel.UserInfoItemModel userInfo) {
        mobile = userInfo.getMobile();
        // When the server returns a mobile, the number shown is the masked one stored in
        // UserPreferences, not the server's value. An empty server value is shown as it is.
        if (!TextUtils.isEmpty(mobile)) {
            mobile = MaskUtils.maskPhoneNumber(UserPreferences.getInstance().getUserMobile());
        }
        tvPortrait.setText(mobile);
        tvTelephone.setText(mobile);
        llTelephone.setTitleImage(R.drawable.setting_mobile);
        llTelephone.hideRightArrow();

        isExistBank = userInfo.isExistBank();

        llBankCard.setTitleImage(R.drawable.setting_card);
        llBankCard.setTitleText("银行卡");
        // The text beside the arrow reads bound or unbound from isExistBank, and onClick uses the
        // same flag to pick the page.
        llBankCard.setTvAlignLeftArrow(isExistBank ? "已绑定" : "未绑定");

        llPwdManager.setTitleImage(R.drawable.setting_passport);
        isExistPassword = userInfo.isExistPassword();
        llPwdManager.setTitleText("密码管理");
        llMore.setTitleText("更多");
        llMore.setTitleImage(R.drawable.settings_more);

    }

    public void openDrawer() {
        // Opens from the start edge with animation even while the lock mode is locked closed,
        // because that lock blocks only user gestures.
        drawerLayout.openDrawer(Gravity.START, true);
    }

    private void handleIntent(Intent intent) {
        // A null intent, or one without the extra, opens the homepage. For example,
        // target_fragment 1 opens the manage money tab with needLoad true.
        int targetFragment = intent != null ? intent.getIntExtra("target_fragment", TAB_HOMEPAGE) : TAB_HOMEPAGE;
        switchTab(targetFragment, true);
    }

    private void switchTab(int targetFragment, boolean needLoad) {
        // currentTab is set before any setChecked below. The radio listener that setChecked
        // triggers then finds the tab already current and does not call switchTab again.
        currentTab = targetFragment;
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction transaction = fm.beginTransaction();
        // Every existing fragment is hidden first, so after the switch only the target tab is
        // visible.
        if (homeFragment != null)
            transaction.hide(homeFragment);
        if (manageMoneyFragment != null)
            transaction.hide(manageMoneyFragment);
        if (myFragment != null)
            transaction.hide(myFragment);

        switch (targetFragment) {
            case TAB_HOMEPAGE:

                if (homeFragment == null) {
                    homeFragment = new HomePageFragment();
                    // The tag is the one onCreate looks up, so a restored activity finds this
                    // fragment again.
                    transaction.add(R.id.layout_content, homeFragment, "home");
                }
                homeFragment.setNeedLoad(needLoad);
                transaction.show(homeFragment);
                // The group listener sees the tab already current and leaves needLoad as set.
                radioHomepage.setChecked(true);
                break;

            case TAB_MANAGE_MONEY:
                if (manageMoneyFragment == null) {
                    manageMoneyFragment = new ManageMoneyFragment();
                    transaction.add(R.id.layout_content, manageMoneyFragment, "manage_money");
                }
                // Opening manage money also passes needLoad to the home fragment when it exists.
                // The My case sets no needLoad at all.
                if (homeFragment != null) {
                    homeFragment.setNeedLoad(needLoad);
                }
                manageMoneyFragment.setNeedLoad(needLoad);
                transaction.show(manageMoneyFragment);
                radioManageMoney.setChecked(true);
                break;

            case TAB_MY:
                if (myFragment == null) {
                    myFragment = new DepositFragment();
                    transaction.add(R.id.layout_content, myFragment, "my");
                }
                transaction.show(myFragment);
                radioMy.setChecked(true);
                break;

        }
        // Allowing state loss lets the switch commit even when it runs after the state has been
        // saved, as it can from onNewIntent or onActivityResult. The change may then be lost if
        // the activity is recreated.
        transaction.commitAllowingStateLoss();
    }

    @Override
    public void onClick(View v) {
        // Each drawer item sets hasClickedItem to true; any other view id sets it to false.
        switch (v.getId()) {
            case R.id.ll_telephone:
                hasClickedItem = true;
                break;

            case R.id.ll_bank_card:
                hasClickedItem = true;
                if (isExistBank) {
                    // A bound card opens the card list page, otherwise the bind card page, chosen
                    // by the flag from the last user details response.
                    WebViewNavigator.openPaymentWeb(this, "/h5/lxj/page/myBankCard.htm", "我的银行卡");
                } else {
                    WebViewNavigator.openPaymentWeb(this, "/h5/lxj/page/toBindCard.htm", "绑定银行卡");
                }
                // The drawer is closed after the screen is started, so it is shut when the user
                // comes back.
                drawerLayout.closeDrawers();
                break;

            case R.id.ll_pwd_manager:
                hasClickedItem = true;
                Intent intent = new Intent(this, ManagePasswordActivity.class);
                // This key matches ManagePasswordActivity.EXTRA_IS_EXIST_PASSWORD, where it
                // decides whether the login password item reads set or change.
                intent.putExtra("is_exist_password", isExistPassword);
                startActivity(intent);
                drawerLayout.closeDrawers();
                break;

            case R.id.ll_more:
                hasClickedItem = true;
                navigateTo(MoreActivity.class);
                drawerLayout.closeDrawers();
                break;
            case R.id.tv_logout:
                hasClickedItem = true;
                // The dialog is shown before its text views are looked up and filled. The account
                // line shows the masked mobile, or nothing if user details never loaded.
                logoutDialog.show();
                final TextView dialogText = (TextView) logoutDialog.findViewById(R.id.dialog_text);
                final TextView dialogAccount = (TextView) logoutDialog.findViewById(R.id.tv_account);
                dialogAccount.setText(mobile);
                dialogText.setText("你要退出当前账户吗？");
                break;
            case R.id.ll_login:
                hasClickedItem = true;
                navigateTo(LoginActivity.class);
                break;
            default:
                hasClickedItem = false;
        }
    }

    @Override
    public void onBackPressed() {
        // Two presses within 2000 ms leave the app. A press at t shows the toast; a second press
        // at t plus 1500 ms closes every activity, while one at t plus 2500 ms shows the toast
        // again and restarts the window.
        if (System.currentTimeMillis() - lastBackPressTime > 2000) {
            StringUtils.showToast("再按一次退出示例金融");
            lastBackPressTime = System.currentTimeMillis();
        } else {
            //ActivityStack关闭App
            ActivityStack.getInstance().finishAllActivities();
            finish();
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Only the start of a touch is checked, and the event is always passed on to super
        // afterwards, so the tap still reaches its target.
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            View view = getCurrentFocus();
            if (isOutsideEditText(view, ev)) {
                // isOutsideEditText returns true only for a non-null EditText, so view is never
                // null here.
                IBinder windowToken = view.getWindowToken();
                hideKeyboard(windowToken);
            }
        }
        return super.dispatchTouchEvent(ev);
    }

    /**
     * Check whether the touch is outside the focused EditText
     *
     * @param v     view
     * @param event motionevent
     */
    private boolean isOutsideEditText(View v, MotionEvent event) {
        // Anything other than a focused EditText, including null, counts as not outside, so no
        // keyboard is hidden.
        boolean outside = false;
        if (v != null && v instanceof EditText) {
            int[] location = {0, 0};
            v.getLocationInWindow(location);
            // Bounds are in window coordinates, the same frame as the coordinates of a touch event
            // dispatched to the activity.
            int left = location[0], top = location[1], bottom = top + v.getHeight(), right = left + v.getWidth();
            // The comparisons are strict, so a touch exactly on an edge counts as outside. With
            // left 100 and width 200, x 150 is inside and x 300 is outside.
            if (event.getX() > left && event.getX() < right
                    && event.getY() > top && event.getY() < bottom) {
                outside = false;
            } else {
                outside = true;
            }
        }

        return outside;
    }

    /**
     * 点击EditText以外区域隐藏软键盘
     *
     * @param windowToken
     */
    private void hideKeyboard(IBinder windowToken) {
        if (windowToken != null) {
            InputMethodManager im = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            // HIDE_NOT_ALWAYS leaves open a keyboard that was shown with SHOW_FORCED.
            im.hideSoftInputFromWindow(windowToken, InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    @Override
    public void onDrawerSlide(View drawerView, float slideOffset) {
        // Content slides right by two thirds of its measured width times the slide offset. The
        // integer part is computed first: a width of 1080 gives 720, and an offset of 0.5 moves
        // the content 360 pixels.
        com.nineoldandroids.view.ViewHelper.setTranslationX(llContent, llContent.getMeasuredWidth() * 2 / 3 * slideOffset);
        llContent.invalidate();
    }

    @Override
    public void onDrawerOpened(View drawerView) {
        // Unlocked while open, so the user can swipe the drawer shut.
        drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
    }

    @Override
    public void onDrawerClosed(View drawerView) {
        // Locked again on close, so the drawer only opens through openDrawer.
        drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
    }

    @Override
    public void onDrawerStateChanged(int newState) {

    }

    @Override
    public void onMenuClick(BottomMenuDialog dialog, View view) {
        // Only the confirm button logs out; the dialog is cancelled for either button.
        switch (view.getId()) {
            case R.id.dialog_sure:
                logout();
                break;
        }
        logoutDialog.cancel();
    }

    private void logout() {

        String mUrl = "/api/remove_user_token.htm";
        final ConcurrentHashMap<String, String> params = new ConcurrentHashMap<>();
        // Sends the stored token to the endpoint, and the response body is not inspected.
        params.put("token", UserPreferences.getInstance().getToken());

        NetworkClient.getInstance().postParamsWithTag(this, mUrl, params, new GzipResponseCallback() {
            @Override
            public void handleError(okhttp3.Call call, Exception e, int id) {
                super.handleError(call, e, id);
                // On failure nothing is cleared locally and the drawer is left as it was.
                System.out.println("abc : error = " + e.toString());
            }

            @Override
            public void handleResponse(String response, int id) {
                super.handleResponse(response, id);
                // Any response, whatever its content, closes the drawer, clears the stored gesture
                // and refreshes the My tab.
                drawerLayout.closeDrawers();
                AppController.getInstance().getUserStore().clearGesture();
                // If the My tab has not been opened yet, a fragment is created and added, hidden,
                // here so that refreshData() has a target with views.
                if (myFragment == null) {
                    myFragment = new DepositFragment();
                    // commitNow runs the add at once, before refreshData is called. The cast below
                    // holds because the tag my is only given to DepositFragment instances, here
                    // and in switchTab.
                    getSupportFragmentManager().beginTransaction().add(R.id.layout_content, myFragment, "my")
                            .hide(myFragment).commitNowAllowingStateLoss();
                }
                ((DepositFragment) myFragment).refreshData();

            }
        });

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A result code of 1 from any started activity reloads the current tab. needLoad reaches
        // the home and manage money fragments, not the My tab.
        if (resultCode == 1) {
            switchTab(currentTab, true);
        }
    }
}
