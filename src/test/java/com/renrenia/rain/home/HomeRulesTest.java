/*
 * Checks what the account and borrow screens refuse, and which third-party logins succeed. Most
 * tests tap through refusalOf from RainTest, which returns the message the tap shows. The test
 * then fixes one field and expects the next message, so the sequence of assertions follows the
 * order in which each screen checks its fields. It also checks the repayment plans offered for a
 * chosen amount, that the code countdown stops when its screen is destroyed, and that a QQ account
 * already bound on the server logs in at once. The @After method resets WeChat and QQ
 * authorization to refused between tests.
 */
package com.renrenia.rain.home;

import android.os.Bundle;
import android.widget.ListView;

import com.renrenia.rain.R;
import com.renrenia.rain.RainTest;
import com.renrenia.rain.bean.BankNameBean;
import com.renrenia.rain.constant.Constant;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.controller.UMSocialService;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.HashMap;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Bad input on the account screens, the borrow plan amounts, third-party sign-in refused and bound. */
public class HomeRulesTest extends RainTest {

    /**
     * Clears any queued third-party user, so the refusal test finds both entries refused whatever
     * ran before it.
     */
    @After
    public void refuseSignIn() {
        UMSocialService.authorize(SHARE_MEDIA.WEIXIN, null, null);
        UMSocialService.authorize(SHARE_MEDIA.QQ, null, null);
    }

    @Test
    public void loginRefusesBadInputAndAWrongPassword() {
        LoginActivity login = open(LoginActivity.class);
        // The login checks run in this order: empty phone, phone format (a number starting 12 is
        // refused), empty password, then the server's verdict on the password.
        assertEquals("手机号不能为空!", refusalOf(login, R.id.tv_login));
        type(login, R.id.et_account, "12800000001");
        assertEquals("手机号码格式不正确!", refusalOf(login, R.id.tv_login));
        type(login, R.id.et_account, "13800000001");
        assertEquals("密码不能为空!", refusalOf(login, R.id.tv_login));
        type(login, R.id.et_password, "wrong1");
        assertEquals("用户名或密码错误", refusalOf(login, R.id.tv_login));
        // After a failed server login the button is enabled again, so the user can retry.
        assertTrue(login.findViewById(R.id.tv_login).isEnabled());
        assertNull(shadowOf(login).getNextStartedActivity());
    }

    @Test
    public void registerRefusesBadInputAndAWrongCode() {
        RegisterActivity register = open(RegisterActivity.class);
        assertEquals("手机号不能为空!", refusalOf(register, R.id.tv_sendcode));
        // A ten-digit number fails the format check.
        type(register, R.id.et_phone, "1380000000");
        assertEquals("手机号码格式不正确!", refusalOf(register, R.id.tv_register));
        type(register, R.id.et_phone, "13911110005");
        assertEquals("昵称不能为空!", refusalOf(register, R.id.tv_register));
        type(register, R.id.et_nikename, "规则同学");
        assertEquals("密码不能为空!", refusalOf(register, R.id.tv_register));
        type(register, R.id.et_password, "12345");
        assertEquals("密码至少6位!", refusalOf(register, R.id.tv_register));
        // This value is eight characters long but is still refused, so length is counted after the
        // surrounding spaces are trimmed, leaving five.
        type(register, R.id.et_password, "  12345 ");
        assertEquals("密码至少6位!", refusalOf(register, R.id.tv_register));
        type(register, R.id.et_password, "123456");
        type(register, R.id.et_password_agin, "123457");
        assertEquals("两次密码输入不一致!", refusalOf(register, R.id.tv_register));
        type(register, R.id.et_password_agin, "123456");
        assertEquals("验证码不能为空!", refusalOf(register, R.id.tv_register));
        // "x" passes the emptiness check and is refused only by the server.
        type(register, R.id.et_code, "x");
        assertEquals("验证码不正确", refusalOf(register, R.id.tv_register));
        // The wrong code is still in place, yet an already registered number gets the
        // registered-number message, so the server checks the number before the code.
        type(register, R.id.et_phone, "13800000001");
        assertEquals("手机号已注册", refusalOf(register, R.id.tv_register));
        // None of the refused attempts created a user, and the screen stays open.
        assertNull(server.state.userByMobile("13911110005"));
        assertFalse(register.isFinishing());
    }

