/*
 * Part of the vendor back-end stand-in (see StubServer): the TSY pay, recharge, coupon and list calls and the pay pages.
 * Orders and coupons live here, in memory. A channel payment (Alipay, Tenpay, WeChat, UnionPay) is never made here:
 * an order is paid only from the account's balance or coin, or by a test's own call to markPaid.
 */
package stub.server;

import org.json.JSONArray;
import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;

public final class TsyPayRoutes {

    /** paytype → its name: 0 淘手游余额, 99 便宜玩余额, and the channels. */
    private static final String[][] PAYTYPES = {{"0", "淘手游余额"}, {"99", "便宜玩余额"}, {"11", "财付通"},
            {"12", "支付宝"}, {"13", "微信"}, {"14", "银联"}};
    private static final String[] STATES = {"待支付", "已支付", "已取消"};

    /** The game's own discount in percent (100: none); the game-info query and the price check answer it. */
    public static volatile int discountratio = 100;

    /** A trade (tradelogs) or a recharge of one account. state: 0 unpaid, 1 paid, 2 cancelled. */
    static final class Order {
        TsyState.Account account;
        String tradelogno, bizno, paytype, total_fee, appid = "", servicearea_id = "", goods_name = "",
                coupon_id = "0", addtime;
        boolean recharge;
        int state;
    }

    /** A coupon of one account; status "0" once used. */
    static final class Coupon {
        TsyState.Account account;
        String id, type, value, condition, name, expire_time, status = "1";
    }

    private static final List<Order> orders = new CopyOnWriteArrayList<>();
    private static final List<Coupon> coupons = new CopyOnWriteArrayList<>();
    private static final AtomicInteger nextId = new AtomicInteger(1000);

    private TsyPayRoutes() {
    }

    /**
     * A test's own call: gives the account a coupon, type "0" (value yuan off) or "1" (value 折), usable from an
     * order of condition yuan ("" any).
     */
    public static String addCoupon(TsyState.Account a, String type, String value, String condition) {
        Coupon c = new Coupon();
        c.id = String.valueOf(nextId.incrementAndGet());
        c.account = a;
        c.type = type;
        c.value = value;
        c.condition = condition;
        c.name = ("".equals(condition) ? "" : "满" + condition + "元")
                + ("0".equals(type) ? "减" + value + "元" : value + "折") + "券";
        Calendar end = Calendar.getInstance();
        end.add(Calendar.DAY_OF_MONTH, 30);
        c.expire_time = new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(end.getTime());
        coupons.add(c);
        return c.id;
    }

