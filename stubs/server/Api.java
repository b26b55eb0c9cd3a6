// Stand-in for the platform's API server (not the real one): the endpoints the app calls, answered from Store.
package server;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Pattern;

import javax.crypto.Cipher;

/**
 * One method per endpoint. Replies follow the models the app parses: the user endpoints of the
 * login screens answer a string code (UserTokenModel, BaseResponse), the others {code (0 = ok), msg, data}.
 */
final class Api {
    private static final Pattern MOBILE = Pattern.compile("1\\d{10}");
    private static final Pattern PASSWORD = Pattern.compile("[A-Za-z0-9]{6,16}");
    private static final int ERROR = -1;
    /** Calls that need the App-Token header (or token param) of a logged-in user. */
    private static final List<String> USER_CALLS = Arrays.asList("/lxj_api/is_new_investor.htm",
            "/lxj_api/user_info.htm", "/lxj_api/user_profit.htm", "/lxj_api/modify_login_set_password.htm",
            "/lxj_api/saveGesturePassword.htm", "/lxj_api/to_withdraw.htm", "/lxj_api/withdraw.htm",
            "/lxj_api/transaction_records.htm", "/lxj_api/financing_bid.htm");

    final Store store;
    private final KeyPair keys;

    Api(JSONObject seed) throws GeneralSecurityException {
        store = new Store(seed);
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        generator.initialize(1024);
        keys = generator.generateKeyPair();
    }

    /** The reply to one request, or null for a path the server does not know. root = "http://host:port". */
    JSONObject call(String path, Map<String, String> p, String headerToken, String root) {
        String token = isEmpty(p.get("token")) ? headerToken : p.get("token");
        Store.User user = token == null ? null : store.tokens.get(token);
        if (user == null && USER_CALLS.contains(path)) {
            return obj("code", 1, "msg", "notLogin");
        }
        switch (path) {
            case "/lxj_api/financing_home.htm": return financingHome(p);
            case "/lxj_api/financing_by_id.htm": return financingById(p);
            case "/lxj_api/bid_details.htm": return bidDetails(p);
            case "/lxj_api/registry.htm": return registry(p);
            case "/lxj_api/navigation_list.htm": return navigation(p, root);
            case "/lxj_api/notice_carousel.htm": return noticeCarousel();
            case "/lxj_api/notice_list.htm": return noticeList(p);
            case "/lxj_api/pub_key.htm":
                return obj("pub_key", Base64.getEncoder().encodeToString(keys.getPublic().getEncoded()));
            case "/lxj_api/sms_code.htm": return smsCode(p);
            case "/lxj_api/send_mobile_verifycode.htm": return sendLoginCode(p);
            case "/lxj_api/register.htm": return register(p);
            case "/lxj_api/user_token.htm": return passwordLogin(p);
            case "/lxj_api/login.htm": return smsLogin(p);
            case "/lxj_api/reset_password.htm": return resetPassword(p);
            case "/api/remove_user_token.htm":
                store.tokens.remove(token);
                return obj("code", 0, "msg", "success");
            case "/lxj_api/android_version.htm": return version(root);
            case "/lxj_api/is_new_investor.htm": return ok(obj("newInvestor", user.holdings.isEmpty()));
            case "/lxj_api/user_info.htm":
                return ok(obj("mobile", user.mobile, "existBank", user.card != null,
                        "existPassword", user.password != null));
            case "/lxj_api/modify_login_set_password.htm": return setPassword(p, user);
            case "/lxj_api/saveGesturePassword.htm":
                user.gesture = p.containsKey("gesture") ? p.get("gesture") : "";
                return obj("code", 0, "msg", "手势密码已保存");
            case "/lxj_api/user_profit.htm": return profit(user);
            case "/lxj_api/to_withdraw.htm": return withdrawInfo(user, root);
            case "/lxj_api/withdraw.htm": return withdraw(p, user);
            case "/lxj_api/transaction_records.htm": return records(p, user);
            case "/lxj_api/financing_bid.htm": return holdings(p, user);
            default: return null;
        }
    }