    @Test
    public void forgottenPasswordRefusesBadInputAndAWrongCode() {
        FogetPassActivity forget = open(FogetPassActivity.class);
        assertEquals("手机号不能为空!", refusalOf(forget, R.id.tv_sendcode));
        type(forget, R.id.et_phone, "23800000001");
        assertEquals("手机号码格式不正确！", refusalOf(forget, R.id.tv_sendcode));

        // The reset screen is opened directly with mobile and code extras. The code never matches,
        // so every local check can be passed and the server's refusal reached without changing the
        // stored password.
        android.content.Intent intent = new android.content.Intent().putExtra("mobile", "13800000001").putExtra("code", "000000x");
        SetPasswordActivity set = open(SetPasswordActivity.class, intent);
        assertEquals("密码不能为空!", refusalOf(set, R.id.tv_sure));
        type(set, R.id.et_password, "abc");
        assertEquals("密码至少6位!", refusalOf(set, R.id.tv_sure));
        // Trimmed, "  abc  " is three characters, so it is refused for length even though both
        // fields match.
        type(set, R.id.et_password, "  abc  ");
        type(set, R.id.et_password_agin, "  abc  ");
        assertEquals("密码至少6位!", refusalOf(set, R.id.tv_sure));
        // The confirm field is cleared and a valid six-letter password set, which isolates the
        // mismatch check.
        type(set, R.id.et_password_agin, "");
        type(set, R.id.et_password, "abcdef");
        assertEquals("两次密码输入不一致!", refusalOf(set, R.id.tv_sure));
        type(set, R.id.et_password_agin, "abcdef");
        assertEquals("验证码不正确", refusalOf(set, R.id.tv_sure));
        // The seeded password is unchanged, and the button is usable again after the refusal.
        assertEquals("123456", server.state.userByMobile("13800000001").password);
        assertTrue(set.findViewById(R.id.tv_sure).isEnabled());
    }

    @Test
    public void borrowerFormIsCheckedLikeTheProfile() {
        BorrowerActivity borrower = open(BorrowerActivity.class);
        assertEquals("姓名不能为空", refusalOf(borrower, R.id.tv_next));
        type(borrower, R.id.et_name, "李明");
        // A ten-character identity number is refused; the eighteen-character one below passes.
        type(borrower, R.id.et_identity, "1101012000");
        assertEquals("您输入的身份证号有误", refusalOf(borrower, R.id.tv_next));
        type(borrower, R.id.et_identity, "110101200001011234");
        // A letter in the mobile number fails the same format check as on the login screen.
        type(borrower, R.id.et_mobile, "1380000000a");
        assertEquals("手机号码格式不正确!", refusalOf(borrower, R.id.tv_next));
        type(borrower, R.id.et_mobile, "13800000001");
        // An over-long school name is refused, while a short one passes.
        type(borrower, R.id.et_school, "一所名字非常非常非常非常非常非常长的大学学院");
        assertEquals("您输入的学校名不正确", refusalOf(borrower, R.id.tv_next));
        type(borrower, R.id.et_school, "理工大学");
        assertEquals("地址不能为空", refusalOf(borrower, R.id.tv_next));
        assertNull(shadowOf(borrower).getNextStartedActivity());
        // No borrower data was saved while the form was refused.
        assertEquals("", HomeJobsTest.prefs().getString("borrower"));
    }

