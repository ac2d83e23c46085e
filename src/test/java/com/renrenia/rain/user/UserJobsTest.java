/*
 * Drives the account screens against the stub server: bank cards, instalment purchases, loans and
 * their repayment, favourites, help, messages, profile edits, password and phone changes. Static
 * helpers seed server.state (loans, purchases, and items that go in at the front of their list)
 * and wrap the Robolectric shadows used to find rows, popups, started intents and toasts. Each
 * test signs in, seeds what it needs, and checks the screen text, the server records, and in
 * places SharedPreferences. Reads and writes of the server's lists hold server.state's lock.
 */
package com.renrenia.rain.user;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.renrenia.rain.R;
import com.renrenia.rain.RainTest;
import com.renrenia.rain.bean.BuyBean;
import com.renrenia.rain.home.LoginActivity;
import com.renrenia.rain.home.MainActivity;
import com.renrenia.rain.shop.GoodsDetailActivity;
import com.renrenia.rain.util.SharedPreferencesUtils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.function.Predicate;

import stubserver.State;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The account area, against the stub server. */
public class UserJobsTest extends RainTest {

    /**
     * Finding goes through server.state, so the lookup follows whatever locking the state applies.
     */
    static <T> T find(List<T> list, Predicate<T> p) {
        return server.state.find(list, p);
    }

    static <T> int count(List<T> list, Predicate<T> p) {
        // The lock on server.state keeps this count from reading a list while another thread is
        // changing it.
        synchronized (server.state) {
            return (int) list.stream().filter(p).count();
        }
    }

    static <T> T add(List<T> list, T item) {
        synchronized (server.state) {
            // The item goes in at index 0, so what was seeded last is first in its list.
            list.add(0, item);
        }
        return item;
    }

    static State.Loan loan(State.User u, double amount, int days, int daysAgo) {
        State.Loan l = new State.Loan();
        l.id = server.state.next();
        l.userId = u.userId;
        l.amount = amount;
        l.days = days;
        // A further 1000 is taken off beyond the whole days, so created falls a little earlier
        // than exactly daysAgo days before now.
        l.created = State.now() - daysAgo * State.DAY - 1000;
        return add(server.state.loans, l);
    }

    /** Product 101 (智能手机 64G) in 3 instalments of 700. */
    static State.Purchase purchase(State.User u, int daysAgo) {
        State.Purchase p = new State.Purchase();
        p.id = server.state.next();
        p.userId = u.userId;
        p.productId = "101";
        p.stage = 3;
        p.installment = 700;
        p.created = State.now() - daysAgo * State.DAY - 1000;
        return add(server.state.purchases, p);
    }

    /**
     * Builds the extra that the purchase detail screen takes, with the name and stage the purchase
     * helper implies.
     */
    static BuyBean buyBean(State.Purchase p) {
        BuyBean b = new BuyBean();
        b.id = p.id;
        b.name = "智能手机 64G";
        b.stage = "3";
        return b;
    }

    static ListView list(Activity a, int id) {
        return (ListView) a.findViewById(id);
    }

    static void waitRows(ListView lv, int n) {
        // The adapter can still be null while the first load is running, so that is checked before
        // the count.
        waitFor(() -> lv.getAdapter() != null && lv.getAdapter().getCount() == n);
    }

    /** The laid-out row at this child index (headers count). */
    static View row(ListView lv, int index) {
        // Items are laid out into the list first; without that, getChildAt would find no row
        // views.
        shadowOf(lv).populateItems();
        return lv.getChildAt(index);
    }

    static void clickIn(Dialog d, int id) {
        d.findViewById(id).performClick();
    }

    /** Taps the swipe menu's "删除" of a row. */
    static void swipeDelete(ListView lv, int index) {
        // Child 1 of the row is expected to be the swipe menu's delete view, and its text is
        // checked before the tap so that a different layout fails here.
        TextView delete = (TextView) ((ViewGroup) row(lv, index)).getChildAt(1);
        assertEquals("删除", delete.getText().toString());
        delete.performClick();
    }

    static void install(String pkg) {
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        // The package and its ApplicationInfo both carry the name, so package lookups see an
        // installed app.
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = pkg;
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
    }

    /** The next intent the screen started, of any kind. */
    static Intent started(Activity from) {
        // Waits because the intent may be started only after a background reply comes in.
        waitFor(() -> shadowOf(from).peekNextStartedActivity() != null);
        return shadowOf(from).getNextStartedActivity();
    }

