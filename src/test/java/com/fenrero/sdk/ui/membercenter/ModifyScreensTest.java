/*
 * Exercises the member-center edit screens on a freshly signed-in stub account. Each test opens a
 * screen with the extras it reads and triggers its local checks one by one through their toasts.
 * It then requests a code, types the code the server stores under that purpose key, and checks
 * both the server's account and, where the screen writes one, the saved preference.
 * ModifyMobileActivity is driven twice: first to verify the old number, then from the intent it
 * starts, to bind a new one.
 */
package com.fenrero.sdk.ui.membercenter;

import static com.fenrero.sdk.ui.membercenter.MemberTests.await;
import static com.fenrero.sdk.ui.membercenter.MemberTests.click;
import static com.fenrero.sdk.ui.membercenter.MemberTests.code;
import static com.fenrero.sdk.ui.membercenter.MemberTests.login;
import static com.fenrero.sdk.ui.membercenter.MemberTests.mobile;
import static com.fenrero.sdk.ui.membercenter.MemberTests.text;
import static com.fenrero.sdk.ui.membercenter.MemberTests.toastAfter;
import static com.fenrero.sdk.ui.membercenter.MemberTests.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.widget.RadioButton;

import com.fenrero.sdk.common.Constants;
import com.fenrero.sdk.ui.membercenter.entity.User;
import com.mrtg.yunyu.tsy.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stub.server.TsyState;

@RunWith(RobolectricTestRunner.class)
public class ModifyScreensTest {

    /**
     * setClass aims whatever intent the caller built at the screen under test, so callers only add
     * extras.
     */
    private static <T extends Activity> T open(Class<T> screen, Intent intent) {
        return Robolectric.buildActivity(screen, intent.setClass(RuntimeEnvironment.getApplication(), screen)).setup().get();
    }

    /**
     * Copies the account's fields into the User extra that the profile screens read.
     */
    private static Intent withUser(TsyState.Account a) {
        User u = new User();
        u.username = a.username;
        u.mobile = a.mobile;
        u.sex = a.sex;
        u.nickname = a.nickname;
        return new Intent().putExtra("user", u);
    }

