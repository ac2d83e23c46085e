/*
 * Runs the app's start, login, registration, password-reset, main-screen and borrowing flows end
 * to end under Robolectric, against a test server whose state the tests read and edit directly.
 * The tests use helpers from RainTest (open, click, type, next, waitFor, signIn, dialog) plus four
 * local ones: prefs reads the stored session, pick taps a row of the newest drop-down, weChatLogin
 * queues a WeChat user and taps its entry, and start opens the splash and lets its delay run. The
 * @After method clears both WeChat and QQ authorization, so a user queued in one test cannot sign
 * in during a later one. State a test changes on the server is undone in that test where it
 * matters, through a removed openId or a finally block.
 */
package com.renrenia.rain.home;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.support.design.widget.TabLayout;
import android.view.View;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.renrenia.rain.R;
import com.renrenia.rain.RainTest;
import com.renrenia.rain.serve.RadioActivity;
import com.renrenia.rain.serve.SecondhandActivity;
import com.renrenia.rain.serve.ServeActivity;
import com.renrenia.rain.shop.MyAddressActivity;
import com.renrenia.rain.shop.SearchActivity;
import com.renrenia.rain.shop.ShopCarActivity;
import com.renrenia.rain.user.BankActivity;
import com.renrenia.rain.user.BuyActivity;
import com.renrenia.rain.user.CollectActivity;
import com.renrenia.rain.user.HelpActivity;
import com.renrenia.rain.user.MyMsgActivity;
import com.renrenia.rain.user.RepaymentActivity;
import com.renrenia.rain.user.UserInfoActivity;
import com.renrenia.rain.util.SharedPreferencesUtils;
import com.renrenia.rain.view.AutomaticViewPager;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.controller.UMSocialService;

import org.junit.After;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.HashMap;
import java.util.Map;

import stubserver.State;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Start, log in (phone, third party), register, forgotten password, main screen, borrow. */
public class HomeJobsTest extends RainTest {

    /**
     * Returns the shared preferences singleton that the tests use to check what a login or logout
     * left behind: is_login, userId, name, mobile and password.
     */
    static SharedPreferencesUtils prefs() {
        return SharedPreferencesUtils.getInstance();
    }

    /** Picks a row of the drop-down list that the screen shows last. */
    static void pick(int row) {
        // Robolectric's shadow application records every popup shown, so the latest one is the
        // drop-down opened by the most recent click. pick must therefore come right after the
        // click that opens the list.
        PopupWindow pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        // The cast and the lookup by R.id.lv_sort assume the popup uses the sort-list layout; any
        // other popup fails here.
        ListView list = (ListView) pop.getContentView().findViewById(R.id.lv_sort);
        // performItemClick needs a row view, so a new one is built from the adapter with no
        // recycled view. Position and id are both set to row, which fires the list's item listener
        // just as a tap would.
        list.performItemClick(list.getAdapter().getView(row, null, list), row, row);
    }

    /** The sign-in stand-in hands this WeChat user, and the login screen's WeChat entry is tapped. */
    static LoginActivity weChatLogin(String openId, String sex) {
        // The keys are the WeChat profile fields the login handling reads. The openid travels in
        // this map, unlike the QQ case, where it goes in the Bundle. The sex value is a string;
        // "2" later comes back as the bound user's gender.
        Map<String, Object> info = new HashMap<>();
        info.put("openid", openId);
        info.put("nickname", "微信同学");
        info.put("headimgurl", "http://127.0.0.1/head.png");
        info.put("sex", sex);
        // The user is registered for WEIXIN before the login screen opens, so the tap on
        // iv_login_wx receives this profile instead of a refusal.
        UMSocialService.authorize(SHARE_MEDIA.WEIXIN, new Bundle(), info);
        LoginActivity login = open(LoginActivity.class);
        click(login, R.id.iv_login_wx);
        return login;
    }