    // ---- products and home page

    /** The first `limit` products placed at `position` (every product for a position the seed does not name). */
    private JSONObject financingHome(Map<String, String> p) {
        JSONArray ids = store.seed.getJSONObject("positions").getJSONArray(p.get("position"));
        List<Object> list = ids != null ? ids : new ArrayList<Object>(store.products.keySet());
        int limit = Math.max(0, Math.min(list.size(), parseInt(p.get("limit"), list.size())));
        JSONArray data = new JSONArray();
        for (Object id : list.subList(0, limit)) {
            data.add(Store.item(store.products.get(id)));
        }
        return ok(data);
    }

    private JSONObject financingById(Map<String, String> p) {
        JSONObject product = store.products.get(p.get("id"));
        return product == null ? error("项目不存在") : ok(Store.item(product).toJSONString());
    }

    /** The product's investors, largest amount first, phone numbers masked. */
    private JSONObject bidDetails(Map<String, String> p) {
        JSONObject product = store.products.get(p.get("id"));
        if (product == null) {
            return error("项目不存在");
        }
        List<Store.Holding> list = store.holdingsOf(product);
        Collections.sort(list, new Comparator<Store.Holding>() {
            @Override
            public int compare(Store.Holding a, Store.Holding b) {
                return Double.compare(b.amount, a.amount);
            }
        });
        JSONArray data = new JSONArray();
        for (Store.Holding h : list) {
            String m = h.user.mobile;
            data.add(obj("mobile", m.substring(0, 3) + "****" + m.substring(7), "buyAmount", h.amount));
        }
        return ok(data);
    }

    /** The value under `key`, at the top level of the reply (ProjectDetailActivity reads it as a map). */
    private JSONObject registry(Map<String, String> p) {
        String key = p.get("key");
        String value = key == null ? null : store.seed.getJSONObject("registry").getString(key);
        return value == null ? error("没有这个配置项") : obj("code", 0, "msg", "success", key, value);
    }

    private JSONObject navigation(Map<String, String> p, String root) {
        JSONObject lists = store.seed.getJSONObject("navigation").getJSONObject(p.get("action"));
        JSONObject data = new JSONObject(true);
        for (String name : new String[]{"banner", "water", "footer"}) {
            JSONArray entries = new JSONArray();
            for (Object o : lists == null ? new JSONArray() : lists.getJSONArray(name)) {
                JSONObject entry = ((JSONObject) o).clone();
                entry.put("pic", root + entry.getString("pic"));
                entries.add(entry);
            }
            data.put(name, entries);
        }
        return ok(data);
    }

    /** The five newest notices (the seed lists them newest first). */
    private JSONObject noticeCarousel() {
        JSONArray notices = store.seed.getJSONArray("notices");
        JSONArray data = new JSONArray();
        for (Object o : notices.subList(0, Math.min(5, notices.size()))) {
            data.add(obj("id", ((JSONObject) o).get("id"), "title", ((JSONObject) o).get("title")));
        }
        return ok(data);
    }

    private JSONObject noticeList(Map<String, String> p) {
        return ok(page(store.seed.getJSONArray("notices"), p));
    }

    // ---- users

    /** sPathSmsCode: a code for registering (REGIST) or resetting the password (RESET_LOGINPWD). */
    private JSONObject smsCode(Map<String, String> p) {
        String mobile = p.get("mobile"), type = p.get("verifyType");
        boolean exists = store.users.containsKey(mobile);
        if (mobile == null || !MOBILE.matcher(mobile).matches()) {
            return code("MOBILE_ERROR");
        } else if (!"REGIST".equals(type) && !"RESET_LOGINPWD".equals(type)) {
            return code("VERIFY_TYPE_ERROR");
        } else if ("REGIST".equals(type) && exists) {
            return code("USER_EXIST");
        } else if ("RESET_LOGINPWD".equals(type) && !exists) {
            return code("USER_NOT_EXIST_OR_DISABLE");
        }
        return code(store.sendCode(mobile, type));
    }

