/*
 * Robolectric tests that drive the account screens against the server records in server.state,
 * checking which input each screen refuses and with what message. They also check that refused or
 * cancelled edits leave the user, card, loan and purchase records unchanged. Each test signs users
 * in and seeds loans, purchases, orders, cards, collects or messages, partly through helpers from
 * UserJobsTest. It then opens an activity, types and clicks, and reads back toasts, view text and
 * server state. Payment answers come from PayTask, which one test switches to paid and resets in a
 * finally block.
 */
package com.renrenia.rain.user;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
import com.renrenia.rain.R;
import com.renrenia.rain.RainTest;
import com.renrenia.rain.bean.BuyBean;
import com.renrenia.rain.bean.CollectBean;
import com.renrenia.rain.bean.HkBean;
import com.renrenia.rain.bean.ImageList;
import com.renrenia.rain.bean.ProductBean;
import com.renrenia.rain.util.SharedPreferencesUtils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import cn.bingoogolapple.refreshlayout.BGARefreshLayout;
import stubserver.State;

import static com.renrenia.rain.user.UserJobsTest.buyBean;
import static com.renrenia.rain.user.UserJobsTest.loan;
import static com.renrenia.rain.user.UserJobsTest.pickBank;
import static com.renrenia.rain.user.UserJobsTest.purchase;
import static com.renrenia.rain.user.UserJobsTest.row;
import static com.renrenia.rain.user.UserJobsTest.swipeDelete;
import static com.renrenia.rain.user.UserJobsTest.waitRows;
import static com.renrenia.rain.user.UserJobsTest.waitToast;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The rules of the account screens: checks on bad input, overdue tips, repayment effects. */
public class UserRulesTest extends RainTest {

    /**
     * Opens NameActivity with "tage" choosing the edited field (these tests use "1" name, "2"
     * identity code, "3" school, "5" nickname) and a second extra under key carrying the current
     * value.
     */
    private static Activity nameScreen(String tage, String key, String value) {
        return open(NameActivity.class, new Intent().putExtra("tage", tage).putExtra(key, value));
    }

    /**
     * Two users are signed in: the later one, u, owns the edited profile, and other supplies a
     * nickname that is already taken. Each refusal must leave u's server record unchanged.
     */
    @Test
    public void profileFieldsAreCheckedBeforeSaving() {
        State.User other = signIn();
        State.User u = signIn();
        Activity name = nameScreen("1", "name", u.name);
        type(name, R.id.et_name, "");
        assertEquals("姓名不能为空", refusalOf(name, R.id.iv_right));

        // An identity code of 16 characters is refused. The 18-character one ending in X is saved,
        // finishes the screen, updates u.identity on the server and is handed back in the result
        // intent under "code".
        Activity id = nameScreen("2", "code", "");
        type(id, R.id.et_name, "1101011990010112");
        assertEquals("您输入的身份证号有误", refusalOf(id, R.id.iv_right));
        type(id, R.id.et_name, "11010119900101123X");
        click(id, R.id.iv_right);
        waitFor(id::isFinishing);
        assertEquals("11010119900101123X", u.identity);
        assertEquals("11010119900101123X", shadowOf(id).getResultIntent().getStringExtra("code"));

        Activity school = nameScreen("3", "school", u.school);
        // The school name typed here has 25 characters, over the twenty the refusal text names, so
        // it is refused and the stored school stays "理工大学".
        type(school, R.id.et_name, "一所名字长得超过二十个字的学校一所名字长得超过二十");
        assertEquals("您输入的学校名不正确", refusalOf(school, R.id.iv_right));
        assertEquals("理工大学", u.school);

        // Saving the nickname unchanged finishes the screen with RESULT_CANCELED instead of
        // reporting an edit.
        Activity same = nameScreen("5", "nickname", u.nickname);
        click(same, R.id.iv_right);
        assertTrue(same.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(same).getResultCode());

        // The other user's nickname is answered with the duplicate-nickname toast, and u keeps the
        // default nickname "用户" plus its id.
        Activity taken = nameScreen("5", "nickname", u.nickname);
        type(taken, R.id.et_name, other.nickname);
        click(taken, R.id.iv_right);
        waitToast("昵称重复");
        assertEquals("用户" + u.userId, u.nickname);
    }