    static void waitToast(String text) {
        waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    /** Opens the bank popup of the bind screen once the banks have come, and picks one. */
    static PopupWindow pickBank(Activity bind, int index) {
        click(bind, R.id.rl_xuanze);
        PopupWindow pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ListView banks = (ListView) pop.getContentView().findViewById(R.id.lv_sort);
        // The bank list loads after the popup opens, so the pick waits until all five banks are
        // there.
        waitRows(banks, 5);
        banks.performItemClick(null, index, index);
        return pop;
    }

    /** Bank cards. */
    @Test
    public void bankCardsListBindAndUnbind() {
        State.User u = signIn();
        ActivityController<BankActivity> banks = Robolectric.buildActivity(BankActivity.class).setup();
        BankActivity bank = banks.get();
        // The "no bank" view shows only once the empty card list has loaded.
        waitFor(() -> bank.findViewById(R.id.tv_no_bank).getVisibility() == View.VISIBLE);
        click(bank, R.id.iv_right);

        BindBankActivity bind = open(BindBankActivity.class, next(bank, BindBankActivity.class));
        PopupWindow pop = pickBank(bind, 1);
        assertEquals("中国建设银行", text(bind, R.id.tv_yh));
        assertFalse(pop.isShowing());
        // The card number is typed without spaces; the field shows it in groups of four, while the
        // server stores the digits alone.
        type(bind, R.id.et_kahao, "6222021234567890");
        assertEquals("6222 0212 3456 7890", text(bind, R.id.et_kahao));
        type(bind, R.id.et_phone, "13912345678");
        click(bind, R.id.iv_right);
        waitFor(bind::isFinishing);
        assertEquals("银行卡绑定成功", toast());
        State.Card card = find(server.state.cards, c -> u.userId.equals(c.userId));
        assertEquals("6222021234567890", card.cardNo);
        assertEquals("中国建设银行", card.bankName);

        // Pausing and resuming makes the card screen load its list again, which now holds the new
        // card.
        banks.pause().resume();
        ListView lv = list(bank, R.id.lv_bank);
        waitRows(lv, 1);
        View cardRow = row(lv, 0);
        // Only the last four digits are shown; the rest are masked in groups of four.
        assertEquals("**** **** **** 7890", text(cardRow, R.id.tv_code_num));
        cardRow.performClick();
        BankInfoActivity info = open(BankInfoActivity.class, next(bank, BankInfoActivity.class));
        assertEquals("中国建设银行", text(info, R.id.tv_title));
        assertEquals("**** **** **** 7890", text(info, R.id.tv_kahao));
        click(info, R.id.iv_right);
        // Unbinding needs the confirmation dialog's tv_jc button, and the card is then gone from
        // the server.
        clickIn(dialog(), R.id.tv_jc);
        waitFor(info::isFinishing);
        assertEquals("解除成功", toast());
        assertNull(find(server.state.cards, c -> u.userId.equals(c.userId)));
    }

    /** Instalment purchases, then one's detail. */
    @Test
    public void purchaseRecordsAndTheirDetail() {
        State.Purchase p = purchase(signIn(), 0);
        FragmentActivity buy = Robolectric.buildActivity(BuyActivity.class).setup().get();
        idle();
        Fragment stages = null;
        // The screen holds several fragments; the loop keeps the last NoStageFragment it finds,
        // and stages stays null if there is none.
        for (Fragment f : buy.getSupportFragmentManager().getFragments()) {
            stages = f instanceof NoStageFragment ? f : stages;
        }
        ListView lv = (ListView) stages.getView().findViewById(R.id.lv_buy);
        waitRows(lv, 1);
        View r = row(lv, 0);
        assertEquals("智能手机 64G", text(r, R.id.tv_buy_title));
        // The row shows the whole price, 700 × 3 = 2100.00, and the number of stages.
        assertEquals("2100.00元", text(r, R.id.tv_jk));
        assertEquals("3期", text(r, R.id.tv_yh));
        assertEquals("还款中", text(r, R.id.tv_hk_state));
        shadowOf(lv).performItemClick(0);
        Intent detail = next(buy, BuyInfoActivity.class);
        assertEquals(p.id, ((BuyBean) detail.getSerializableExtra("data")).id);

        BuyInfoActivity info = open(BuyInfoActivity.class, detail);
        waitFor(() -> "￥2100.00".equals(text(info, R.id.tv_jiage)));
        assertEquals("智能手机 64G", text(info, R.id.tv_buy_info));
        assertEquals("￥700.00×3期", text(info, R.id.tv_buy_fq));
        assertEquals("3期", text(info, R.id.tv_day_sy));
        // tv_right, the repay entry, is visible while the purchase is still being paid off.
        assertEquals(View.VISIBLE, info.findViewById(R.id.tv_right).getVisibility());
    }

    /** Loans, a loan's detail, repay with Alipay (answered unpaid). */
    @Test
    public void loansDetailAndRepay() {
        State.Loan l = loan(signIn(), 1000, 90, 0);
        Activity loans = Robolectric.buildActivity(RepaymentActivity.class).setup().get();
        ListView lv = list(loans, R.id.lv_repayment);
        waitRows(lv, 1);
        // A 1000 loan over 90 days is listed as 1060.00 to repay.
        assertEquals("1060.00元", text(row(lv, 0), R.id.tv_jk));
        assertEquals("还款中", text(row(lv, 0), R.id.tv_hk_state));
        shadowOf(lv).performItemClick(0);

        Activity info = open(RepayInfoActivity.class, next(loans, RepayInfoActivity.class));
        waitFor(() -> "￥ 1060.00".equals(text(info, R.id.tv_sy)));
        assertEquals("90天", text(info, R.id.tv_day_sy));
        click(info, R.id.tv_right);

        HKActivity hk = open(HKActivity.class, next(info, HKActivity.class));
        assertEquals("1060.00元", text(hk, R.id.tv_ze));
        assertEquals("90天", text(hk, R.id.tv_sy_qs));
        click(hk, R.id.rl_zfb);
        Dialog amount = dialog();
        ((TextView) amount.findViewById(R.id.et_dlmm)).setText("100");
        clickIn(amount, R.id.tv_sure);
        waitFor(hk::isFinishing);
        assertEquals("支付未完成", toast());
        State.Payment pay = find(server.state.payments, x -> l.id.equals(x.target));
        // A loan repayment is recorded as kind "1" against the loan's id, and stays unpaid because
        // the Alipay answer is unpaid.
        assertEquals("1", pay.kind);
        assertEquals(100, pay.amount, 0);
        assertFalse(pay.paid);
    }

    /** Repay an instalment of a purchase, by Alipay and by WeChat (both unpaid). */
    @Test
    public void repayAnInstalmentPurchase() {
        State.Purchase p = purchase(signIn(), 0);
        Intent toDetail = new Intent().putExtra("data", buyBean(p));
        BuyInfoActivity info = open(BuyInfoActivity.class, toDetail);
        waitFor(() -> "￥2100.00".equals(text(info, R.id.tv_jiage)));
        click(info, R.id.tv_right);
        Intent toHk = next(info, HKActivity.class);
        // Repaying a purchase sends flag "2" to the repay screen, which then shows the per-stage
        // amount row.
        assertEquals("2", toHk.getStringExtra("flag"));

        HKActivity hk = open(HKActivity.class, toHk);
        assertEquals(View.VISIBLE, hk.findViewById(R.id.rl_bqje).getVisibility());
        assertEquals("700.00元", text(hk, R.id.tv_bqje));
        assertEquals("3期", text(hk, R.id.tv_sy_qs));
        click(hk, R.id.rl_zfb);
        waitFor(hk::isFinishing);
        assertEquals("支付未完成", toast());

        HKActivity wx = open(HKActivity.class, toHk);
        click(wx, R.id.rl_wx);
        // The first WeChat tap is refused because the WeChat package is not installed; installing
        // it lets the second tap through.
        assertEquals("您还没有安装微信", toast());
        install("com.tencent.mm");
        click(wx, R.id.rl_wx);
        waitFor(wx::isFinishing);
        assertEquals("支付未完成", toast());
        // Both attempts, Alipay and WeChat, leave a kind "0" payment of one 700 instalment on the
        // server, and neither is paid.
        assertEquals(2, count(server.state.payments, x -> p.id.equals(x.target) && "0".equals(x.kind)
                && x.amount == 700 && !x.paid));
    }

    /** Favourites: list, open one, delete one by swipe. */
    @Test
    public void favouritesOpenAndDeleteBySwipe() {
        State.User u = signIn();
        State.Collect c = new State.Collect();
        c.id = server.state.next();
        c.userId = u.userId;
        c.productId = "104";
        add(server.state.collects, c);
        Activity collect = Robolectric.buildActivity(CollectActivity.class).setup().get();
        ListView lv = list(collect, R.id.lv_collect);
        waitRows(lv, 1);
        assertEquals("蓝牙耳机", text(row(lv, 0), R.id.tv_title));
        assertEquals("¥ 199.00", text(row(lv, 0), R.id.tv_money));
        shadowOf(lv).performItemClick(0);
        Intent detail = next(collect, GoodsDetailActivity.class);
        assertEquals("104", detail.getStringExtra("id"));
        // The detail screen is opened with the product id and flag 1.
        assertEquals(1, detail.getIntExtra("flag", 0));

        swipeDelete(lv, 0);
        // Deleting the only favourite makes the empty view show.
        waitFor(() -> collect.findViewById(R.id.tv_no_list).getVisibility() == View.VISIBLE);
        assertEquals("删除成功", toast());
        assertEquals(0, count(server.state.collects, x -> u.userId.equals(x.userId)));
    }

    /** Help: the FAQ, then the QQ and phone entries with the server's numbers. */
    @Test
    public void helpListQqAndPhone() {
        signIn();
        // put returns the earlier values, which the finally block puts back so that later tests
        // see the seed unchanged.
        Object qq = server.state.seed.help.put("qq", "20240001");
        Object phone = server.state.seed.help.put("phone", "010-55509999");
        try {
            Activity help = Robolectric.buildActivity(HelpActivity.class).setup().get();
            ListView lv = list(help, R.id.lv_help);
            waitRows(lv, 5);
            // Row 1 is used because the list's header view is child 0.
            assertEquals("借款需要什么条件？", text(row(lv, 1), R.id.tv_question));
            View head = shadowOf(lv).getHeaderViews().get(0);
            head.findViewById(R.id.tv_01).performClick();
            // The QQ entry is refused until a QQ package is installed, then opens a chat URI built
            // from the server's QQ number.
            assertEquals("您尚未安装QQ", toast());
            install("com.tencent.mobileqq");
            head.findViewById(R.id.tv_01).performClick();
            assertEquals("mqqwpa://im/chat?chat_type=wpa&uin=20240001&version=1",
                    shadowOf(help).getNextStartedActivity().getData().toString());
            head.findViewById(R.id.tv_02).performClick();
            // The phone entry asks for confirmation first, with the server's number in the dialog
            // text.
            assertEquals("拨打010-55509999?", ((TextView) dialog().findViewById(R.id.tv_content)).getText().toString());
        } finally {
            server.state.seed.help.put("qq", qq);
            server.state.seed.help.put("phone", phone);
        }
    }

    /** Messages: opened from the main screen (flag 1) they are marked read; delete one. */
    @Test
    public void messagesListDeleteAndMarkRead() {
        State.User u = signIn();
        for (String title : new String[]{"欢迎", "还款提醒"}) {
            State.Msg m = new State.Msg();
            m.id = server.state.next();
            m.userId = u.userId;
            m.msgTitle = title;
            m.msgContent = title + "内容";
            // createDate is now's value as text, and isList "1" marks a message as unread.
            m.createDate = String.valueOf(State.now());
            m.isList = "1";
            add(server.state.msgs, m);
        }
        Activity msgs = open(MyMsgActivity.class, new Intent().putExtra("flag", 1));
        ListView lv = list(msgs, R.id.lv_msg);
        waitRows(lv, 2);
        // Row 0 holds the message seeded last.
        assertEquals("还款提醒", text(row(lv, 0), R.id.tv_title));
        assertEquals("还款提醒内容", text(row(lv, 0), R.id.tv_content));
        assertEquals(View.VISIBLE, row(lv, 0).findViewById(R.id.iv_unread).getVisibility());
        // Opening with flag 1 makes the screen mark both messages read on the server, which sets
        // isList to "0".
        waitFor(() -> count(server.state.msgs, m -> u.userId.equals(m.userId) && "0".equals(m.isList)) == 2);

        swipeDelete(lv, 0);
        waitRows(lv, 1);
        assertEquals("删除消息成功", toast());
        // After the swipe delete only the first-seeded message is left for this user.
        assertEquals("欢迎", find(server.state.msgs, m -> u.userId.equals(m.userId)).msgTitle);
    }

    /** Profile: a field through NameActivity, the sex, and a new avatar. */
    @Test
    public void profileFieldSexAndAvatar() {
        State.User u = signIn();
        UserInfoActivity me = Robolectric.buildActivity(UserInfoActivity.class).setup().get();
        assertEquals("男", text(me, R.id.tv_sex));
        click(me, R.id.rl_school);
        Intent toName = next(me, NameActivity.class);
        NameActivity name = open(NameActivity.class, toName);
        assertEquals("理工大学", text(name, R.id.et_name));
        type(name, R.id.et_name, "师范大学");
        click(name, R.id.iv_right);
        waitFor(name::isFinishing);
        assertEquals("师范大学", u.school);
        // The name screen's result is passed back by hand, and the profile then shows the saved
        // school.
        shadowOf(me).receiveResult(toName, Activity.RESULT_OK, shadowOf(name).getResultIntent());
        assertEquals("师范大学", text(me, R.id.tv_school));

        click(me, R.id.rl_sex);
        Intent toSex = next(me, ModifySexActivity.class);
        ModifySexActivity sex = open(ModifySexActivity.class, toSex);
        assertEquals(View.VISIBLE, sex.findViewById(R.id.iv_man).getVisibility());
        click(sex, R.id.rl_woman);
        waitFor(sex::isFinishing);
        // Choosing female stores "2" both on the server and in the local preferences.
        assertEquals("2", u.gender);
        assertEquals("2", SharedPreferencesUtils.getInstance().getString("gender"));
        shadowOf(me).receiveResult(toSex, Activity.RESULT_OK, shadowOf(sex).getResultIntent());
        assertEquals("女", text(me, R.id.tv_sex));

        click(me, R.id.rl_haed);
        clickIn(dialog(), R.id.tv_register_xc);
        // Picking from the album starts an ACTION_PICK intent; its result then leads to a crop
        // intent, and the crop's bitmap is uploaded.
        Intent pick = started(me);
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        shadowOf(me).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/1")));
        Intent crop = started(me);
        assertEquals("com.android.camera.action.CROP", crop.getAction());
        Bitmap picked = Bitmap.createBitmap(150, 150, Bitmap.Config.ARGB_8888);
        shadowOf(me).receiveResult(crop, Activity.RESULT_OK, new Intent().putExtra("data", picked));
        waitToast("上传头像成功");
        // After the upload the preferences hold a local file URI, while the server's headPic
        // points at an uploaded path.
        assertTrue(SharedPreferencesUtils.getInstance().getString("url").startsWith("file://"));
        assertTrue(u.headPic.contains("/upload/"));
    }

    /** Change the password, then log in with the new one. */
    @Test
    public void changePasswordThenLogInAgain() {
        State.User u = signIn();
        Activity pass = Robolectric.buildActivity(ModfiyPassActivity.class).setup().get();
        type(pass, R.id.et_old_password, "123456");
        type(pass, R.id.et_new_password, "654321");
        type(pass, R.id.et_sure_password, "654321");
        click(pass, R.id.iv_right);
        Intent toLogin = next(pass, LoginActivity.class);
        assertEquals("修改成功,请重新登录", toast());
        assertEquals("654321", u.password);
        // A password change logs the user out locally and sends them to the login screen.
        assertFalse(SharedPreferencesUtils.getInstance().getBoolean("is_login"));

        Activity login = open(LoginActivity.class, toLogin);
        type(login, R.id.et_account, u.mobile);
        type(login, R.id.et_password, "654321");
        click(login, R.id.tv_login);
        // The new password works at login, which goes on to the main screen.
        next(login, MainActivity.class);
    }

    /** Change the phone number through the profile's password dialog. */
    @Test
    public void changePhoneThroughThePasswordDialog() {
        State.User u = signIn();
        // The new number is 137 followed by the user id padded to eight digits, so "42" gives
        // 13700000042; parseInt throws if the id is not a number.
        String mobile = String.format("137%08d", Integer.parseInt(u.userId));
        UserInfoActivity me = Robolectric.buildActivity(UserInfoActivity.class).setup().get();
        click(me, R.id.rl_number);
        Dialog pwd = dialog();
        ((TextView) pwd.findViewById(R.id.et_dlmm)).setText("123456");
        // The phone screen opens only after the login password is given in the profile's dialog.
        clickIn(pwd, R.id.tv_sure);
        Intent toNum = next(me, ModifyNumActivity.class);

        ModifyNumActivity num = open(ModifyNumActivity.class, toNum);
        type(num, R.id.et_phone, mobile);
        click(num, R.id.tv_sendcode);
        waitToast("正在发送短信...");
        // The code the server holds for this number is typed back in, as if read from the text
        // message.
        type(num, R.id.et_code, server.code(mobile));
        click(num, R.id.iv_right);
        waitFor(num::isFinishing);
        assertEquals(mobile, u.mobile);
        assertEquals(mobile, SharedPreferencesUtils.getInstance().getString("mobile"));
        shadowOf(me).receiveResult(toNum, Activity.RESULT_OK, shadowOf(num).getResultIntent());
        assertEquals(mobile, text(me, R.id.tv_number));
    }
}
