/*
 * A stand-in for the app server's account and VIP endpoints (api/doRegister, api/dologin,
 * api/delAccount, api/updatePassword, api/queryVipPriceByKey, api/updateVip), added to
 * AppServer's HttpServer. Accounts live in memory. It is a sign-in and billing stand-in:
 * api/updateVip answers unpaid unless a test sets `paid`.
 */
package standin.server;

import com.google.gson.Gson;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Answers account and VIP form requests with JSON holding code, msg and, when present, obj,
 * keeping users and passwords in in-memory maps keyed by username. Registration answers code 1 for
 * a username already taken. Login, account deletion, password change and VIP opening check the
 * posted password against the stored one and answer code 2 on a mismatch. VIP opening answers code
 * 3 until paid is set; after that it marks the stored user map as VIP, with an end date taken from
 * vipType.
 */
public class AccountApi {

    /** Billing: api/updateVip opens VIP only when a test sets this. */
    public static volatile boolean paid = false;

    private static final Map<String, Map<String, Object>> accounts = new ConcurrentHashMap<>();
    private static final Map<String, String> passwords = new ConcurrentHashMap<>();
    private static final Gson gson = new Gson();

    public static void register(HttpServer server) {
        server.createContext("/api/doRegister", exchange -> {
            Map<String, String> form = AppServer.form(exchange);
            String username = form.get("username");
            if (accounts.containsKey(username)) {
                reply(exchange, answer(1, "账号已存在", null));
                return;
            }
            Map<String, Object> user = new LinkedHashMap<>();
            user.put("username", username);
            user.put("nickName", form.containsKey("nickName") ? form.get("nickName") : username);
            user.put("loginType", form.get("loginType"));
            user.put("isVip", 0);
            user.put("vipType", "");
            user.put("vipDay", "");
            accounts.put(username, user);
            passwords.put(username, form.get("pwd"));
            reply(exchange, answer(200, "注册成功", user));
        });
        server.createContext("/api/dologin", exchange -> {
            Map<String, String> form = AppServer.form(exchange);
            Map<String, Object> user = check(form.get("username"), form.get("pwd"));
            reply(exchange, user == null ? answer(2, "账号或密码错误", null) : answer(200, "登录成功", user));
        });
        server.createContext("/api/delAccount", exchange -> {
            Map<String, String> form = AppServer.form(exchange);
            String username = form.get("username");
            if (check(username, form.get("password")) == null) {
                reply(exchange, answer(2, "账号或密码错误", null));
                return;
            }
            accounts.remove(username);
            passwords.remove(username);
            reply(exchange, answer(200, "注销成功", null));
        });
        server.createContext("/api/updatePassword", exchange -> {
            Map<String, String> form = AppServer.form(exchange);
            String username = form.get("username");
            Map<String, Object> user = check(username, form.get("pwd"));
            if (user == null) {
                reply(exchange, answer(2, "原密码错误", null));
                return;
            }
            passwords.put(username, form.get("newPwd"));
            reply(exchange, answer(200, "修改成功", user));
        });
        server.createContext("/api/queryVipPriceByKey", exchange -> {
            List<Map<String, String>> goods = new ArrayList<>();
            goods.add(goods("永久会员", "68", "198"));
            goods.add(goods("年度会员", "38", "98"));
            goods.add(goods("月度会员", "18", "38"));
            reply(exchange, answer(200, "", goods));
        });
        server.createContext("/api/updateVip", exchange -> {
            Map<String, String> form = AppServer.form(exchange);
            Map<String, Object> user = check(form.get("username"), form.get("psw"));
            if (user == null) {
                reply(exchange, answer(2, "账号或密码错误", null));
                return;
            }
            if (!paid) {
                reply(exchange, answer(3, "订单未支付", null));
                return;
            }
            String vipType = form.get("vipType");
            user.put("isVip", 1);
            user.put("vipType", vipType);
            user.put("vipDay", vipDay(vipType));
            reply(exchange, answer(200, "开通成功", user));
        });
    }

    private static Map<String, Object> check(String username, String pwd) {
        String saved = username == null ? null : passwords.get(username);
        if (saved == null || !saved.equals(pwd)) {
            return null;
        }
        return accounts.get(username);
    }

    /** "0" never expires; "4" a year; "1" (and any other) a month. */
    private static String vipDay(String vipType) {
        if ("0".equals(vipType)) {
            return "";
        }
        Calendar end = Calendar.getInstance();
        if ("4".equals(vipType)) {
            end.add(Calendar.YEAR, 1);
        } else {
            end.add(Calendar.MONTH, 1);
        }
        return new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(end.getTime()) + "到期";
    }

    private static Map<String, String> goods(String name, String price, String originalPrice) {
        Map<String, String> item = new LinkedHashMap<>();
        item.put("productName", name);
        item.put("productPrice", price);
        item.put("productOriginalPrice", originalPrice);
        return item;
    }

    private static Map<String, Object> answer(int code, String msg, Object obj) {
        Map<String, Object> answer = new LinkedHashMap<>();
        answer.put("code", code);
        answer.put("msg", msg);
        if (obj != null) {
            answer.put("obj", obj);
        }
        return answer;
    }

    private static void reply(HttpExchange exchange, Object answer) throws IOException {
        AppServer.send(exchange, gson.toJson(answer));
    }
}