    /**
     * The refusals are checked in the order the screen tests its fields: bank chosen, card number
     * present, card number valid, phone present, phone format.
     */
    @Test
    public void bankCardBindingChecksBankCardAndPhone() {
        State.User u = signIn();
        Activity bind = Robolectric.buildActivity(BindBankActivity.class).setup().get();
        assertEquals("您尚未选择银行!", refusalOf(bind, R.id.iv_right));
        pickBank(bind, 0);
        assertEquals("银行卡号不能为空!", refusalOf(bind, R.id.iv_right));
        // The number is regrouped in fours as it is typed, so "622202123456" reads "6222 0212
        // 3456". At 12 digits it is still refused, while the 19-digit number on the next step
        // passes and the check moves on to the phone.
        type(bind, R.id.et_kahao, "622202123456");
        assertEquals("6222 0212 3456", text(bind, R.id.et_kahao));
        assertEquals("请输入正确的银行卡号!", refusalOf(bind, R.id.iv_right));
        type(bind, R.id.et_kahao, "6222021234567890123");
        assertEquals("手机号不能为空!", refusalOf(bind, R.id.iv_right));
        // "12345678901" has eleven digits yet is refused for its format.
        type(bind, R.id.et_phone, "12345678901");
        assertEquals("手机号码格式不正确！", refusalOf(bind, R.id.iv_right));

        // A card with the same number is seeded under user id "0", so binding it must end in the
        // already-bound toast and add no card for u.
        State.Card card = new State.Card();
        card.id = server.state.next();
        card.userId = "0";
        card.cardNo = "6222021234567890123";
        UserJobsTest.add(server.state.cards, card);
        type(bind, R.id.et_phone, "13912345678");
        click(bind, R.id.iv_right);
        waitToast("已绑定该银行卡");
        assertNull(UserJobsTest.find(server.state.cards, c -> u.userId.equals(c.userId)));

        // Handing the seeded card to u makes it the only row of the bank list, masked so just the
        // last three digits, "123" of "...890123", show.
        card.userId = u.userId;
        card.bankName = "招商银行";
        Activity banks = Robolectric.buildActivity(BankActivity.class).setup().get();
        ListView lv = (ListView) banks.findViewById(R.id.lv_bank);
        waitRows(lv, 1);
        assertEquals("**** **** **** **** 123", text(row(lv, 0), R.id.tv_code_num));
    }

    /**
     * In old-password mode the wrong old password is refused first, then a 5-character new
     * password against the 6-10 rule, then a mismatched confirmation. None of these changes the
     * stored "123456".
     */
    @Test
    public void passwordChangeChecksOldNewAndCode() {
        State.User u = signIn();
        Activity pass = Robolectric.buildActivity(ModfiyPassActivity.class).setup().get();
        type(pass, R.id.et_old_password, "111111");
        assertEquals("您输入的原始密码有误", refusalOf(pass, R.id.iv_right));
        type(pass, R.id.et_old_password, "123456");
        type(pass, R.id.et_new_password, "12345");
        assertEquals("新密码不符合规范,请输入6-10位新密码", refusalOf(pass, R.id.iv_right));
        type(pass, R.id.et_new_password, "654321");
        type(pass, R.id.et_sure_password, "654320");
        assertEquals("两次密码不一致,请核对后再输入", refusalOf(pass, R.id.iv_right));
        assertEquals("123456", u.password);

        // With the "platform" preference set to "1" the screen hides the old-password row and asks
        // for an SMS code. The code typed is the one the server issued for u's mobile after the
        // send button was pressed.
        SharedPreferencesUtils.getInstance().putString("platform", "1");
        Activity set = Robolectric.buildActivity(ModfiyPassActivity.class).setup().get();
        assertEquals(View.GONE, set.findViewById(R.id.ll_old).getVisibility());
        assertEquals(View.VISIBLE, set.findViewById(R.id.ll_code).getVisibility());
        type(set, R.id.et_new_password, "abcdef");
        type(set, R.id.et_sure_password, "abcdef");
        assertEquals("请输入验证码", refusalOf(set, R.id.iv_right));
        click(set, R.id.tv_sendcode);
        waitToast("正在发送短信...");
        type(set, R.id.et_code, server.code(u.mobile));
        click(set, R.id.iv_right);
        waitToast("设置成功,请重新登录");
        assertEquals("abcdef", u.password);
    }

