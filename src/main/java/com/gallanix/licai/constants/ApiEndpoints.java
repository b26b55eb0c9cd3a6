/*
 * Static path strings: paths under /lxj_api/ are data endpoints, while sPathCouponExplain is a
 * page under /h5/. ManageMoneyFragment, for example, hands sPathFinancingHome to
 * NetworkClient.postParamsWithTag. The fields are not final, so any code can reassign them at
 * runtime.
 */
package com.gallanix.licai.constants;

/**
 * 接口与页面路径，请求时拼在接口根地址之后
 */
public class ApiEndpoints {
    // 产品
    public static String sPathFinancingHome = "/lxj_api/financing_home.htm";
    /**
     * Each path starts with a slash, so a root without a trailing slash avoids a double slash.
     */
    public static String sPathFinancingById = "/lxj_api/financing_by_id.htm";
    public static String sPathIsNewInvestor = "/lxj_api/is_new_investor.htm";
    public static String sPathBidDetails = "/lxj_api/bid_details.htm";
    public static String sPathRegistry = "/lxj_api/registry.htm";
    // 用户
    public static String sPathPubKey = "/lxj_api/pub_key.htm";
    public static String sPathSmsCode = "/lxj_api/sms_code.htm";
    public static String sPathRegister = "/lxj_api/register.htm";
    public static String sPathUserToken = "/lxj_api/user_token.htm";
    public static String sPathResetPassword = "/lxj_api/reset_password.htm";
    public static String sPathUserDetails = "/lxj_api/user_info.htm";
    // 账户
    public static String sPathUserProfit = "/lxj_api/user_profit.htm";
    public static String sPathFinancingBid = "/lxj_api/financing_bid.htm";
    // 其他
    public static String sPathAndroidVersion = "/lxj_api/android_version.htm";
    public static String sPathCouponExplain = "/h5/coupon_explain.htm";
}