    /** The code for an SMS-code login (LoginActivity). */
    private JSONObject sendLoginCode(Map<String, String> p) {
        String mobile = p.get("phoneNumber");
        if (mobile == null || !MOBILE.matcher(mobile).matches()) {
            return code("MOBILE_ERROR");
        }
        return code(store.sendCode(mobile, "LOGIN"));
    }

    private JSONObject register(Map<String, String> p) {
        String mobile = p.get("mobile");
        String password = decrypt(p.get("loginPwd"));
        if (mobile == null || !MOBILE.matcher(mobile).matches()) {
            return code("MOBILE_ERROR");
        } else if (store.users.containsKey(mobile)) {
            return code("USER_EXIST");
        } else if (password == null || !PASSWORD.matcher(password).matches()) {
            return code("LOGINPWD_ERROR");
        } else if (!store.useCode(mobile, "REGIST", p.get("verifyCode"))) {
            return code("VERIFY_CODE_ERROR");
        }
        return userToken(store.addUser(mobile, password));
    }

    private JSONObject passwordLogin(Map<String, String> p) {
        String mobile = p.get("mobile");
        Store.User user = store.users.get(mobile);
        String password = decrypt(p.get("loginPwd"));
        if (mobile == null || !MOBILE.matcher(mobile).matches()) {
            return code("MOBILE_ERROR");
        } else if (user == null) {
            return code("USER_NOT_EXIST");
        } else if (password == null || !PASSWORD.matcher(password).matches()) {
            return code("LOGINPWD_ERROR");
        } else if (!password.equals(user.password)) {
            return code("PWD_ERROR");
        }
        return userToken(user);
    }

    /** SMS-code login; a phone that is not registered yet becomes a user without a login password. */
    private JSONObject smsLogin(Map<String, String> p) {
        String mobile = p.get("phoneNumber");
        if (mobile == null || !MOBILE.matcher(mobile).matches()) {
            return error("手机号码格式错误");
        } else if (!store.useCode(mobile, "LOGIN", p.get("verfiyCode"))) {
            return error("验证码错误或已失效");
        }
        Store.User user = store.users.get(mobile);
        if (user == null) {
            user = store.addUser(mobile, null);
        }
        JSONObject reply = ok(obj("uservo", uservo(user)));
        reply.put("msg", "登录成功");
        return reply;
    }

    private JSONObject resetPassword(Map<String, String> p) {
        String mobile = p.get("mobile");
        Store.User user = mobile == null ? null : store.users.get(mobile);
        String password = decrypt(p.get("newPwd"));
        if (user == null) {
            return code("USER_NOT_EXIST");
        } else if (password == null || !PASSWORD.matcher(password).matches()) {
            return code("LOGINPWD_ERROR");
        } else if (!store.useCode(mobile, "RESET_LOGINPWD", p.get("verifyCode"))) {
            return code("VERIFY_CODE_ERROR");
        }
        user.password = password;
        return code("SUCCESS");
    }

    /** SettingPasswordActivity sends the password in plain text. */
    private JSONObject setPassword(Map<String, String> p, Store.User user) {
        String password = p.get("password");
        if (password == null || !PASSWORD.matcher(password).matches()) {
            return error("请输入6-16位数字及字母组成的密码");
        }
        user.password = password;
        JSONObject reply = obj("code", 0, "msg", "success");
        reply.put("data", "登录密码设置成功");
        return reply;
    }

    /** UserTokenModel: string code and the top-level uservo with a new token. */
    private JSONObject userToken(Store.User user) {
        JSONObject reply = code("SUCCESS");
        reply.put("uservo", uservo(user));
        return reply;
    }