    /**
     * A wrong password in the dialog is refused and starts no further screen, so ModifyNumActivity
     * is opened directly for the remaining checks.
     */
    @Test
    public void phoneChangeChecksPasswordNumberAndCode() {
        State.User other = signIn();
        State.User u = signIn();
        Activity me = Robolectric.buildActivity(UserInfoActivity.class).setup().get();
        click(me, R.id.rl_number);
        Dialog pwd = dialog();
        ((TextView) pwd.findViewById(R.id.et_dlmm)).setText("000000");
        assertEquals("您输入的密码有误", refusalOf(pwd.findViewById(R.id.tv_sure)));
        assertNull(shadowOf(me).peekNextStartedActivity());

        Activity num = Robolectric.buildActivity(ModifyNumActivity.class).setup().get();
        // The send-code button checks the number first: an empty one, then the ten digits
        // "1381234567", are refused.
        assertEquals("手机号不能为空!", refusalOf(num, R.id.tv_sendcode));
        type(num, R.id.et_phone, "1381234567");
        assertEquals("手机号码格式不正确!", refusalOf(num, R.id.tv_sendcode));
        // A valid number is built from "137" and the user id padded to eight digits, e.g. id "42"
        // gives "13700000042". The save button then asks for the code.
        type(num, R.id.et_phone, String.format("137%08d", Integer.parseInt(u.userId)));
        assertEquals("验证码不能为空!", refusalOf(num, R.id.iv_right));
        type(num, R.id.et_code, "000000");
        click(num, R.id.iv_right);
        waitToast("验证码不正确");
        // With the wrong code still typed, the other user's number is answered as already
        // registered. Afterwards u's mobile is still "139" plus its padded id.
        type(num, R.id.et_phone, other.mobile);
        click(num, R.id.iv_right);
        waitToast("手机号已注册");
        assertEquals(String.format("139%08d", Integer.parseInt(u.userId)), u.mobile);
    }

    /**
     * The intent carries what HKActivity reads for a 500.00 loan with 30 days left and no
     * interest. The amount dialog is opened twice, once left empty and once with "0", and both are
     * refused.
     */
    @Test
    public void repaymentAmountIsChecked() {
        State.Loan l = loan(signIn(), 500, 30, 0);
        Intent toHk = new Intent().putExtra("id", l.id).putExtra("flag", "1").putExtra("money", "500.00")
                .putExtra("residueMoney", "500.00").putExtra("residueDays", "30").putExtra("interest", "0.00");
        Activity hk = open(HKActivity.class, toHk);
        click(hk, R.id.rl_zfb);
        Dialog amount = dialog();
        assertEquals("您尚未填写还款金额", refusalOf(amount.findViewById(R.id.tv_sure)));
        click(hk, R.id.rl_zfb);
        amount = dialog();
        ((TextView) amount.findViewById(R.id.et_dlmm)).setText("0");
        assertEquals("请填写正确的还款金额", refusalOf(amount.findViewById(R.id.tv_sure)));
    }

    /**
     * loan(u, 1000, 90, 100) and purchase(u, 40) yield overdue records whose tips state total
     * interest of 153.00 and 205.00. purchase(u, 27) yields a record that shows the due-soon tip
     * buy_tishi1 instead.
     */
    @Test
    public void overdueAndDueSoonTips() {
        State.User u = signIn();
        State.Loan l = loan(u, 1000, 90, 100);
        Activity loanInfo = open(RepayInfoActivity.class, new Intent().putExtra("id", l.id));
        waitFor(() -> "逾期10天".equals(text(loanInfo, R.id.tv_day_sy)));
        assertEquals("您已逾期，剩余还款将加5.00%利息,逾期每天10元,总共应还利息153.00元", text(loanInfo, R.id.tv_tishi));
        click(loanInfo, R.id.tv_right);
        // The repayment screen is opened with the intent the detail screen started, so it carries
        // the same loan and shows the same overdue label.
        Activity hk = open(HKActivity.class, next(loanInfo, HKActivity.class));
        assertEquals("逾期10天", text(hk, R.id.tv_sy_qs));

        Activity late = open(BuyInfoActivity.class, new Intent().putExtra("data", buyBean(purchase(u, 40))));
        waitFor(() -> late.findViewById(R.id.ll_ts).getVisibility() == View.VISIBLE);
        assertEquals("您已逾期，剩余还款将加5.00%利息,逾期每天10元,总共应还利息205.00元", text(late, R.id.tv_buy_tishi));

        Activity soon = open(BuyInfoActivity.class, new Intent().putExtra("data", buyBean(purchase(u, 27))));
        waitFor(() -> soon.findViewById(R.id.ll_ts).getVisibility() == View.VISIBLE);
        assertEquals(soon.getString(R.string.buy_tishi1), text(soon, R.id.tv_buy_tishi));
    }

