// Stand-in for the platform's API server (not the real one): its in-memory state, built from seed.json.
package server;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.security.SecureRandom;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** Users, tokens, SMS codes, products and holdings; the endpoints in Api read and change them. */
final class Store {

    static final class User {
        String id, mobile, password, gesture = "";
        JSONObject card;
        boolean black;
        double cashCoupons;
        int coupons;
        final List<Record> records = new ArrayList<>();
        final List<Holding> holdings = new ArrayList<>();

        /** The balance is what the account's records add up to. */
        double balance() {
            double sum = 0;
            for (Record r : records) {
                sum += r.in() ? r.amount : -r.amount;
            }
            return round2(sum);
        }
    }

    /** One account movement: kind is recharge, repay (money in) or invest, withdraw, fee (money out). */
    static final class Record {
        String kind, name;
        long time;
        double amount;

        boolean in() {
            return "recharge".equals(kind) || "repay".equals(kind);
        }
    }

    static final class Holding {
        String id;
        User user;
        JSONObject product;
        double amount;
        long time;
        boolean returned;
    }

    final JSONObject seed;
    final Map<String, JSONObject> products = new LinkedHashMap<>();
    final Map<String, User> users = new LinkedHashMap<>(); // by mobile
    final Map<String, User> tokens = new HashMap<>();
    final Map<String, String> codes = new HashMap<>(); // "mobile|purpose" -> code not yet used
    final Map<String, String> lastCodes = new HashMap<>(); // mobile -> last code sent
    private final Map<String, Integer> sendsPerDay = new HashMap<>(); // "mobile|yyyy-MM-dd" -> count
    private final SecureRandom random = new SecureRandom();
    private int nextUserId = 20001;

    Store(JSONObject seed) {
        this.seed = seed;
        for (Object o : seed.getJSONArray("products")) {
            JSONObject p = (JSONObject) o;
            products.put(p.getString("id"), p);
        }
        for (Object o : seed.getJSONArray("users")) {
            JSONObject u = (JSONObject) o;
            User user = new User();
            user.id = u.getString("id");
            user.mobile = u.getString("mobile");
            user.password = u.getString("password");
            user.gesture = u.getString("gesture");
            user.card = u.getJSONObject("card");
            user.black = u.getBooleanValue("black");
            user.cashCoupons = u.getDoubleValue("cashCoupons");
            user.coupons = u.getIntValue("coupons");
            for (Object r : u.getJSONArray("records")) {
                JSONObject rec = (JSONObject) r;
                addRecord(user, rec.getString("kind"), rec.getString("name"), rec.getDoubleValue("amount"),
                        parse("yyyy-MM-dd HH:mm:ss", rec.getString("time")));
            }
            for (Object h : u.getJSONArray("holdings")) {
                JSONObject hold = (JSONObject) h;
                Holding holding = new Holding();
                holding.id = hold.getString("id");
                holding.user = user;
                holding.product = products.get(hold.getString("productId"));
                holding.amount = hold.getDoubleValue("amount");
                holding.time = parse("yyyy-MM-dd", hold.getString("time"));
                holding.returned = hold.getBooleanValue("returned");
                user.holdings.add(holding);
            }
            users.put(user.mobile, user);
        }
    }

    /** A new user: no card, no money, no holdings; password is null after an SMS-code login. */
    User addUser(String mobile, String password) {
        User user = new User();
        user.id = String.valueOf(nextUserId++);
        user.mobile = mobile;
        user.password = password;
        users.put(mobile, user);
        return user;
    }

    void addRecord(User user, String kind, String name, double amount, long time) {
        Record r = new Record();
        r.kind = kind;
        r.name = name;
        r.amount = amount;
        r.time = time;
        user.records.add(r);
    }

    String issueToken(User user) {
        String token = String.format("%016x%016x", random.nextLong(), random.nextLong());
        tokens.put(token, user);
        return token;
    }

    /** "Sends" a fresh 6-digit code for this purpose; answers SUCCESS or MSG_AMOUNT_LIMITED. */
    String sendCode(String mobile, String purpose) {
        String day = mobile + "|" + format("yyyy-MM-dd", new Date().getTime());
        Integer sent = sendsPerDay.get(day);
        if (sent != null && sent >= seed.getIntValue("smsPerDay")) {
            return "MSG_AMOUNT_LIMITED";
        }
        sendsPerDay.put(day, sent == null ? 1 : sent + 1);
        String code = String.format("%06d", random.nextInt(1000000));
        codes.put(mobile + "|" + purpose, code);
        lastCodes.put(mobile, code);
        System.out.println("[stand-in server] SMS to " + mobile + " (" + purpose + "): " + code);
        return "SUCCESS";
    }

    /** True when the code is the one sent for this purpose; a code is accepted once. */
    boolean useCode(String mobile, String purpose, String code) {
        String key = mobile + "|" + purpose;
        if (code == null || !code.equals(codes.get(key))) {
            return false;
        }
        codes.remove(key);
        return true;
    }

    /** Free withdrawals left in the current month. */
    int freeWithdrawals(User user) {
        String month = format("yyyy-MM", new Date().getTime());
        int used = 0;
        for (Record r : user.records) {
            if ("withdraw".equals(r.kind) && month.equals(format("yyyy-MM", r.time))) {
                used++;
            }
        }
        return Math.max(0, seed.getJSONObject("withdraw").getIntValue("freePerMonth") - used);
    }

    /** Every holding of one product, of all users. */
    List<Holding> holdingsOf(JSONObject product) {
        List<Holding> list = new ArrayList<>();
        for (User u : users.values()) {
            for (Holding h : u.holdings) {
                if (h.product == product) {
                    list.add(h);
                }
            }
        }
        return list;
    }

    /** The seed's product with its status and its pictures as a JSON array string, as the app reads it. */
    static JSONObject item(JSONObject product) {
        JSONObject item = new JSONObject(true);
        item.putAll(product);
        boolean finished = product.getDoubleValue("finishAmount") >= product.getDoubleValue("collectAmount");
        item.put("status", finished ? "sellout" : "selling");
        item.put("pics", ((JSONArray) product.get("pics")).toJSONString());
        return item;
    }

    static double round2(double d) {
        return Math.round(d * 100) / 100.0;
    }

    static String format(String pattern, long time) {
        return new SimpleDateFormat(pattern).format(new Date(time));
    }

    private static long parse(String pattern, String text) {
        try {
            return new SimpleDateFormat(pattern).parse(text).getTime();
        } catch (ParseException e) {
            throw new IllegalArgumentException("seed.json: bad date " + text, e);
        }
    }
}
