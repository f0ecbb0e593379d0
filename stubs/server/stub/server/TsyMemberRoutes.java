/*
 * Part of the vendor back-end stand-in (see StubServer): the TSY member-center calls (the "more" columns, my games,
 * renaming, password, mobile and profile changes) and the help page.
 */
package stub.server;

import org.json.JSONArray;
import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;

public final class TsyMemberRoutes {

    /** Percent of a game's total recharge paid back when the player quits it. */
    static final int CASHBACK_RATIO = 10;

    /** The columns of the "more" page: {name, path of its page}. */
    private static final String[][] COLUMNS = {{"游戏攻略", "guide"}, {"积分商城", "mall"}};

    /** A game the user has played besides the one that is logging in. */
    static final class Game {
        String gameuserid, name, addtime, totalRecharge;
        boolean quit;
    }

    /** By gameuserid of the account: the columns it has opened, its other games, its verified old mobile. */
    private static final Map<String, Set<String>> seen = new ConcurrentHashMap<>();
    private static final Map<String, List<Game>> games = new ConcurrentHashMap<>();
    private static final Map<String, String> addtimes = new ConcurrentHashMap<>();
    private static final Set<String> oldVerified = ConcurrentHashMap.newKeySet();
    private static final AtomicInteger nextId = new AtomicInteger(20000);

    private TsyMemberRoutes() {
    }

    /** A test's own call: the account has also played this game and recharged that much in it. */
    public static void addGame(TsyState.Account a, String name, String totalRecharge) {
        Game g = new Game();
        g.gameuserid = String.valueOf(nextId.incrementAndGet());
        g.name = name;
        g.addtime = today();
        g.totalRecharge = totalRecharge;
        games(a).add(g);
    }