    private static String saved(String key) {
        // Uses a null default, so a key the screen never wrote fails the equality check.
        return PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).getString(key, null);
    }

    @Test
    public void modifyUserNameWithSmsCode() {
        TsyState.Account a = login(true);
        final ModifyUserNameActivity m = open(ModifyUserNameActivity.class,
                new Intent().putExtra("userName", a.username).putExtra("mobile", a.mobile));
        assertEquals(a.username, text(m, R.id.user_name_text));
        // The checks come in order: first the code, then the user name, then its format. Each
        // toast appears only after the earlier field is filled.
        assertEquals("请输入验证码！", toastAfter(() -> click(m, R.id.complete_btn)));
        assertEquals("短信验证码已发送", toastAfter(() -> click(m, R.id.msg_verify_text)));
        assertFalse(m.findViewById(R.id.msg_verify_text).isEnabled());
        // Code keys pair a purpose prefix with the mobile; "name:" is the key this screen's send
        // button fills.
        type(m, R.id.code_edit, code("name:" + a.mobile));
        assertEquals("请输入用户名！", toastAfter(() -> click(m, R.id.complete_btn)));
        type(m, R.id.user_name_edit, "9bad");
        assertTrue(toastAfter(() -> click(m, R.id.complete_btn)).startsWith("用户名需以字母开头"));
        type(m, R.id.user_name_edit, "renamed" + a.gameuserid);
        assertEquals("修改成功！", toastAfter(() -> click(m, R.id.complete_btn)));
        assertTrue(m.isFinishing());
        // The account is the server's own record, so the rename and the changed-name flag of 1
        // show up on it directly.
        assertEquals("renamed" + a.gameuserid, a.username);
        assertEquals(1, a.isnamechanged);
    }

    @Test
    public void modifyPasswordWithSmsCode() {
        TsyState.Account a = login(true);
        final ModifyPasswordActivity m = open(ModifyPasswordActivity.class, withUser(a));
        assertEquals(a.mobile, text(m, R.id.phone_etxt));
        assertEquals("请输入验证码!", toastAfter(() -> click(m, R.id.edit_pwd_btn)));
        assertEquals("短信验证码已发送", toastAfter(() -> click(m, R.id.pwd_verify_txt)));
        // A wrong code passes the local checks and is turned down by the server, which shows as
        // the wrong-code toast two taps later.
        type(m, R.id.pwd_verify_code_etxt, "0");
        assertEquals("请输入新密码!", toastAfter(() -> click(m, R.id.edit_pwd_btn)));
        type(m, R.id.new_pwd_etxt, "newpass1");
        assertEquals("验证码错误", toastAfter(() -> click(m, R.id.edit_pwd_btn)));
        // The code stored for this screen's request is keyed "2:" plus the mobile.
        type(m, R.id.pwd_verify_code_etxt, code("2:" + a.mobile));
        assertEquals("修改成功!", toastAfter(() -> click(m, R.id.edit_pwd_btn)));
        assertTrue(m.isFinishing());
        assertEquals("newpass1", a.password);
        // Besides the server record, the new password is also written to the saved login password
        // preference.
        assertEquals("newpass1", saved(Constants.LOGIN_USER_PASSWORD));
    }

    @Test
    public void modifyMobileVerifiesOldThenBindsNew() {
        TsyState.Account a = login(true);
        String old = a.mobile, fresh = mobile();
        // With hasVerifyOldPhone false the first step opens, showing the old number locked.
        final ModifyMobileActivity step1 = open(ModifyMobileActivity.class, withUser(a).putExtra("hasVerifyOldPhone", false));
        assertEquals(old, text(step1, R.id.old_phone_etxt));
        assertFalse(step1.findViewById(R.id.old_phone_etxt).isEnabled());
        assertEquals("请输入验证码!", toastAfter(() -> click(step1, R.id.edit_phone_btn)));
        assertEquals("语音验证码已发送", toastAfter(() -> click(step1, R.id.phone_voice_code_txt)));
        type(step1, R.id.phone_verify_code_etxt, code("5:" + old));
        // A correct old-number code finishes this step and starts the same screen again with the
        // flag set to true.
        click(step1, R.id.edit_phone_btn);
        await(step1::isFinishing);
        Intent next = shadowOf(step1).getNextStartedActivity();
        assertTrue(next.getBooleanExtra("hasVerifyOldPhone", false));

        // The started intent is reused as is; in this step the phone field becomes editable for
        // the new number.
        final ModifyMobileActivity step2 = open(ModifyMobileActivity.class, next);
        assertEquals("新手机：", text(step2, R.id.modify_mobile_text));
        assertTrue(step2.findViewById(R.id.old_phone_etxt).isEnabled());
        assertEquals("请输入手机号!", toastAfter(() -> click(step2, R.id.edit_phone_btn)));
        type(step2, R.id.old_phone_etxt, fresh);
        assertEquals("短信验证码已发送", toastAfter(() -> click(step2, R.id.phone_verify_txt)));
        type(step2, R.id.phone_verify_code_etxt, code("4:" + fresh));
        assertEquals("修改成功!", toastAfter(() -> click(step2, R.id.edit_phone_btn)));
        assertEquals(fresh, a.mobile);
        // The new mobile also replaces the saved login user name.
        assertEquals(fresh, saved(Constants.LOGIN_USER_NAME));
    }

    @Test
    public void modifyPersonalInfo() {
        TsyState.Account a = login(true);
        // Setting the nickname before opening feeds it through withUser into the form.
        a.nickname = "老王";
        final ModifyPersonalInfoActviity m = open(ModifyPersonalInfoActviity.class, withUser(a));
        assertEquals("老王", text(m, R.id.user_nickname_etxt));
        assertEquals("请选择性别!", toastAfter(() -> click(m, R.id.edit_userinfo_btn)));
        ((RadioButton) m.findViewById(R.id.female_rb)).setChecked(true);
        type(m, R.id.qq_etxt, "12");
        // A two-digit number fails the number-format check, while the eight-digit one below
        // passes.
        assertEquals("QQ号格式不正确", toastAfter(() -> click(m, R.id.edit_userinfo_btn)));
        type(m, R.id.qq_etxt, "12345678");
        type(m, R.id.user_nickname_etxt, "小王");
        assertEquals("修改成功!", toastAfter(() -> click(m, R.id.edit_userinfo_btn)));
        assertTrue(m.isFinishing());
        assertEquals(2, a.sex);
        assertEquals("小王", a.nickname);
        assertEquals("12345678", a.qq);
    }
}
