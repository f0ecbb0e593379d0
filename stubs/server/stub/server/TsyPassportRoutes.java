/*
 * Part of the vendor back-end stand-in (see StubServer): the TSY passport host, the real-name, code and bind calls of the API host, and the H5 pages.
 */
package stub.server;

import org.json.JSONObject;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.ConcurrentHashMap;

import javax.imageio.ImageIO;

final class TsyPassportRoutes {

    /** Failed logins of one name before the captcha is asked for, and before the name is locked. */
    static final int CAPTCHA_AFTER = 3, LOCK_AFTER = 10;
    static final long LOCK_MILLIS = 10 * 60 * 1000;

    /** The digits 0-9 in a 3x5 pixel font, row by row, for the captcha image. */
    private static final int[] DIGITS = {0x7B6F, 0x2C97, 0x73E7, 0x73CF, 0x5BC9, 0x79CF, 0x79EF, 0x7249, 0x7BEF, 0x7BCF};

    private TsyPassportRoutes() {
    }

    static void register(final StubServer s) {
        final TsyState tsy = s.tsy;
        final Map<String, Integer> fails = new ConcurrentHashMap<>();
        final Map<String, Long> lockedUntil = new ConcurrentHashMap<>();
        final Map<String, String> appids = new ConcurrentHashMap<>();
        final Random random = new Random();

        s.route("/passport/api/sdkuser/login", r -> {
            String name = r.param("userName");
            int failed = fails.containsKey(name) ? fails.get(name) : 0;
            Long until = lockedUntil.get(name);
            if (until != null && until > System.currentTimeMillis()) {
                return StubServer.fail("101092", "操作太频繁", new JSONObject()
                        .put("time", (until - System.currentTimeMillis()) / 1000 + 1));
            }
            if (failed >= CAPTCHA_AFTER && !tsy.useCode("captcha", r.param("picVerifyCode"))) {
                return StubServer.fail("101008", "图形验证码错误", new JSONObject().put("errorNum", failed));
            }
            TsyState.Account a = tsy.byLogin(name);
            if (a == null || !a.password.equals(r.param("password"))) {
                fails.put(name, ++failed);
                if (failed >= LOCK_AFTER) {
                    lockedUntil.put(name, System.currentTimeMillis() + LOCK_MILLIS);
                }
                return StubServer.fail(a == null ? "101003" : "101002", a == null ? "用户不存在" : "用户名或密码错误",
                        new JSONObject().put("errorNum", failed));
            }
            fails.remove(name);
            if (a.needsSmsCheck) {
                String sms = r.param("smsVerifyCode");
                if (a.mobile.isEmpty()) {
                    return StubServer.fail("101029", "手机号未通过验证");
                } else if (sms.isEmpty()) {
                    return StubServer.fail("101028", "请验证手机", new JSONObject().put("ischeck", "1")
                            .put("mobile", a.mobile.substring(0, 3) + "****" + a.mobile.substring(7)));
                } else if (!tsy.useCode("login:" + a.mobile, sms)) {
                    return StubServer.fail("101005", "短信验证码错误");
                }
                a.needsSmsCheck = false;
            }
            a.quitGame = false;
            return signedIn(tsy, a, r, appids, false);
        });

        s.route("/passport/api/sdkuser/captcha", r -> {
            if (r.params.containsKey("v")) {
                return captchaImage(tsy.code("captcha"));
            }
            tsy.issueCode("captcha");
            return StubServer.ok(null).put("url", "/api/sdkuser/captcha?v=" + Integer.toHexString(random.nextInt()));
        });

        s.route("/passport/api/sdkuser/user-send-code", r -> {
            TsyState.Account a = tsy.byLogin(r.param("userName"));
            if (a == null) {
                return StubServer.fail("101003", "用户不存在");
            } else if (a.mobile.isEmpty()) {
                return StubServer.fail("101029", "手机号未通过验证");
            }
            tsy.issueCode("login:" + a.mobile);
            return StubServer.ok(null);
        });

        s.route("/passport/api/sdkuser/fast", r -> {
            String name;
            do {
                name = "tsy" + (100000 + random.nextInt(900000));
            } while (tsy.accounts.containsKey(name));
            StringBuilder pwd = new StringBuilder();
            for (int i = 0; i < 8; i++) {
                pwd.append("abcdefghjkmnpqrstuvwxyz23456789".charAt(random.nextInt(31)));
            }
            return signedIn(tsy, tsy.create(name, pwd.toString(), ""), r, appids, true);
        });

        s.route("/passport/api/sms/reg-code", r -> {
            String mobile = r.param("mobile");
            if (!mobile.matches("1\\d{10}")) {
                return StubServer.fail("102001", "请输入正确的手机号");
            } else if (!holders(tsy, mobile).isEmpty()) {
                return StubServer.fail("102002", "该手机号已被注册");
            }
            tsy.issueCode("reg:" + mobile);
            return StubServer.ok(null);
        });

        s.route("/passport/api/sdkuser/register", r -> {
            String mobile = r.param("mobile");
            String pwdError = passwordError(r);
            if (!mobile.matches("1\\d{10}")) {
                return StubServer.fail("102001", "请输入正确的手机号");
            } else if (!holders(tsy, mobile).isEmpty()) {
                return StubServer.fail("102002", "该手机号已被注册");
            } else if (pwdError != null) {
                return StubServer.fail("102005", pwdError);
            } else if (!tsy.useCode("reg:" + mobile, r.param("smsVerifyCode"))) {
                return StubServer.fail("102006", "验证码错误");
            }
            return signedIn(tsy, tsy.create(mobile, r.param("password"), mobile), r, appids, false);
        });

        s.route("/passport/api/sms/pwd-code", r -> {
            String mobile = r.param("mobile");
            if (holders(tsy, mobile).isEmpty()) {
                return StubServer.fail("102003", "该手机号未绑定账号");
            }
            tsy.issueCode("pwd:" + mobile);
            return StubServer.ok(null);
        });

        s.route("/passport/api/sdkuser/updatepwd", r -> {
            String mobile = r.param("mobile");
            List<TsyState.Account> owners = holders(tsy, mobile);
            TsyState.Account a = owners.size() == 1 ? owners.get(0) : null;
            for (TsyState.Account each : owners) {
                if (each.username.equals(r.param("userName"))) {
                    a = each;
                }
            }
            String pwdError = passwordError(r);
            if (owners.isEmpty()) {
                return StubServer.fail("102003", "该手机号未绑定账号");
            } else if (a == null) {
                return StubServer.fail("102004", "该手机号绑定了多个账号，请输入用户名",
                        new JSONObject().put("isShow", true));
            } else if (pwdError != null) {
                return StubServer.fail("102005", pwdError);
            } else if (!tsy.useCode("pwd:" + mobile, r.param("smsVerifyCode"))) {
                return StubServer.fail("102006", "验证码错误");
            }
            a.password = r.param("password");
            fails.remove(a.username);
            fails.remove(mobile);
            return StubServer.ok(null);
        });

        s.route("/sdk/user/profile/get-cert", r -> {
            TsyState.Account a = tsy.byToken(r.param("token"));
            if (a == null) {
                return loggedOut();
            }
            appids.put(a.username, r.param("appid"));
            return StubServer.ok(new JSONObject().put("has_cert", a.hasCert).put("is_force", a.isForce));
        });

        StubServer.Handler code = r -> {
            TsyState.Account a = tsy.byToken(r.param("token"));
            String mobile = r.param("mobile"), action = r.param("action");
            List<TsyState.Account> owners = holders(tsy, mobile);
            if (a == null) {
                return loggedOut();
            } else if (!mobile.matches("1\\d{10}") || !action.matches("[7254]")) {
                return StubServer.fail("103001", "请输入正确的手机号");
            } else if (("2".equals(action) || "5".equals(action)) && !mobile.equals(a.mobile)) {
                return StubServer.fail("103002", "手机号与绑定的手机不一致");
            } else if (("7".equals(action) || "4".equals(action)) && !owners.isEmpty()) {
                return StubServer.fail("103003", "该手机号已被绑定");
            }
            tsy.issueCode(action + ":" + mobile);
            return StubServer.ok(null);
        };
        s.route("/sdk/siteauth/verifycode/sms", code);
        s.route("/sdk/siteauth/verifycode/voice", code);

        s.route("/sdk/siteauth/change-mobile/bindmobile", r -> {
            TsyState.Account a = tsy.byToken(r.param("token"));
            String mobile = r.param("mobile");
            if (a == null) {
                return loggedOut();
            } else if (!holders(tsy, mobile).isEmpty()) {
                return StubServer.fail("103003", "该手机号已被绑定");
            } else if (!tsy.useCode("7:" + mobile, r.param("verifycode"))) {
                return StubServer.fail("103005", "验证码错误");
            }
            a.mobile = mobile;
            return StubServer.ok(null);
        });

        s.route("/sdk/siteauth/pollexit/is-quit-game", r -> {
            TsyState.Account a = tsy.byToken(r.param("token"));
            return a == null ? loggedOut() : StubServer.ok(new JSONObject().put("is_quit", a.quitGame ? "1" : "0"));
        });

        s.route("/sdk/pagead/index/index", r -> page("活动",
                "<p>新服开启，登录即送礼包！</p><p>(position=" + r.param("position") + ")</p>"));

        // H5 pages of the game center host, opened in HtmlActivity with the user's userSign.
        String[][] pages = {{"usercenter/extraction", "提现"}, {"usercenter/extraction/list", "提现记录"},
                {"usercenter/bank", "提现账户管理"}, {"user/my-gift", "我的礼包"}, {"usercenter/usercert", "实名认证"},
                {"usercenter/mygame", "我的游戏"}};
        for (final String[] p : pages) {
            s.route("/9/" + p[0], r -> {
                TsyState.Account a = null;
                for (TsyState.Account each : tsy.accounts.values()) {
                    if (!r.param("userSign").isEmpty() && r.param("userSign").equals(each.userSign)) {
                        a = each;
                    }
                }
                if (a == null) {
                    return page(p[1], "<p>请先登录</p>");
                }
                String body = "<p>" + a.username + "</p>";
                if (p[0].equals("usercenter/usercert")) {
                    if (!r.param("idcard").isEmpty()) {
                        a.hasCert = "1";
                    }
                    body += "1".equals(a.hasCert) ? "<p>已实名认证</p>" : "<form method=\"post\"><input name=\"realname\">"
                            + "<input name=\"idcard\"><input type=\"hidden\" name=\"userSign\" value=\"" + a.userSign
                            + "\"><button>提交</button></form>";
                } else if (p[0].equals("usercenter/mygame")) {
                    if ("1".equals(r.param("quit"))) {
                        a.quitGame = true;
                        body += "<script>window.sdk.clickOnSDK('" + appids.get(a.username) + "')</script>";
                    } else {
                        body += "<a href=\"?quit=1\">退出游戏</a>";
                    }
                }
                return page(p[1], body);
            });
        }
    }