    /** Starts the app from its launcher and lets the splash delay pass. */
    static SplashScreenActivity start() {
        SplashScreenActivity splash = open(SplashScreenActivity.class);
        // idleFor runs every main-looper task due within three seconds, including the splash's
        // delayed choice between login and main screen. Without it, next would find no started
        // activity.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        return splash;
    }

    /**
     * Passing null for both bundle and info resets authorization, so the next test starts with
     * third-party sign-in refused.
     */
    @After
    public void refuseSignIn() {
        UMSocialService.authorize(SHARE_MEDIA.WEIXIN, null, null);
        UMSocialService.authorize(SHARE_MEDIA.QQ, null, null);
    }

    @Test
    public void splashLogsInAgainOrOpensTheLoginScreen() {
        // With no saved session, the splash opens the login screen and finishes itself.
        SplashScreenActivity splash = start();
        next(splash, LoginActivity.class);
        assertTrue(splash.isFinishing());

        // signIn saves a session, so the second start goes straight to the main screen.
        signIn();
        next(start(), MainActivity.class);

        // A bound WeChat login saves no password: the next start logs in with its openId.
        State.User user = server.state.userByMobile("13800000002");
        // Binding the openId on the server makes weChatLogin land on the main screen instead of
        // the bind-phone form shown in the unbound test below.
        user.openIds.add("wx-home-start");
        next(weChatLogin("wx-home-start", "1"), MainActivity.class);
        next(start(), MainActivity.class);

        // Once the server no longer knows that openId, the start ends on the login screen.
        user.openIds.remove("wx-home-start");
        next(start(), LoginActivity.class);
    }

    @Test
    public void phoneLogin() {
        LoginActivity login = open(LoginActivity.class);
        type(login, R.id.et_account, "13800000001");
        type(login, R.id.et_password, "123456");
        click(login, R.id.tv_login);
        next(login, MainActivity.class);
        assertTrue(login.isFinishing());
        // The account for this number has server userId 1; the session keeps it as a string, next
        // to the display name.
        assertTrue(prefs().getBoolean("is_login"));
        assertEquals("1", prefs().getString("userId"));
        assertEquals("李明", prefs().getString("name"));
    }

    @Test
    public void weChatLoginOfAnUnboundAccountBindsAPhone() {
        // No server user holds this openId, so login hands off to RegisterActivity with flag 1.
        // That flag turns the form into a bind-phone screen, with a different title and the
        // password row hidden.
        LoginActivity login = weChatLogin("wx-home-new", "2");
        Intent intent = next(login, RegisterActivity.class);
        assertEquals(1, intent.getIntExtra("flag", 0));

        RegisterActivity bind = open(RegisterActivity.class, intent);
        assertEquals("绑定手机", text(bind, R.id.tv_title));
        assertEquals(View.GONE, bind.findViewById(R.id.ll_password).getVisibility());
        type(bind, R.id.et_phone, "13911110003");
        click(bind, R.id.tv_sendcode);
        // Sending the code is asynchronous. waitFor polls until the server has issued a code for
        // the number, and the test then types that same code.
        waitFor(() -> server.code("13911110003") != null);
        type(bind, R.id.et_code, server.code("13911110003"));
        click(bind, R.id.tv_register);
        next(bind, MainActivity.class);
        // The login screen finishes too, not only the bind screen, so Back cannot return to it.
        assertTrue(login.isFinishing());
        State.User user = server.state.userByMobile("13911110003");
        // The bind creates a server user carrying the WeChat openId and the WeChat sex value ("2")
        // as gender. The session stores an empty password because this login used none.
        assertTrue(user.openIds.contains("wx-home-new"));
        assertEquals("2", user.gender);
        assertEquals(user.userId, prefs().getString("userId"));
        assertEquals("", prefs().getString("password"));
    }