    /**
     * The purchase starts at ￥2100.00 left with the due-soon tip. One paid instalment of ￥700.00
     * brings it to ￥1400.00 with 2 periods left and hides the tip.
     */
    @Test
    public void aPaidInstalmentLowersWhatIsLeftAndEndsTheDueSoonTip() {
        State.Purchase p = purchase(signIn(), 27);
        ActivityController<BuyInfoActivity> detail = Robolectric.buildActivity(BuyInfoActivity.class,
                new Intent().putExtra("data", buyBean(p))).setup();
        BuyInfoActivity info = detail.get();
        waitFor(() -> "￥2100.00".equals(text(info, R.id.tv_sy)));
        assertEquals(View.VISIBLE, info.findViewById(R.id.ll_ts).getVisibility());
        click(info, R.id.tv_right);
        Activity hk = open(HKActivity.class, next(info, HKActivity.class));
        // Paid answers are switched on only around this payment and off again in finally, so a
        // failing assertion cannot leave later tests getting paid answers.
        PayTask.setPaid(true);
        try {
            click(hk, R.id.rl_zfb);
            waitFor(hk::isFinishing);
            assertEquals("支付成功", toast());
        } finally {
            PayTask.setPaid(false);
        }
        // The payment recorded against the purchase, matched by target, is settled on the server
        // by its sn, and the settlement must report true.
        State.Payment pay = UserJobsTest.find(server.state.payments, x -> p.id.equals(x.target));
        assertTrue(server.state.pay(pay.sn));

        // Pausing and resuming the detail screen is what the changed amounts below wait on, since
        // the same activity instance is read again.
        detail.pause().resume();
        waitFor(() -> "￥1400.00".equals(text(info, R.id.tv_sy)));
        assertEquals("2期", text(info, R.id.tv_day_sy));
        assertEquals(View.GONE, info.findViewById(R.id.ll_ts).getVisibility());
        ListView lv = (ListView) info.findViewById(R.id.lv_hk_info);
        // Two instalment rows remain and the second holds ￥700.00.
        waitRows(lv, 2);
        assertEquals("￥700.00", text(row(lv, 1), R.id.tv_amount));
    }

    /** An order of the member with one item a picture ("" for an item without one). */
    private static void order(State.User u, String... pics) {
        // Each order gets status "3" and sn "SN" plus its id. One item is added per picture
        // argument, so order(u, "", pic) gives a first item without a picture and a second with
        // one.
        State.Order o = new State.Order();
        o.id = server.state.next();
        o.sn = "SN" + o.id;
        o.memberId = u.userId;
        o.order_status = "3";
        for (String pic : pics) {
            State.Item i = new State.Item();
            i.name = "蓝牙耳机";
            i.price = "199.00";
            i.product_quantity = "1";
            i.image = pic;
            o.orderItems.add(i);
        }
        UserJobsTest.add(server.state.orders, o);
    }

    /** The order list page of the purchase records, shown. */
    private static StageFragment orders() {
        // Moves the pager to page 1 and scans all attached fragments, keeping the last
        // StageFragment found. The result is null if none is attached.
        BuyActivity buy = open(BuyActivity.class);
        ((ViewPager) buy.findViewById(R.id.view_pager)).setCurrentItem(1);
        StageFragment page = null;
        for (Fragment f : buy.getSupportFragmentManager().getFragments()) {
            page = f instanceof StageFragment ? (StageFragment) f : page;
        }
        return page;
    }

    @Test
    public void aFailedLoadMoreLoadsThatPageNextTime() {
        State.User u = signIn();
        // Twelve orders fill one page of ten rows and leave two for the next page.
        for (int i = 0; i < 12; i++) {
            order(u, server.state.pic("earphone"));
        }
        StageFragment page = orders();
        ListView lv = (ListView) page.getView().findViewById(R.id.lv_buy);
        waitRows(lv, 10);
        BGARefreshLayout layout = (BGARefreshLayout) page.getView().findViewById(R.id.pull_refresh_view);
        // Removing u from the server's users makes the next load-more request fail. Its toast is
        // awaited after the earlier toasts are cleared, so it cannot be an old one.
        synchronized (server.state) {
            server.state.users.remove(u);
        }
        ShadowToast.reset();
        layout.beginLoadingMore();
        toast();
        synchronized (server.state) {
            server.state.users.add(u);
        }
        // With u restored, the retry must ask again for the page that failed, bringing the list to
        // all twelve rows rather than skipping orders 11 and 12.
        layout.beginLoadingMore();
        waitRows(lv, 12);
    }