    private JSONObject uservo(Store.User user) {
        return obj("token", store.issueToken(user), "userId", user.id, "mobile", user.mobile,
                "existBank", user.card != null, "existPassword", user.password != null,
                "signCipher", user.gesture);
    }

    /** The plain password of "password|timestampMillis", RSA-encrypted and Base64-encoded; null if it does not decrypt. */
    private String decrypt(String base64) {
        if (isEmpty(base64)) {
            return null;
        }
        try {
            Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
            cipher.init(Cipher.DECRYPT_MODE, keys.getPrivate());
            String plain = new String(cipher.doFinal(Base64.getMimeDecoder().decode(base64)), StandardCharsets.UTF_8);
            int bar = plain.lastIndexOf('|');
            return bar < 0 ? plain : plain.substring(0, bar);
        } catch (GeneralSecurityException | IllegalArgumentException e) {
            return null;
        }
    }

    private JSONObject version(String root) {
        JSONObject reply = store.seed.getJSONObject("version").clone();
        reply.put("apk", root + StandInServer.apkPath(reply.get("versionCode")));
        return reply;
    }

    // ---- account

    private JSONObject profit(Store.User user) {
        double principal = 0, dayProfit = 0;
        for (Store.Holding h : user.holdings) {
            if (!h.returned) {
                principal += h.amount;
                dayProfit += h.amount * h.product.getDoubleValue("annualizedRates") / 100 / 365;
            }
        }
        double balance = user.balance();
        return ok(obj("balance", balance, "dayProfit", Store.round2(dayProfit),
                "totalprincipal", Store.round2(balance + principal), "principal", Store.round2(principal),
                "black", user.black, "useableCashCouponTotal", user.cashCoupons,
                "useableCouponTotal", user.coupons));
    }

    private JSONObject withdrawInfo(Store.User user, String root) {
        JSONObject limits = store.seed.getJSONObject("withdraw");
        JSONObject card = user.card;
        String cardNo = card == null ? "" : card.getString("cardNo");
        return ok(obj("balance", user.balance(),
                "bankName", card == null ? "" : card.getString("bankName"),
                "bankCardNo", cardNo.substring(Math.max(0, cardNo.length() - 4)),
                "bankIconPath", card == null ? "" : root + card.getString("icon"),
                "withdrawCount", store.freeWithdrawals(user),
                "dailyLimit", limits.get("dailyLimit"), "monthlyLimit", limits.get("monthlyLimit"),
                "singleLimit", limits.get("singleLimit")));
    }

    /** Takes withdrawAmount off the balance (plus the fee once the month's free withdrawals are used). */
    private JSONObject withdraw(Map<String, String> p, Store.User user) {
        JSONObject limits = store.seed.getJSONObject("withdraw");
        double amount;
        try {
            amount = Double.parseDouble(p.get("withdrawAmount"));
        } catch (RuntimeException e) {
            return error("提现金额有误");
        }
        double fee = store.freeWithdrawals(user) > 0 ? 0 : limits.getDoubleValue("fee");
        if (user.card == null) {
            return error("请先绑定银行卡");
        } else if (amount < limits.getDoubleValue("minAmount")) {
            return error("100元起提");
        } else if (amount > limits.getDoubleValue("singleLimit")) {
            return error("超出单笔提现限额");
        } else if (amount + fee > user.balance()) {
            return error("可提现余额不足");
        }
        long now = new Date().getTime();
        store.addRecord(user, "withdraw", "提现", amount, now);
        if (fee > 0) {
            store.addRecord(user, "fee", "提现手续费", fee, now);
        }
        JSONObject reply = ok(obj("status", 0));
        reply.put("msg", "提现申请已受理");
        return reply;
    }