    private static JSONObject signedIn(TsyState tsy, TsyState.Account a, StubServer.Request r,
                                       Map<String, String> appids, boolean withPassword) throws Exception {
        tsy.signIn(a);
        appids.put(a.username, r.param("appid"));
        JSONObject user = new JSONObject().put("username", a.username).put("mobile", a.mobile)
                .put("gameuserid", a.gameuserid);
        if (withPassword) {
            user.put("password", a.password);
        }
        return StubServer.ok(new JSONObject().put("token", a.token).put("userSign", a.userSign).put("user", user));
    }

    /** The accounts whose bound mobile is the given number. */
    private static List<TsyState.Account> holders(TsyState tsy, String mobile) {
        List<TsyState.Account> out = new ArrayList<>();
        for (TsyState.Account each : tsy.accounts.values()) {
            if (!mobile.isEmpty() && mobile.equals(each.mobile)) {
                out.add(each);
            }
        }
        return out;
    }

    private static String passwordError(StubServer.Request r) {
        String pwd = r.param("password");
        if (pwd.length() < 6) {
            return "密码长度需大于等于6位";
        }
        return pwd.equals(r.param("passwordAgain")) ? null : "两次输入的密码不一致";
    }

    private static JSONObject loggedOut() {
        return StubServer.fail("100003", "登录已失效，请重新登录");
    }

    private static String page(String title, String body) {
        return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + title + "</title></head><body><h3>"
                + title + "</h3>" + body + "</body></html>";
    }

    /** The code drawn in dark pixels on a light ground, 4 pixels to a font dot. */
    private static byte[] captchaImage(String code) throws Exception {
        String text = code == null ? "" : code;
        BufferedImage img = new BufferedImage(8 + text.length() * 16, 28, BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < img.getWidth(); x++) {
            for (int y = 0; y < img.getHeight(); y++) {
                int digit = (x - 4) / 16, col = (x - 4) % 16 / 4, row = (y - 4) / 4;
                boolean on = x >= 4 && y >= 4 && digit < text.length() && col < 3 && row < 5
                        && (DIGITS[text.charAt(digit) - '0'] >> (14 - row * 3 - col) & 1) == 1;
                img.setRGB(x, y, on ? 0x1e3a5f : 0xeef4fa);
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "png", out);
        return out.toByteArray();
    }
}