    @Test
    public void registerThenBackOnTheLoginScreenWithTheFieldsFilled() {
        LoginActivity login = open(LoginActivity.class);
        click(login, R.id.tv_zhuce);
        // Registration is started for a result. The intent kept here is handed back through
        // receiveResult so the login screen can match it to its request.
        Intent intent = shadowOf(login).getNextStartedActivityForResult().intent;
        RegisterActivity register = open(RegisterActivity.class, intent);
        type(register, R.id.et_phone, "13911110004");
        type(register, R.id.et_nikename, "新同学");
        type(register, R.id.et_password, "abc123");
        type(register, R.id.et_password_agin, "abc123");
        click(register, R.id.tv_sendcode);
        waitFor(() -> server.code("13911110004") != null);
        type(register, R.id.et_code, server.code("13911110004"));
        click(register, R.id.tv_register);
        // The register screen finishes only after the server's reply arrives, so the test waits
        // rather than checking at once.
        waitFor(register::isFinishing);

        assertEquals(android.app.Activity.RESULT_OK, shadowOf(register).getResultCode());
        // Robolectric does not pass results between activities on its own. receiveResult delivers
        // the register screen's code and intent, and from them the login screen fills in the new
        // account and password.
        shadowOf(login).receiveResult(intent, shadowOf(register).getResultCode(), shadowOf(register).getResultIntent());
        assertEquals("13911110004", text(login, R.id.et_account));
        assertEquals("abc123", text(login, R.id.et_password));
        assertEquals("新同学", server.state.userByMobile("13911110004").nickname);
    }

    @Test
    public void forgottenPasswordThenLogInWithTheNewOne() {
        // The user is fetched before the try block so the finally block can put the seeded
        // password back even when an assertion fails midway.
        State.User user = server.state.userByMobile("13800000002");
        try {
            FogetPassActivity forget = open(FogetPassActivity.class);
            // Next stays disabled until a code has been sent, so the wait below doubles as a
            // signal that the server issued one.
            assertFalse(forget.findViewById(R.id.tv_next).isEnabled());
            type(forget, R.id.et_phone, "13800000002");
            click(forget, R.id.tv_sendcode);
            waitFor(() -> forget.findViewById(R.id.tv_next).isEnabled());
            type(forget, R.id.et_code, server.code("13800000002"));
            click(forget, R.id.tv_next);

            // next returns the intent the reset screen started with. Opening SetPasswordActivity
            // with it passes along the mobile and code it needs.
            SetPasswordActivity set = open(SetPasswordActivity.class, next(forget, SetPasswordActivity.class));
            type(set, R.id.et_password, "654321");
            type(set, R.id.et_password_agin, "654321");
            click(set, R.id.tv_sure);
            next(set, LoginActivity.class);
            // The new password is read from the server's user object, so a local check alone would
            // not pass.
            assertEquals("654321", user.password);

            LoginActivity login = open(LoginActivity.class);
            type(login, R.id.et_account, "13800000002");
            type(login, R.id.et_password, "654321");
            click(login, R.id.tv_login);
            next(login, MainActivity.class);
        } finally {
            user.password = "123456";
        }
    }