    static void register(final StubServer s) {
        final TsyState tsy = s.tsy;

        s.route("/sdk/user/columns/check-update", r -> {
            TsyState.Account a = tsy.byToken(r.param("token"));
            if (a == null) {
                return loggedOut();
            }
            boolean hasNew = false;
            for (String[] c : COLUMNS) {
                hasNew |= !seen(a).contains(c[1]);
            }
            return StubServer.ok(new JSONObject().put("hasnew", hasNew ? "1" : "0"));
        });

        s.route("/sdk/user/columns", r -> {
            TsyState.Account a = tsy.byToken(r.param("token"));
            if (a == null) {
                return loggedOut();
            }
            JSONArray list = new JSONArray();
            for (String[] c : COLUMNS) {
                list.put(new JSONObject().put("name", c[0]).put("pic", "/column/" + c[1] + ".png")
                        .put("hasnew", seen(a).contains(c[1]) ? "0" : "1")
                        .put("targetUrl", s.base() + "/sdk/user/columns/" + c[1]));
            }
            return StubServer.ok(new JSONObject().put("list", list));
        });

        for (final String[] c : COLUMNS) {
            s.route("/sdk/user/columns/" + c[1], r -> {
                TsyState.Account a = tsy.byToken(r.param("token"));
                if (a != null) {
                    seen(a).add(c[1]);
                }
                return page(c[0], a == null ? "<p>请先登录</p>" : "<p>" + a.username + "，欢迎来到" + c[0] + "</p>");
            });
        }

        s.route("/sdk/user/mygames/index", r -> {
            TsyState.Account a = tsy.byToken(r.param("token"));
            if (a == null) {
                return loggedOut();
            }
            int page = Integer.parseInt(r.param("currentPage")), size = Integer.parseInt(r.param("pageSize"));
            List<JSONObject> all = new ArrayList<>();
            addtimes.putIfAbsent(a.gameuserid, today());
            all.add(game(a.gameuserid, "游戏" + r.param("appid"), addtimes.get(a.gameuserid), "0.00", a.quitGame));
            for (Game g : games(a)) {
                all.add(game(g.gameuserid, g.name, g.addtime, g.totalRecharge, g.quit));
            }
            JSONArray list = new JSONArray();
            for (int i = page * size; i < Math.min(all.size(), (page + 1) * size); i++) {
                list.put(all.get(i));
            }
            return StubServer.ok(new JSONObject().put("list", list).put("rule", "退游后该游戏的角色将无法继续登录，"
                    + "游戏内累计充值的" + CASHBACK_RATIO + "%将返还到您的淘手游余额"));
        });

        s.route("/sdk/user/mygames/quit", r -> {
            TsyState.Account a = tsy.byToken(r.param("token"));
            if (a == null) {
                return loggedOut();
            }
            String id = r.param("gameuserid");
            if (id.equals(a.gameuserid)) {
                if (a.quitGame) {
                    return StubServer.fail("104002", "该游戏已退游");
                }
                a.quitGame = true;
                return StubServer.ok(null);
            }
            for (Game g : games(a)) {
                if (g.gameuserid.equals(id)) {
                    if (g.quit) {
                        return StubServer.fail("104002", "该游戏已退游");
                    }
                    g.quit = true;
                    return StubServer.ok(null);
                }
            }
            return StubServer.fail("104001", "没有找到该游戏");
        });

        s.route("/passport/api/sms/send-code", r -> {
            String mobile = r.param("mobile");
            if (holder(tsy, mobile) == null) {
                return StubServer.fail("102003", "该手机号未绑定账号");
            }
            tsy.issueCode("name:" + mobile);
            return StubServer.ok(null);
        });

        s.route("/passport/api/sdkuser/updateusername-sdk", r -> {
            TsyState.Account a = tsy.byToken(r.param("token"));
            String name = r.param("username"), mobile = r.param("mobile");
            if (a == null) {
                return loggedOut();
            } else if (a.isnamechanged != 0) {
                return StubServer.fail("104011", "用户名只能修改一次");
            } else if (!mobile.equals(a.mobile)) {
                return StubServer.fail("103002", "手机号与绑定的手机不一致");
            } else if (!name.matches("[A-Za-z][A-Za-z0-9_]{3,15}")) {
                return StubServer.fail("104012", "用户名需以字母开头，由4-16位字母、数字或下划线组成");
            } else if (tsy.byLogin(name) != null) {
                return StubServer.fail("104013", "该用户名已存在");
            } else if (!tsy.useCode("name:" + mobile, r.param("smsVerifyCode"))) {
                return StubServer.fail("102006", "验证码错误");
            }
            tsy.accounts.remove(a.username);
            a.username = name;
            a.isnamechanged = 1;
            tsy.accounts.put(name, a);
            return StubServer.ok(null);
        });

        s.route("/sdk/siteauth/change-password", r -> {
            TsyState.Account a = tsy.byToken(r.param("token"));
            if (a == null) {
                return loggedOut();
            } else if (r.param("password").length() < 6) {
                return StubServer.fail("102005", "密码长度需大于等于6位");
            } else if (a.mobile.isEmpty() || !tsy.useCode("2:" + a.mobile, r.param("verifycode"))) {
                return StubServer.fail("103005", "验证码错误");
            }
            a.password = r.param("password");
            return StubServer.ok(null);
        });

        s.route("/sdk/siteauth/old-verify-mobile", r -> {
            TsyState.Account a = tsy.byToken(r.param("token"));
            String mobile = r.param("mobile");
            if (a == null) {
                return loggedOut();
            } else if (!mobile.equals(a.mobile)) {
                return StubServer.fail("103002", "手机号与绑定的手机不一致");
            } else if (!tsy.useCode("5:" + mobile, r.param("verifycode"))) {
                return StubServer.fail("103005", "验证码错误");
            }
            oldVerified.add(a.gameuserid);
            return StubServer.ok(null);
        });

        s.route("/sdk/siteauth/change-mobile", r -> {
            TsyState.Account a = tsy.byToken(r.param("token"));
            String mobile = r.param("mobile");
            if (a == null) {
                return loggedOut();
            } else if (!oldVerified.contains(a.gameuserid)) {
                return StubServer.fail("103006", "请先验证原手机");
            } else if (holder(tsy, mobile) != null) {
                return StubServer.fail("103003", "该手机号已被绑定");
            } else if (!tsy.useCode("4:" + mobile, r.param("verifycode"))) {
                return StubServer.fail("103005", "验证码错误");
            }
            oldVerified.remove(a.gameuserid);
            a.mobile = mobile;
            return StubServer.ok(null);
        });

        s.route("/sdk/user/profile/edit", r -> {
            TsyState.Account a = tsy.byToken(r.param("token"));
            String sex = r.param("sex"), qq = r.param("qq");
            if (a == null) {
                return loggedOut();
            } else if (!sex.matches("[012]")) {
                return StubServer.fail("104021", "请选择性别");
            } else if (!qq.matches("|[1-9]\\d{4,11}")) {
                return StubServer.fail("104022", "QQ号格式不正确");
            }
            a.sex = Integer.parseInt(sex);
            a.nickname = r.param("nickname");
            a.qq = qq;
            return StubServer.ok(null);
        });

        s.route("/sdk/help/default", r -> page("常见问题", "<p>应用 " + r.param("appid") + " 的常见问题</p>"
                + "<h4>忘记密码怎么办？</h4><p>在登录界面点击“找回密码”，用绑定的手机号重设密码。</p>"
                + "<h4>充值没有到账？</h4><p>请稍等几分钟，仍未到账请<a href=\"mqqwpa://im/chat?chat_type=wpa&uin=800000000"
                + "\">联系QQ客服</a>。</p>"));
    }

    private static JSONObject game(String id, String name, String addtime, String total, boolean quit)
            throws Exception {
        return new JSONObject().put("gameuserid", id).put("name", name).put("addtime", addtime)
                .put("gamepic", "/game/" + id + ".png").put("is_quit_game", quit ? "1" : "0")
                .put("isshow_cashback_ratio", CASHBACK_RATIO > 0 ? "1" : "0").put("totalRecharge", total)
                .put("quit_game_cashback_ratio", String.valueOf(CASHBACK_RATIO))
                .put("cashback", String.format(Locale.US, "%.2f", Double.parseDouble(total) * CASHBACK_RATIO / 100));
    }

    private static Set<String> seen(TsyState.Account a) {
        return seen.computeIfAbsent(a.gameuserid, k -> ConcurrentHashMap.newKeySet());
    }

    private static List<Game> games(TsyState.Account a) {
        return games.computeIfAbsent(a.gameuserid, k -> new CopyOnWriteArrayList<>());
    }

    private static TsyState.Account holder(TsyState tsy, String mobile) {
        for (TsyState.Account each : tsy.accounts.values()) {
            if (!mobile.isEmpty() && mobile.equals(each.mobile)) {
                return each;
            }
        }
        return null;
    }

    private static String today() {
        return new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date());
    }

    private static JSONObject loggedOut() {
        return StubServer.fail("100003", "登录已失效，请重新登录");
    }

    private static String page(String title, String body) {
        return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + title + "</title></head><body><h3>"
                + title + "</h3>" + body + "</body></html>";
    }
}
