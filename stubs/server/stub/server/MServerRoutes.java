/*
 * Part of the vendor back-end stand-in (see StubServer): the M server. The login checks the channel's
 * token and uid against the TSY accounts and gives the game a token of its own; the order turns the
 * logged-in game's order into an M order number and the channel's order data. Users and sessions live
 * in memory.
 */
package stub.server;

import org.json.JSONObject;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

final class MServerRoutes {

    /** M user id by TSY username; an account's first login registers it. */
    private static final Map<String, String> users = new ConcurrentHashMap<>();
    /** TSY username by the game's token. */
    private static final Map<String, String> sessions = new ConcurrentHashMap<>();
    private static final AtomicInteger nextId = new AtomicInteger(5000);

    private MServerRoutes() {
    }

    static void register(StubServer s) {
        s.pointAt("com.zalrinex.sdk.m.http.MReqPublic");
        s.route("/m/api/user/login", r -> {
            JSONObject in = new JSONObject(r.body);
            TsyState.Account a = s.tsy.byToken(in.optString("token"));
            if (a == null || !a.gameuserid.equals(in.optString("uid"))) {
                return StubServer.fail("1001", "渠道token验证失败");
            }
            boolean isReg = !users.containsKey(a.username);
            if (isReg) {
                users.put(a.username, String.valueOf(nextId.incrementAndGet()));
            }
            String token = UUID.randomUUID().toString().replace("-", "");
            sessions.put(token, a.username);
            return StubServer.ok(new JSONObject().put("token", token).put("uid", users.get(a.username))
                    .put("is_reg", isReg));
        });
        s.route("/m/api/order/create", r -> {
            JSONObject in = new JSONObject(r.body);
            if (!sessions.containsKey(in.optString("token"))) {
                return StubServer.fail("1002", "请先登录");
            }
            double money;
            try {
                money = Double.parseDouble(in.optString("money"));
            } catch (NumberFormatException e) {
                money = 0;
            }
            if (money <= 0) {
                return StubServer.fail("1003", "金额错误");
            }
            String orderNo = "M" + in.optString("gid") + nextId.incrementAndGet();
            JSONObject cch = new JSONObject().put("orderNo", orderNo).put("amount", money)
                    .put("productName", in.optString("order_name")).put("productDesc", in.optString("order_name"))
                    .put("productId", in.optString("gid")).put("productCount", "1")
                    .put("extInfo", in.optString("order_ext"));
            return StubServer.ok(new JSONObject().put("order_no_m", orderNo).put("order_cch_data", cch.toString()));
        });
    }
}