    /** status: 1 all, 2 money in, 3 money out, 4 recharges, 5 withdrawals; newest first, paged. */
    private JSONObject records(Map<String, String> p, Store.User user) {
        String status = p.get("status");
        List<JSONObject> list = new ArrayList<>();
        for (Store.Record r : user.records) {
            boolean shown = "2".equals(status) ? r.in()
                    : "3".equals(status) ? !r.in()
                    : "4".equals(status) ? "recharge".equals(r.kind)
                    : "5".equals(status) ? "withdraw".equals(r.kind)
                    : true;
            if (shown) {
                list.add(obj("name", r.name, "groupTime", r.time, "buyAmount", r.amount,
                        "statusInOut", r.in() ? 1 : 2));
            }
        }
        Collections.sort(list, new Comparator<JSONObject>() {
            @Override
            public int compare(JSONObject a, JSONObject b) {
                return Long.compare(b.getLongValue("groupTime"), a.getLongValue("groupTime"));
            }
        });
        return ok(page(list, p));
    }

    /** The user's holdings, status 0 pending / 1 returned, newest first, paged, grouped by month. */
    private JSONObject holdings(Map<String, String> p, Store.User user) {
        boolean returned = "1".equals(p.get("status"));
        List<Store.Holding> list = new ArrayList<>();
        for (Store.Holding h : user.holdings) {
            if (h.returned == returned) {
                list.add(h);
            }
        }
        Collections.sort(list, new Comparator<Store.Holding>() {
            @Override
            public int compare(Store.Holding a, Store.Holding b) {
                return Long.compare(b.time, a.time);
            }
        });
        JSONObject page = page(list, p);
        JSONArray months = new JSONArray();
        JSONArray financing = null;
        String month = null;
        for (Object o : page.getJSONArray("datas")) {
            Store.Holding h = (Store.Holding) o;
            if (!Store.format("yyyy-MM", h.time).equals(month)) {
                month = Store.format("yyyy-MM", h.time);
                financing = new JSONArray();
                months.add(obj("time", month, "financing", financing));
            }
            int period = h.product.getIntValue("period");
            double rate = h.product.getDoubleValue("annualizedRates");
            financing.add(obj("name", h.product.getString("name"), "annualizedRates", rate, "period", period,
                    "buyAmount", money(h.amount), "earnings", money(h.amount * rate / 100 * period / 365),
                    "endProfit", Store.format("yyyy-MM-dd", h.time + period * 86400000L),
                    "financingTargetBidId", h.id));
        }
        page.put("datas", months);
        return ok(page);
    }

    // ---- reply helpers

    /** One page of the list by the app's pageIndex (from 1) and pageSize: {datas, hasNext}. */
    private static JSONObject page(List<?> list, Map<String, String> p) {
        int index = Math.max(1, parseInt(p.get("pageIndex"), 1));
        int size = Math.max(1, parseInt(p.get("pageSize"), 10));
        int from = Math.min(list.size(), (index - 1) * size), to = Math.min(list.size(), from + size);
        return obj("datas", new ArrayList<Object>(list.subList(from, to)), "hasNext", to < list.size());
    }

    private static JSONObject ok(Object data) {
        return obj("code", 0, "msg", "success", "data", data);
    }

    private static JSONObject error(String msg) {
        return obj("code", ERROR, "msg", msg);
    }

    /** The string-code replies of the login screens (BaseResponse / UserTokenModel / VerificationCodeModel). */
    private static JSONObject code(String code) {
        return obj("code", code, "msg", code.toLowerCase());
    }

    private static JSONObject obj(Object... keysAndValues) {
        JSONObject o = new JSONObject(true);
        for (int i = 0; i < keysAndValues.length; i += 2) {
            o.put((String) keysAndValues[i], keysAndValues[i + 1]);
        }
        return o;
    }

    private static String money(double d) {
        return String.format(Locale.ROOT, "%.2f", d);
    }

    private static int parseInt(String s, int fallback) {
        try {
            return Integer.parseInt(s);
        } catch (NumberFormatException e) {
            return fallback;
        }
    }

    private static boolean isEmpty(String s) {
        return s == null || s.isEmpty();
    }
}