    @Test
    public void mainScreenReachesEveryScreenAndLogsOut() {
        signIn();
        MainActivity main = open(MainActivity.class);
        AutomaticViewPager banner = (AutomaticViewPager) main.findViewById(R.id.vp_home);
        // The banner's pages are added only after the home data loads, so the test waits for a
        // child before tapping the first picture.
        waitFor(() -> banner.getChildCount() > 0);
        banner.getChildAt(0).findViewById(R.id.iv_pic).performClick();
        Intent detail = next(main, HomeDetailActivity.class);
        assertEquals("新生开学季，借款30天免息。", detail.getStringExtra("content"));

        click(main, R.id.tv_tab_shop);
        assertEquals(View.VISIBLE, main.findViewById(R.id.ll_shop).getVisibility());
        TabLayout tabs = (TabLayout) main.findViewById(R.id.tab_layout);
        assertEquals(4, tabs.getTabCount());
        assertEquals("数码", tabs.getTabAt(0).getText().toString());
        AutomaticViewPager shopBanner = (AutomaticViewPager) main.findViewById(R.id.vp_shop);
        waitFor(() -> shopBanner.getChildCount() > 0);

        // Each pair is a main-screen view id and the activity its tap must start. click followed
        // by next checks each started intent in turn, so a tap that opens the wrong screen fails
        // at that entry.
        Object[][] entries = {{R.id.tv_borrow, BorrowerActivity.class}, {R.id.tv_search, SearchActivity.class},
            {R.id.tv_cart, ShopCarActivity.class}, {R.id.tv_serve, ServeActivity.class},
            {R.id.tv_secondhand, SecondhandActivity.class}, {R.id.tv_radio, RadioActivity.class},
            {R.id.tv_userinfo, UserInfoActivity.class}, {R.id.tv_address, MyAddressActivity.class},
            {R.id.tv_bank, BankActivity.class}, {R.id.tv_buy, BuyActivity.class},
            {R.id.tv_repayment, RepaymentActivity.class}, {R.id.tv_collect, CollectActivity.class},
            {R.id.tv_msg, MyMsgActivity.class}, {R.id.tv_help, HelpActivity.class}};
        for (Object[] entry : entries) {
            click(main, (Integer) entry[0]);
            next(main, (Class<?>) entry[1]);
        }

        click(main, R.id.tv_tab_mine);
        click(main, R.id.tv_logout);
        // dialog() returns the newest dialog shown. Its text must match R.string.sftc before the
        // confirm tap.
        Dialog logout = dialog();
        assertEquals(main.getString(R.string.sftc), ((android.widget.TextView) logout.findViewById(R.id.tv_content)).getText().toString());
        // Confirming clears is_login, opens the login screen and finishes the main screen.
        logout.findViewById(R.id.tv_sure).performClick();
        next(main, LoginActivity.class);
        assertFalse(prefs().getBoolean("is_login"));
        assertTrue(main.isFinishing());
    }

    @Test
    public void borrow() {
        // signIn returns the server user, whose id is later compared with the stored loan's owner.
        State.User member = signIn();
        MainActivity main = open(MainActivity.class);
        click(main, R.id.tv_borrow);
        BorrowerActivity borrower = open(BorrowerActivity.class, next(main, BorrowerActivity.class));
        type(borrower, R.id.et_name, "李明");
        type(borrower, R.id.et_identity, "11010120000101123X");
        type(borrower, R.id.et_mobile, "13800000001");
        type(borrower, R.id.et_school, "理工大学");
        type(borrower, R.id.et_address, "学府路1号");
        // tv_next moves on only when all five fields pass their checks, which HomeRulesTest walks
        // one by one.
        click(borrower, R.id.tv_next);

        StartBorrowerActivity start = open(StartBorrowerActivity.class, next(borrower, StartBorrowerActivity.class));
        click(start, R.id.et1);
        // On the amount list, row 1 is 1000. On the plan list, row 2 is the six-period plan, which
        // shows ¥186.67 per period.
        pick(1);
        click(start, R.id.et2);
        pick(2);
        assertEquals("¥186.67*6期", text(start, R.id.et2));
        // radio3 selects the option that the server records as loan type "3".
        click(start, R.id.radio3);
        click(start, R.id.tv_right);
        // Submitting finishes both borrow screens and starts SuccessActivity; the returned intent
        // is used to open it below.
        Intent result = next(start, SuccessActivity.class);
        assertTrue(borrower.isFinishing());
        assertTrue(start.isFinishing());

        // The loan at index 0 is the one just submitted. It holds amount 1000 from the first list,
        // 180 days for the six-period plan, type "3" from radio3, and the identity and address
        // typed on the form.
        State.Loan loan = server.state.loans.get(0);
        assertEquals(member.userId, loan.userId);
        assertEquals(1000, loan.amount, 0);
        assertEquals(180, loan.days);
        assertEquals("3", loan.type);
        assertEquals("11010120000101123X", loan.identity);
        assertEquals("学府路1号", loan.address);
        SuccessActivity success = open(SuccessActivity.class, result);
        assertEquals("提交成功", text(success, R.id.tv_state));
        // Only the presence of the success text is required, not its wording.
        assertNotNull(text(success, R.id.tv_content));
    }
}