    /** A test's own call: a new unpaid order of the account, as the create calls make it; returns its bizno. */
    public static String addOrder(TsyState.Account a, boolean recharge, String paytype, String total_fee) {
        Order o = new Order();
        int id = nextId.incrementAndGet();
        o.tradelogno = (recharge ? "R" : "T") + id;
        o.bizno = "B" + System.currentTimeMillis() + id;
        o.account = a;
        o.recharge = recharge;
        o.paytype = paytype;
        o.total_fee = money(Double.parseDouble(total_fee));
        o.addtime = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date());
        orders.add(o);
        return o.bizno;
    }

    /**
     * A test's own call: the channel has been paid for this order (a recharge adds to the balance). False if there
     * is no such unpaid order.
     */
    public static boolean markPaid(String bizno) {
        Order o = order(bizno, null);
        if (o == null || o.state != 0) {
            return false;
        }
        o.state = 1;
        useCoupon(o);
        if (o.recharge) {
            o.account.balance = money(Double.parseDouble(o.account.balance) + Double.parseDouble(o.total_fee));
        }
        return true;
    }

    static void register(final StubServer s) {
        final TsyState tsy = s.tsy;

        s.route("/sdk/user/profile/get", r -> {
            TsyState.Account a = tsy.byToken(r.param("token"));
            if (a == null) {
                return loggedOut();
            }
            return StubServer.ok(new JSONObject().put("user_info", new JSONObject().put("username", a.username)
                    .put("mobile", a.mobile).put("pic", a.pic).put("backMoney", a.backMoney).put("balance", a.balance)
                    .put("coin", a.coin).put("isnamechanged", a.isnamechanged).put("show_coupon", a.show_coupon)
                    .put("sex", a.sex).put("nickname", a.nickname).put("qq", a.qq)));
        });

        s.route("/sdk/user/profile/get-game-info", r -> tsy.byToken(r.param("token")) == null ? loggedOut()
                : StubServer.ok(new JSONObject().put("discountratio", discountratio)
                .put("isshow_discount_ratio", discountratio < 100 ? 1 : 0)));

        s.route("/sdk/tradelogs/create/check-coupon", r -> {
            TsyState.Account a = tsy.byToken(r.param("token"));
            if (a == null) {
                return loggedOut();
            }
            Double total = amount(r.param("total_money"));
            if (total == null) {
                return StubServer.fail("102001", "订单金额有误");
            }
            double discounted = total * discountratio / 100, due = discounted;
            if (!"0".equals(r.param("coupon_id"))) {
                Coupon c = coupon(a, r.param("coupon_id"));
                if (c == null || "0".equals(c.status)) {
                    return StubServer.fail("102005", "优惠券不可用");
                } else if (!conditionMet(c, total)) {
                    return StubServer.fail("102006", "未满足优惠券的使用条件");
                }
                double value = Double.parseDouble(c.value);
                due = "0".equals(c.type) ? discounted - value : discounted * value / 10;
            }
            // An order costs at least 0.01.
            due = Math.max(0.01, Math.round(due * 100) / 100.0);
            return StubServer.ok(new JSONObject().put("total_fee", money(due))
                    .put("reduce_fee", money(Math.max(0, discounted - due)))
                    .put("isshow_discount_ratio", discountratio < 100 ? 1 : 0).put("discountratio", discountratio));
        });

        s.route("/sdk/tradelogs/create", r -> {
            TsyState.Account a = tsy.byToken(r.param("token"));
            if (a == null) {
                return loggedOut();
            }
            Double fee = amount(r.param("total_fee"));
            String paytype = r.param("paytype");
            if (fee == null) {
                return StubServer.fail("102001", "订单金额有误");
            } else if (payname(paytype) == null) {
                return StubServer.fail("102002", "不支持的支付方式");
            } else if (!"1".equals(a.hasCert)) {
                // Accounts without a real name may not pay; the page tells the user where to register it.
                return StubServer.fail("102010", "根据国家规定，请先完成实名认证再充值")
                        .put("jumpurl", s.base() + "/9/usercenter/usercert");
            }
            Coupon c = "0".equals(r.param("coupon_id")) ? null : coupon(a, r.param("coupon_id"));
            if (c == null && !"0".equals(r.param("coupon_id")) || c != null && "0".equals(c.status)) {
                return StubServer.fail("102005", "优惠券不可用");
            }
            boolean fromBalance = "0".equals(paytype), fromCoin = "99".equals(paytype);
            if ((fromBalance || fromCoin) && Double.parseDouble(fromBalance ? a.balance : a.coin) < fee) {
                return StubServer.fail("102003", (fromBalance ? "淘手游" : "便宜玩") + "余额不足");
            }
            Order o = order(addOrder(a, false, paytype, r.param("total_fee")), null);
            o.appid = r.param("appid");
            o.servicearea_id = r.param("servicearea_id");
            o.goods_name = r.param("goods_name");
            o.coupon_id = r.param("coupon_id");
            JSONObject data = new JSONObject().put("tradelogno", o.tradelogno).put("bizno", o.bizno);
            if (fromBalance || fromCoin) {
                // Paid from the account at once.
                if (fromBalance) {
                    a.balance = money(Double.parseDouble(a.balance) - fee);
                } else {
                    a.coin = money(Double.parseDouble(a.coin) - fee);
                }
                o.state = 1;
                useCoupon(o);
            } else if ("12".equals(paytype)) {
                data.put("pay_info", new JSONObject().put("pay_params", payParams(o)));
            }
            return StubServer.ok(data);
        });

        s.route("/sdk/tradelogs/paying", r -> {
            TsyState.Account a = tsy.byToken(r.param("token"));
            if (a == null) {
                return loggedOut();
            }
            Order o = order(r.param("bizno"), a);
            if (o == null) {
                return StubServer.fail("102007", "订单不存在");
            } else if (o.state != 1) {
                return StubServer.fail("102008", "订单未支付");
            }
            return StubServer.ok(new JSONObject().put("bizno", o.bizno));
        });

        s.route("/sdk/tradelogs/cancel", r -> {
            TsyState.Account a = tsy.byToken(r.param("token"));
            if (a == null) {
                return loggedOut();
            }
            Order o = null;
            for (Order each : orders) {
                if (each.tradelogno.equals(r.param("tradelogno")) && each.account == a) {
                    o = each;
                }
            }
            if (o == null) {
                return StubServer.fail("102007", "订单不存在");
            } else if (o.state == 1) {
                return StubServer.fail("102009", "订单已支付，不能取消");
            }
            o.state = 2;
            return StubServer.ok(null);
        });

        s.route("/sdk/user/profile/get-coupon-list", r -> {
            TsyState.Account a = tsy.byToken(r.param("token"));
            if (a == null) {
                return loggedOut();
            }
            // Without an order total (the member center) every condition counts as met.
            Double total = amount(r.param("total_fee"));
            JSONArray list = new JSONArray();
            for (Coupon c : coupons) {
                if (c.account == a) {
                    list.put(new JSONObject().put("id", c.id).put("status", c.status).put("type", c.type)
                            .put("value", c.value).put("name", c.name).put("expire_time", c.expire_time)
                            .put("platform_name", "淘手游").put("condition", c.condition)
                            .put("condition_status", total == null || conditionMet(c, total) ? "1" : "0"));
                }
            }
            return StubServer.ok(new JSONObject().put("list", list));
        });

        s.route("/sdk/recharge/create", r -> {
            TsyState.Account a = tsy.byToken(r.param("token"));
            if (a == null) {
                return loggedOut();
            } else if (amount(r.param("total_fee")) == null) {
                return StubServer.fail("102001", "请输入正确的充值金额");
            } else if (!r.param("paytype").matches("1[124]")) {
                return StubServer.fail("102002", "不支持的支付方式");
            }
            Order o = order(addOrder(a, true, r.param("paytype"), r.param("total_fee")), null);
            JSONObject data = new JSONObject().put("tradelogno", o.tradelogno).put("bizno", o.bizno);
            if ("12".equals(o.paytype)) {
                data.put("pay_info", new JSONObject().put("pay_params", payParams(o)));
            }
            return StubServer.ok(data);
        });

        s.route("/sdk/recharge/list", r -> list(tsy, r, true));
        s.route("/sdk/tradelogs/list", r -> list(tsy, r, false));

        s.route("/sdk/pay/tenpaycall", r -> payPage("财付通", r));
        s.route("/sdk/pay/wftpaycall", r -> payPage("微信", r));
        s.route("/sdk/pay/unionpaycall", r -> payPage("银联", r));
    }

    /** One page (pn from 1, rn rows) of the account's recharges or trades, newest first. */
    private static JSONObject list(TsyState tsy, StubServer.Request r, boolean recharge) throws Exception {
        TsyState.Account a = tsy.byToken(r.param("token"));
        if (a == null) {
            return loggedOut();
        }
        int pn, rn;
        try {
            pn = Integer.parseInt(r.param("pn"));
            rn = Integer.parseInt(r.param("rn"));
        } catch (NumberFormatException e) {
            return StubServer.fail("102001", "分页参数有误");
        }
        List<Order> mine = new ArrayList<>();
        for (Order o : orders) {
            if (o.account == a && o.recharge == recharge) {
                mine.add(0, o);
            }
        }
        JSONArray list = new JSONArray();
        for (int i = Math.max(0, (pn - 1) * rn); i < Math.min(mine.size(), pn * rn); i++) {
            Order o = mine.get(i);
            JSONObject row = new JSONObject().put("total_fee", o.total_fee).put("addtime", o.addtime)
                    .put("paytype_name", payname(o.paytype));
            if (recharge) {
                row.put("status_name", STATES[o.state]).put("pay_from", "SDK充值").put("bizno", o.bizno);
            } else {
                row.put("stage_name", STATES[o.state]).put("game_name", "应用" + o.appid)
                        .put("servicearea_name", o.servicearea_id + "区").put("goods_name", o.goods_name);
            }
            list.put(row);
        }
        return StubServer.ok(new JSONObject().put("list", list));
    }

    /** The channel's cashier page of an order; "完成" leads to pay/finish, which the app takes as the page's end. */
    private static String payPage(String channel, StubServer.Request r) {
        Order o = order(r.param("bizno"), null);
        String body = o == null || o.state == 2 ? "<p>订单不存在或已取消</p>"
                : "<p>订单号：" + o.bizno + "</p><p>金额：￥" + o.total_fee + "</p><p>" + channel
                + "支付完成后，请点击完成。</p><a href=\"finish?bizno=" + o.bizno + "\">完成</a>";
        return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + channel + "支付</title></head><body>"
                + body + "</body></html>";
    }

    private static String payParams(Order o) {
        return "out_trade_no=" + o.bizno + "&total_fee=" + o.total_fee + "&subject=" + (o.recharge ? "充值" : o.goods_name);
    }

    /** The order with that bizno, of that account if one is given; or null. */
    private static Order order(String bizno, TsyState.Account a) {
        for (Order o : orders) {
            if (o.bizno.equals(bizno) && (a == null || o.account == a)) {
                return o;
            }
        }
        return null;
    }

    private static Coupon coupon(TsyState.Account a, String id) {
        for (Coupon c : coupons) {
            if (c.id.equals(id) && c.account == a) {
                return c;
            }
        }
        return null;
    }

    private static void useCoupon(Order o) {
        for (Coupon c : coupons) {
            if (c.id.equals(o.coupon_id)) {
                c.status = "0";
            }
        }
    }

    private static boolean conditionMet(Coupon c, double total) {
        return c.condition.isEmpty() || total >= Double.parseDouble(c.condition);
    }

    /** A positive amount of money, or null. */
    private static Double amount(String s) {
        try {
            double d = Double.parseDouble(s);
            return d > 0 && !Double.isInfinite(d) ? d : null;
        } catch (NumberFormatException e) {
            return null;
        }
    }

    private static String money(double d) {
        return String.format(Locale.US, "%.2f", d);
    }

    private static String payname(String paytype) {
        for (String[] p : PAYTYPES) {
            if (p[0].equals(paytype)) {
                return p[1];
            }
        }
        return null;
    }

    private static JSONObject loggedOut() {
        return StubServer.fail("100003", "登录已失效，请重新登录");
    }
}
