/*
 * Part of the vendor back-end stand-in (see StubServer): the TSY accounts and verification codes, in memory,
 * shared by the passport, pay and member-center routes.
 */
package stub.server;

import java.util.Map;
import java.util.Random;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

public final class TsyState {

    public static final class Account {
        public String username, password, mobile = "", gameuserid, token, userSign, pic = "/avatar.png",
                nickname = "", qq = "";
        public int sex, isnamechanged, show_coupon;
        public String balance = "0.00", coin = "0.00", backMoney = "0.00";
        public String hasCert = "1", isForce = "0";
        public boolean needsSmsCheck;
        public boolean quitGame;
    }

    public final Map<String, Account> accounts = new ConcurrentHashMap<>();
    private final Map<String, String> codes = new ConcurrentHashMap<>();
    private final AtomicInteger nextId = new AtomicInteger(10000);
    private final Random random = new Random();

    public Account create(String username, String password, String mobile) {
        Account a = new Account();
        a.username = username;
        a.password = password;
        a.mobile = mobile == null ? "" : mobile;
        a.gameuserid = String.valueOf(nextId.incrementAndGet());
        accounts.put(username, a);
        return a;
    }

    public Account byLogin(String nameOrMobile) {
        Account a = accounts.get(nameOrMobile);
        if (a != null) {
            return a;
        }
        for (Account each : accounts.values()) {
            if (!each.mobile.isEmpty() && each.mobile.equals(nameOrMobile)) {
                return each;
            }
        }
        return null;
    }

    public Account byToken(String token) {
        if (token == null || token.isEmpty()) {
            return null;
        }
        for (Account each : accounts.values()) {
            if (token.equals(each.token)) {
                return each;
            }
        }
        return null;
    }

    public void signIn(Account a) {
        a.token = UUID.randomUUID().toString().replace("-", "");
        a.userSign = UUID.randomUUID().toString().replace("-", "");
    }

    public String issueCode(String key) {
        String code = String.valueOf(100000 + random.nextInt(900000));
        codes.put(key, code);
        return code;
    }

    public String code(String key) {
        return codes.get(key);
    }

    public boolean useCode(String key, String code) {
        if (code != null && code.equals(codes.get(key))) {
            codes.remove(key);
            return true;
        }
        return false;
    }
}