    @Test
    public void recycledRowsShowOnlyTheirOwnRecord() {
        signIn();
        Activity host = open(RepaymentActivity.class);
        FrameLayout parent = new FrameLayout(host);
        HkBean loan = new HkBean();
        loan.money = "100.00";
        loan.repay = "50";
        loan.state = "1";
        loan.jkTime = String.valueOf(State.now());
        List<HkBean> loans = new ArrayList<>();
        loans.add(loan);
        RepaymentAdapter loanRows = new RepaymentAdapter(host, loans);
        // The first binding uses repay "50" and a current time. Rebinding with empty strings must
        // leave both the time and the repay text empty.
        View v = loanRows.getView(0, null, parent);
        loan.repay = "";
        loan.jkTime = "";
        loanRows.getView(0, v, parent);
        assertEquals("", text(v, R.id.tv_jk_time));
        assertEquals("", text(v, R.id.tv_yh));

        BuyBean buy = new BuyBean();
        buy.state = "1";
        buy.createDate = String.valueOf(State.now());
        List<BuyBean> buys = new ArrayList<>();
        buys.add(buy);
        BuyAdapter buyRows = new BuyAdapter(host, buys);
        v = buyRows.getView(0, null, parent);
        buy.createDate = "";
        buyRows.getView(0, v, parent);
        assertEquals("", text(v, R.id.tv_buy_time));

        String earphone = server.state.pic("earphone");
        CollectBean collect = new CollectBean();
        collect.product = new ProductBean();
        collect.product.imageList = new ArrayList<>();
        collect.product.imageList.add(new ImageList());
        collect.product.imageList.get(0).image = server.state.pic("earphone");
        List<CollectBean> collects = new ArrayList<>();
        collects.add(collect);
        CollectAdapter collectRows = new CollectAdapter(host, collects);
        v = collectRows.getView(0, null, parent);
        // With the image list emptied, the recycled collect row must no longer show the earphone
        // picture.
        collect.product.imageList.clear();
        collectRows.getView(0, v, parent);
        assertNotEquals(earphone, picture(v, R.id.iv_pic));

        State.User u = signIn();
        // An order whose first item has no picture comes before a pictured one, and inside the
        // nested item list only child 1 may show the earphone.
        order(u, "", server.state.pic("earphone"));
        ListView lv = (ListView) orders().getView().findViewById(R.id.lv_buy);
        waitRows(lv, 1);
        ListView items = (ListView) row(lv, 0).findViewById(R.id.listview);
        assertEquals(earphone, picture(items.getChildAt(1), R.id.iv_pic));
        assertNotEquals(earphone, picture(items.getChildAt(0), R.id.iv_pic));
    }

    @Test
    public void swipeDeletesBeforeTheRepliesRemoveTheirOwnRows() {
        State.User u = signIn();
        for (String id : new String[]{"101", "102", "104"}) {
            State.Collect c = new State.Collect();
            c.id = server.state.next();
            c.userId = u.userId;
            c.productId = id;
            UserJobsTest.add(server.state.collects, c);
            State.Msg m = new State.Msg();
            m.id = server.state.next();
            m.userId = u.userId;
            m.msgTitle = "消息" + id;
            m.msgContent = "内容";
            m.createDate = String.valueOf(State.now());
            m.isList = "0";
            UserJobsTest.add(server.state.msgs, m);
        }
        Activity collect = Robolectric.buildActivity(CollectActivity.class).setup().get();
        Activity msgs = Robolectric.buildActivity(MyMsgActivity.class).setup().get();
        for (ListView lv : new ListView[]{collect.findViewById(R.id.lv_collect), msgs.findViewById(R.id.lv_msg)}) {
            waitRows(lv, 3);
            String kept = text(row(lv, 2), R.id.tv_title);
            // Both swipes use indexes of the full three-row list, and the row first seen at index
            // 2 must be the only one left at the end.
            swipeDelete(lv, 0);
            swipeDelete(lv, 1);
            waitRows(lv, 1);
            assertEquals(kept, text(row(lv, 0), R.id.tv_title));
        }
    }

    @Test
    public void destroyedScreensLetGoOfThemselvesAndTheirCountdowns() {
        State.User u = signIn();
        ActivityController<BuyActivity> buy = Robolectric.buildActivity(BuyActivity.class).setup();
        buy.pause().stop().destroy();
        assertNull(BuyActivity.instance);

        ActivityController<ModifyNumActivity> num = Robolectric.buildActivity(ModifyNumActivity.class).setup();
        // A valid number is typed first so the send-code button can start the countdown.
        type(num.get(), R.id.et_phone, String.format("137%08d", Integer.parseInt(u.userId)));
        countdownStopsAtDestroy(num);
        // The "1" platform preference puts ModfiyPassActivity in code mode, where its send-code
        // countdown is shown.
        SharedPreferencesUtils.getInstance().putString("platform", "1");
        countdownStopsAtDestroy(Robolectric.buildActivity(ModfiyPassActivity.class).setup());
    }
}
