/*
 * Part of the vendor back-end stand-in (see StubServer): the S server. Accounts, tokens and SMS codes live here
 * in memory; every answer is computed from the request and that state. Codes that would go by SMS are kept for
 * the test to read (code). The pay and real-name pages are plain pages: an order is paid, and a player's identity
 * checked, only by a test's own call (markPaid, verify) or, for the identity, the real-name form.
 */
package stub.server;

import org.json.JSONObject;

import java.util.Calendar;
import java.util.Map;
import java.util.Random;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public final class SServerRoutes {

    static final class Account {
        String userId, userName, account, password = "", mobile = "", token = "";
        boolean visitor, nameAuth, guard;
        int age;
    }

    static final class Order {
        String no, userName, product, ext;
        double amount;
        boolean paid;
    }

    private static final Map<String, Account> ACCOUNTS = new ConcurrentHashMap<>();
    private static final Map<String, String> CODES = new ConcurrentHashMap<>();
    private static final Map<String, Order> ORDERS = new ConcurrentHashMap<>();
    private static final Random RANDOM = new Random();
    private static int nextId = 10000;

    private SServerRoutes() {
    }

    /** The last SMS code sent for that use ("quick_login", "reset_password") and phone, or null. */
    public static String code(String type, String phone) {
        return CODES.get(type + ":" + phone);
    }

    /** Marks the order paid, as the payment provider would. */
    public static void markPaid(String orderNo) {
        ORDERS.get(orderNo).paid = true;
    }

    /** Records the account's real-name check: its age and whether a guardian is added. */
    public static void verify(String account, int age, boolean guard) {
        Account a = ACCOUNTS.get(account);
        a.nameAuth = true;
        a.age = age;
        a.guard = guard;
    }

    static void register(StubServer s) {
        s.pointAt("com.zalrinex.sdk.s.core.api.ApiConfig");
        String api = "/s/api/";
        s.route(api + "sms/send", r -> {
            String phone = r.param("phone");
            if (!phone.matches("1\\d{10}")) {
                return StubServer.fail("1005", "手机号格式不正确");
            }
            if ("reset_password".equals(r.param("type")) && byLogin(phone) == null) {
                return StubServer.fail("1006", "该手机号未绑定账号");
            }
            CODES.put(r.param("type") + ":" + phone, String.format("%06d", RANDOM.nextInt(1000000)));
            return StubServer.ok(null);
        });
        s.route(api + "user/login", r -> {
            Account a = byLogin(r.param("account"));
            if (a == null || a.password.isEmpty() || !a.password.equals(r.param("password"))) {
                return StubServer.fail("1001", "账号或密码错误");
            }
            return session(a, false);
        });
        s.route(api + "user/token_login", r -> {
            Account a = null;
            for (Account x : ACCOUNTS.values()) {
                if (x.userName.equals(r.param("user_name"))) {
                    a = x;
                }
            }
            if (a == null || a.token.isEmpty() || !a.token.equals(r.param("login_token"))) {
                return StubServer.fail("1002", "登录已失效，请重新登录");
            }
            return session(a, false);
        });
        s.route(api + "user/phone_login", r -> {
            String phone = r.param("phone");
            if (!useCode("quick_login", phone, r.param("code"))) {
                return StubServer.fail("1003", "验证码错误");
            }
            Account a = byLogin(phone);
            boolean reg = a == null;
            if (reg) {
                a = create(phone, "", false);
                a.mobile = phone;
            }
            return session(a, reg);
        });
        s.route(api + "user/visitor", r -> {
            Account a = create(null, Long.toString(Math.abs(RANDOM.nextLong()), 36), true);
            JSONObject reply = session(a, true);
            reply.getJSONObject("data").put("password", a.password);
            return reply;
        });
        s.route(api + "user/register", r -> {
            String account = r.param("account");
            if (byLogin(account) != null) {
                return StubServer.fail("1004", "账号已存在");
            }
            if (r.param("password").length() < 6) {
                return StubServer.fail("1007", "密码至少6位");
            }
            return session(create(account, r.param("password"), false), true);
        });
        s.route(api + "user/reset_password", r -> {
            String phone = r.param("phone");
            if (!useCode("reset_password", phone, r.param("code"))) {
                return StubServer.fail("1003", "验证码错误");
            }
            if (r.param("password").length() < 6) {
                return StubServer.fail("1007", "密码至少6位");
            }
            byLogin(phone).password = r.param("password");
            return StubServer.ok(null);
        });
        s.route(api + "pay/order", r -> {
            Account a = byToken(r.param("token"));
            if (a == null) {
                return StubServer.fail("1002", "登录已失效，请重新登录");
            }
            Order o = new Order();
            try {
                o.amount = Double.parseDouble(r.param("amount"));
            } catch (NumberFormatException e) {
                o.amount = 0;
            }
            if (o.amount <= 0) {
                return StubServer.fail("2001", "订单金额错误");
            }
            o.no = "S" + System.nanoTime();
            o.userName = a.userName;
            o.product = r.param("product_name");
            o.ext = r.param("ext");
            ORDERS.put(o.no, o);
            return StubServer.ok(new JSONObject().put("no", o.no).put("ext", o.ext).put("url", s.base() + "/s/web/pay"));
        });
        s.route(api + "user/auth_info", r -> {
            Account a = byToken(r.param("token"));
            if (a == null) {
                return StubServer.fail("1002", "登录已失效，请重新登录");
            }
            return StubServer.ok(new JSONObject().put("has_name_auth", a.nameAuth).put("is_adult", a.age >= 18)
                    .put("age", a.age).put("has_guard", a.guard));
        });
        s.route(api + "user/pay_amount", r -> {
            Account a = byToken(r.param("token"));
            if (a == null) {
                return StubServer.fail("1002", "登录已失效，请重新登录");
            }
            double sum = 0;
            for (Order o : ORDERS.values()) {
                sum += o.paid && o.userName.equals(a.userName) ? o.amount : 0;
            }
            return StubServer.ok(new JSONObject().put("amount", (int) sum));
        });
        s.route("/s/web/pay", r -> {
            Order o = ORDERS.get(r.param("order_no"));
            if (o == null) {
                return page("订单不存在", "maya://pay?status=fail&msg=订单不存在", "返回");
            }
            return page(o.product + " ￥" + o.amount, "/s/web/pay/confirm?order_no=" + o.no, "确认支付",
                    "maya://pay?status=cancel&msg=cancel%20pay", "取消");
        });
        s.route("/s/web/pay/confirm", r -> {
            Order o = ORDERS.get(r.param("order_no"));
            String result = o != null && o.paid ? "status=success" : "status=fail&msg=支付未完成";
            return page("支付结果", "maya://pay?" + result, "返回游戏");
        });
        s.route("/s/web/auth", r -> "<html><body><form action=\"/s/web/auth/submit\" method=\"post\">"
                + "<input type=\"hidden\" name=\"token\" value=\"" + r.param("token") + "\">"
                + "<p>姓名 <input name=\"name\"></p><p>身份证号 <input name=\"id_no\"></p>"
                + "<p><input type=\"submit\" value=\"提交\"></p></form></body></html>");
        s.route("/s/web/auth/submit", r -> {
            Account a = byToken(r.param("token"));
            String id = r.param("id_no");
            if (a == null || r.param("name").isEmpty() || !id.matches("\\d{17}[\\dXx]")) {
                return page("请填写正确的姓名和身份证号", "/s/web/auth?token=" + r.param("token"), "重新填写");
            }
            verify(a.account, Calendar.getInstance().get(Calendar.YEAR) - Integer.parseInt(id.substring(6, 10)), a.guard);
            return page("认证成功", "maya://auth?has_name_auth=1&is_adult=" + (a.age >= 18 ? 1 : 0) + "&age=" + a.age
                    + "&has_guard=" + (a.guard ? 1 : 0), "返回游戏");
        });
        s.route(api + "event/report", r -> StubServer.ok(new JSONObject().put("event", r.param("event"))));
    }

    private static synchronized Account create(String account, String password, boolean visitor) {
        Account a = new Account();
        a.userId = String.valueOf(++nextId);
        a.userName = "s" + a.userId;
        a.account = account == null ? "visitor" + a.userId : account;
        a.password = password;
        a.visitor = visitor;
        ACCOUNTS.put(a.account, a);
        return a;
    }

    private static Account byLogin(String login) {
        for (Account a : ACCOUNTS.values()) {
            if (a.account.equals(login) || a.mobile.equals(login)) {
                return a;
            }
        }
        return null;
    }

    private static Account byToken(String token) {
        for (Account a : ACCOUNTS.values()) {
            if (!token.isEmpty() && a.token.equals(token)) {
                return a;
            }
        }
        return null;
    }

    /** A plain page: a message and links, given as href and label pairs. */
    private static String page(String message, String... links) {
        StringBuilder html = new StringBuilder("<html><body><p>" + message + "</p>");
        for (int i = 0; i < links.length; i += 2) {
            html.append("<p><a href=\"").append(links[i]).append("\">").append(links[i + 1]).append("</a></p>");
        }
        return html.append("</body></html>").toString();
    }

    private static boolean useCode(String type, String phone, String code) {
        return !code.isEmpty() && CODES.remove(type + ":" + phone, code);
    }

    /** A login answer: a fresh token for the account and its session data. */
    private static JSONObject session(Account a, boolean reg) throws Exception {
        a.token = UUID.randomUUID().toString();
        return StubServer.ok(new JSONObject().put("user_id", a.userId).put("user_name", a.userName)
                .put("user_vname", a.account).put("token", a.token).put("visitor", a.visitor).put("is_reg", reg));
    }
}