    @Test
    public void borrowPlanAmountsFollowTheChosenAmount() {
        StartBorrowerActivity start = open(StartBorrowerActivity.class);
        // Before an amount is picked, submitting shows borrower_start_3, and the plan field
        // refuses to open its list.
        assertEquals(start.getString(R.string.borrower_start_3), refusalOf(start, R.id.tv_right));
        assertEquals("请先选择借款金额", refusalOf(start, R.id.et2));
        click(start, R.id.et1);
        HomeJobsTest.pick(1);
        assertEquals("1000", text(start, R.id.et1));
        // Once an amount is set, submitting shows borrower_start_5 until a plan is chosen.
        assertEquals(start.getString(R.string.borrower_start_5), refusalOf(start, R.id.tv_right));

        click(start, R.id.et2);
        ListView list = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow()
            .getContentView().findViewById(R.id.lv_sort);
        // The six plans offered for an amount of 1000. Each row's time must equal
        // Constant.MONTHDAY at the same index; for example, row 2 shows ¥186.67 over six periods,
        // 1120.02 in total.
        String[] plans = {"30天免息", "¥353.33*3期", "¥186.67*6期", "¥131.11*9期", "¥103.33*12期", "¥86.67*15期"};
        assertEquals(plans.length, list.getAdapter().getCount());
        for (int i = 0; i < plans.length; i++) {
            BankNameBean row = (BankNameBean) list.getAdapter().getItem(i);
            assertEquals(plans[i], row.bankName);
            assertEquals(Constant.MONTHDAY[i], row.time);
        }
        // A plan is picked, then the amount is changed to row 2. The plan field empties and
        // submitting is refused again, so a plan must be re-chosen after any amount change.
        HomeJobsTest.pick(1);
        click(start, R.id.et1);
        HomeJobsTest.pick(2);
        assertEquals("", text(start, R.id.et2));
        assertEquals(start.getString(R.string.borrower_start_5), refusalOf(start, R.id.tv_right));
    }

    @Test
    public void theCodeCountdownStopsWithItsScreen() {
        // buildActivity with setup returns a controller, which countdownStopsAtDestroy needs to
        // destroy the screen. A valid number is typed first so the send-code tap can start the
        // countdown.
        ActivityController<RegisterActivity> register = Robolectric.buildActivity(RegisterActivity.class).setup();
        type(register.get(), R.id.et_phone, "13911110006");
        countdownStopsAtDestroy(register);
        ActivityController<FogetPassActivity> forget = Robolectric.buildActivity(FogetPassActivity.class).setup();
        type(forget.get(), R.id.et_phone, "13800000003");
        countdownStopsAtDestroy(forget);
    }

    @Test
    public void thirdPartySignInIsRefusedUnlessAUserIsHanded() {
        LoginActivity login = open(LoginActivity.class);
        // With no user queued, both the WeChat and QQ entries show the same refusal and start
        // nothing.
        assertEquals("授权错误", refusalOf(login, R.id.iv_login_wx));
        assertEquals("授权错误", refusalOf(login, R.id.iv_login_qq));
        assertNull(shadowOf(login).getNextStartedActivity());
    }

    @Test
    public void aBoundQqAccountLogsInStraightAway() {
        // For QQ the openid goes in the Bundle, while the profile uses QQ's own keys in the info
        // map. The openId is bound to an existing server user first.
        server.state.userByMobile("13800000002").openIds.add("qq-home-bound");
        Bundle user = new Bundle();
        user.putString("openid", "qq-home-bound");
        Map<String, Object> info = new HashMap<>();
        info.put("screen_name", "阿芳");
        info.put("profile_image_url", "http://127.0.0.1/head.png");
        info.put("gender", "女");
        UMSocialService.authorize(SHARE_MEDIA.QQ, user, info);
        LoginActivity login = open(LoginActivity.class);
        click(login, R.id.iv_login_qq);
        next(login, MainActivity.class);
        // The session takes that user's id and mobile, with an empty password because none was
        // entered.
        assertEquals("2", HomeJobsTest.prefs().getString("userId"));
        assertEquals("13800000002", HomeJobsTest.prefs().getString("mobile"));
        assertEquals("", HomeJobsTest.prefs().getString("password"));
    }
}
