/*
 * Checks the shop screens' validation and arithmetic against the stub server: address form
 * refusals, the area and street wheels, cart and order totals, and how the pay screen reacts to
 * the payment clients' answers. Each test signs in or seeds server state through the helpers
 * statically imported from ShopJobsTest, drives a screen, and then compares both the screen text
 * and server.state. The static paid flags on PayTask and WXAPIFactory are shared across tests, so
 * the @After method puts both back to unpaid.
 */
package com.renrenia.rain.shop;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ListView;

import com.alipay.sdk.app.PayTask;
import com.renrenia.rain.R;
import com.renrenia.rain.RainTest;
import com.renrenia.rain.bean.NoStageBean;
import com.renrenia.rain.bean.SeriesList;
import com.renrenia.rain.bean.ShopBean;
import com.renrenia.rain.bean.ShopCarbean;
import com.renrenia.rain.spinnerwheel.AbstractWheel;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import stubserver.State;

import static com.renrenia.rain.shop.ShopJobsTest.address;
import static com.renrenia.rain.shop.ShopJobsTest.cart;
import static com.renrenia.rain.shop.ShopJobsTest.copy;
import static com.renrenia.rain.shop.ShopJobsTest.order;
import static com.renrenia.rain.shop.ShopJobsTest.pickArea;
import static com.renrenia.rain.shop.ShopJobsTest.pickStreet;
import static com.renrenia.rain.shop.ShopJobsTest.row;
import static com.renrenia.rain.shop.ShopJobsTest.spin;
import static com.renrenia.rain.shop.ShopJobsTest.total;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The rules under the shop jobs: address checks, the area picker, totals, payment answers. */
public class ShopRulesTest extends RainTest {

    /**
     * Both clients answer unpaid by default, and a test that sets either flag to true would
     * otherwise leak a paid answer into the next test.
     */
    @After
    public void unpaid() {
        PayTask.setPaid(false);
        WXAPIFactory.setPaid(false);
    }

    @Test
    public void addressChecks_stopAtTheFirstBadFieldAndSaveNothing() {
        // The user is needed later to count this member's addresses on the server, which shows
        // that no refused save reached it.
        State.User u = signIn();
        NewAddressActivity add = open(NewAddressActivity.class, new Intent().putExtra("flag", 0));
        // The street picker refuses while no area is chosen, so the street check comes before any
        // field check.
        assertEquals("请选择所在地区后再选择街道!", refusalOf(add, R.id.tv_street));
        assertEquals("请填写收货人姓名", refusalOf(add, R.id.tv_save));
        type(add, R.id.et_name, "王五");
        assertEquals("请填写收货人电话号码", refusalOf(add, R.id.tv_save));
        // The number is 11 digits long but is still refused, so a length check alone does not pass
        // it; the 10-digit number below is refused as well, and only the one starting 158 gets
        // through.
        type(add, R.id.et_phone, "12345678901");
        assertEquals("电话号码格式不正确!", refusalOf(add, R.id.tv_save));
        type(add, R.id.et_phone, "1581234567");
        assertEquals("电话号码格式不正确!", refusalOf(add, R.id.tv_save));
        type(add, R.id.et_phone, "15812345678");
        assertEquals("请选择所在地区", refusalOf(add, R.id.tv_save));
        // The arguments are picker indices, not ids, and picking an area starts the street load
        // that the next line waits for.
        pickArea(add, 3, 0, 1);
        waitFor(() -> text(add, R.id.tv_street).equals("街道：建设路街道"));
        assertEquals("请填写详细地址", refusalOf(add, R.id.tv_save));

        // after a new area the old street is no longer offered
        State.Address a = address(u, "110101", "北京市东城区");
        // The activity gets a copy, so an edit that is refused must leave the seeded `a`
        // untouched, as the last assertion checks.
        NewAddressActivity edit = open(NewAddressActivity.class, new Intent().putExtra("flag", 1).putExtra("bean", copy(a)));
        // Changing the area of an address that had a street blanks the street label, and saving
        // then asks for a street again.
        pickArea(edit, 2, 1, 0);
        assertEquals("街道：", text(edit, R.id.tv_street));
        assertEquals("请选择街道", refusalOf(edit, R.id.tv_save));
        // Idling first lets any background request finish, so the count of one afterwards proves
        // that nothing was saved.
        idle();
        assertEquals(1, server.state.addresses.stream().filter(x -> u.userId.equals(x.memberId)).count());
        assertEquals("110101", a.area);
    }

    @Test
    public void areaPicker_resetsTheLowerWheelsAndTheStreetWheel() {
        NewAddressActivity add = open(NewAddressActivity.class);
        click(add, R.id.tv_area);
        Dialog d = dialog();
        AbstractWheel provinces = d.findViewById(R.id.wheel1), cities = d.findViewById(R.id.wheel2);
        // The order here is province, district, then city, so the expected 罗湖区 shows that moving
        // the city wheel set the district wheel back.
        spin(provinces, 1);
        spin(d.findViewById(R.id.wheel3), 2);
        spin(cities, 1);
        d.findViewById(R.id.tv_sure).performClick();
        assertEquals("所在地区：广东省深圳市罗湖区", text(add, R.id.tv_area));

        idle();
        click(add, R.id.tv_area);
        d = dialog();
        spin(d.findViewById(R.id.wheel1), 1);
        spin(d.findViewById(R.id.wheel2), 2);
        // Setting the province again must put the city wheel back to index 0, even though index 2
        // was chosen before it.
        spin(d.findViewById(R.id.wheel1), 1);
        assertEquals(0, ((AbstractWheel) d.findViewById(R.id.wheel2)).getCurrentItem());
        d.findViewById(R.id.tv_sure).performClick();
        assertEquals("所在地区：湖北省武汉市江岸区", text(add, R.id.tv_area));
        waitFor(() -> text(add, R.id.tv_street).equals("街道：建设路街道"));

        // Street picks replace one another both ways (index 2, then 0), so the label always shows
        // only the latest choice.
        pickStreet(add, 2);
        assertEquals("街道：学府路街道", text(add, R.id.tv_street));
        pickStreet(add, 0);
        assertEquals("街道：建设路街道", text(add, R.id.tv_street));
        pickStreet(add, 2);
        idle();
        click(add, R.id.tv_street);
        dialog().findViewById(R.id.tv_sure).performClick(); // the wheel, untouched, shows the first street
        assertEquals("街道：建设路街道", text(add, R.id.tv_street));

        // an area without streets offers none of the area before
        List<Map<String, String>> streets = server.state.streets.put("440402", new ArrayList<>());
        pickArea(add, 1, 2, 0);
        waitFor(() -> text(add, R.id.tv_street).equals("街道：无"));
        // The list is restored before the tap, so the refusal below comes from the empty list the
        // screen already loaded and not from a new request.
        server.state.streets.put("440402", streets);
        assertEquals("未获取到街道信息！", refusalOf(add, R.id.tv_street));
    }

    /** A city without districts (东莞市) is itself the area: its id and streets, in edit and new mode. */
    @Test
    public void cityWithoutDistricts_isItselfTheArea() {
        State.User u = signIn();
        State.Address a = address(u, "110101", "北京市东城区");
        NewAddressActivity edit = open(NewAddressActivity.class, new Intent().putExtra("flag", 1).putExtra("bean", copy(a)));
        // 东莞市 (the index 3 city) has no districts, so the picker's third index is ignored and the
        // label ends at the city.
        pickArea(edit, 1, 3, 0);
        assertEquals("所在地区：广东省东莞市", text(edit, R.id.tv_area));
        waitFor(() -> !dialog().isShowing());
        pickStreet(edit, 1);
        click(edit, R.id.tv_save);
        waitFor(edit::isFinishing);
        // The saved area is the city's own id, and the street and the copied detail are stored in
        // one field, joined by '|'.
        assertEquals("441900", a.area);
        assertEquals("人民路街道|3号楼201", a.address);

        NewAddressActivity add = open(NewAddressActivity.class);
        type(add, R.id.et_name, "王五");
        type(add, R.id.et_phone, "15812345678");
        type(add, R.id.et_address_detail, "1号");
        // A district with streets is picked first and 东莞市 second, so the saved new address must
        // carry only the later city's id.
        pickArea(add, 1, 0, 0);
        waitFor(() -> text(add, R.id.tv_street).equals("街道：建设路街道"));
        pickArea(add, 1, 3, 0);
        waitFor(() -> !dialog().isShowing());
        click(add, R.id.tv_save);
        waitFor(add::isFinishing);
        // The earlier edited address is excluded by identity, which leaves the one this new-mode
        // save created.
        assertEquals("441900", server.state.find(server.state.addresses, x -> x != a && u.userId.equals(x.memberId)).area);
    }

    @Test
    public void cartTotal_isPriceTimesQuantityOfTheTickedRows() {
        State.User u = signIn();
        cart(u, "104", 1);
        cart(u, "105", 3);
        ShopCarActivity car = open(ShopCarActivity.class);
        ListView list = car.findViewById(R.id.listview);
        // Three rows appear for the two seeded lines, so the test uses row indices and not product
        // ids until it commits.
        waitFor(() -> list.getAdapter().getCount() == 3);
        CheckBox all = car.findViewById(R.id.rl_below).findViewById(R.id.checkbox);
        all.performClick();
        assertEquals("¥466.0", total(car));
        // Taking row 1 down by one drops the total from 466 to 377, which is 89, so that row's
        // unit price is 89.
        row(list, 1).findViewById(R.id.ll_minus).performClick();
        assertEquals("2", text(row(list, 1), R.id.tv_num));
        assertEquals("¥377.0", total(car));
        // The total stays at 377, so row 0 was already at quantity 1 and the minus button does not
        // go below 1.
        row(list, 0).findViewById(R.id.ll_minus).performClick();
        assertEquals("1", text(row(list, 0), R.id.tv_num));
        assertEquals("¥377.0", total(car));
        row(list, 1).findViewById(R.id.ll_minus).performClick();
        // Row 1 is now 1 × 89 and row 0 is unticked, which leaves 89; unticking any row also
        // clears the select-all box.
        row(list, 0).findViewById(R.id.checkbox).performClick();
        assertEquals("¥89.0", total(car));
        assertFalse(all.isChecked());

        click(car, R.id.tv_commit);
        // Only ticked rows go to the next screen, here the single 105 row.
        List<?> chosen = (List<?>) shadowOf(car).getNextStartedActivity().getSerializableExtra("list");
        assertEquals(1, chosen.size());
        assertEquals("105", ((ShopCarbean) chosen.get(0)).product.id);
        // With row 1 unticked as well, nothing is chosen and committing is refused.
        row(list, 1).findViewById(R.id.checkbox).performClick();
        assertEquals("请至少选择一个商品", refusalOf(car, R.id.tv_commit));
    }

    /** A recycled row bound to an item without a picture drops the picture of the row before (cart, order, order detail). */
    @Test
    public void rowWithoutPicture_dropsThePictureOfTheRecycledRow() {
        SeriesList pic = new SeriesList();
        pic.image = server.state.pic("earphone");
        // `bare` has no image, so a row bound to it after `shown` must not keep the earphone
        // picture.
        ShopCarbean shown = new ShopCarbean(), bare = new ShopCarbean();
        shown.product.imageList.add(pic);
        List<ShopCarbean> cart = Arrays.asList(shown, bare);
        NoStageBean order = new NoStageBean();
        NoStageBean.orderItems item = order.new orderItems(), bareItem = order.new orderItems();
        item.image = pic.image;
        Context c = RuntimeEnvironment.getApplication();
        // The cart adapter, the order adapter over cart rows, and the order adapter over order
        // items with the extra 1 argument each go through the same recycled-row check.
        for (BaseAdapter a : new BaseAdapter[]{new ShopCarAdapter(c, cart), new CommitOrderAdapter(c, cart),
                new CommitOrderAdapter(c, Arrays.asList(item, bareItem), 1)}) {
            assertNotEquals(pic.image, picture(reused(a), R.id.iv_pic));
        }
    }

    /** The cart and the order detail let go of their static reference when they are destroyed. */
    @Test
    public void destroyedCartAndOrderDetail_areNotHeldStatic() {
        State.User u = signIn();
        for (ActivityController<?> screen : new ActivityController<?>[]{Robolectric.buildActivity(ShopCarActivity.class),
                Robolectric.buildActivity(OrderDetailActivity.class, new Intent().putExtra("orderId", order(u, "1").id))}) {
            // setup runs create through resume. The wait lets the loading dialog close before the
            // screen is torn down, so a pending load does not outlive destroy.
            screen.setup();
            waitFor(() -> !dialog().isShowing());
            screen.pause().stop().destroy();
        }
        // The assertions come after both screens are destroyed; each class's static instance must
        // be null again.
        assertNull(ShopCarActivity.instance);
        assertNull(OrderDetailActivity.instance);
    }

    @Test
    public void orderTotal_isGoodsPlusFreightOfTheAddressPlusHalfPercentInsurance() {
        State.User u = signIn();
        // Two addresses are seeded and only Canton is marked non-default, so the order first shows
        // the Beijing one with freight 0.
        address(u, "110101", "北京市东城区");
        State.Address canton = address(u, "440106", "广东省广州市天河区");
        canton.is_default = "0";
        ShopBean laptop = new ShopBean();
        laptop.id = "102";
        laptop.title = "笔记本电脑 14寸";
        laptop.price = "4299.00";
        laptop.imageList = new ArrayList<>();
        CommitOrderActivity order = open(CommitOrderActivity.class, new Intent().putExtra("flag", 1).putExtra("bean", laptop));
        waitFor(() -> text(order, R.id.tv_kuaidi).equals("快递0元"));
        assertEquals("¥4299.0", total(order));
        click(order, R.id.checkbox);
        // Insurance is half a percent of the goods: 4299 × 0.005 = 21.495, shown as 21.5, giving
        // 4299 + 21.5 = 4320.5.
        assertEquals("21.5元", text(order, R.id.tv_baojia));
        assertEquals("¥4320.5", total(order));
        click(order, R.id.checkbox);
        assertEquals("¥4299.0", total(order));

        click(order, R.id.rl_goto_address);
        Intent pick = shadowOf(order).getNextStartedActivity();
        MyAddressActivity mine = open(MyAddressActivity.class, pick);
        ListView list = mine.findViewById(R.id.listview);
        waitFor(() -> list.getAdapter().getCount() == 2);
        row(list, 1).performClick();
        // The address list's result intent is handed back by hand, as a started activity's result
        // would be, so the order screen picks up Canton.
        shadowOf(order).receiveResult(pick, Activity.RESULT_OK, shadowOf(mine).getResultIntent());
        waitFor(() -> text(order, R.id.tv_kuaidi).equals("快递8元"));
        assertEquals("收货人 张三", text(order, R.id.tv_name));
        assertEquals("¥4307.0", total(order));
        click(order, R.id.checkbox);
        // Goods, freight and insurance add up: 4299 + 8 + 21.5 = 4328.5.
        assertEquals("¥4328.5", total(order));

        click(order, R.id.tv_commit);
        Intent pay = next(order, PayActivity.class);
        // The sn passed to the pay screen finds the order the server made, which records the
        // chosen address, a freight of 8 and insurance as "21.50".
        State.Order made = server.state.order(pay.getStringExtra("sn"));
        assertEquals(canton.id, made.address.id);
        assertEquals("8", made.freight);
        assertEquals("21.50", made.bj);
        assertEquals("笔记本电脑 14寸", pay.getStringExtra("name"));
    }

    @Test
    public void payment_isUnpaidUnlessTheClientSaysPaid() {
        State.User u = signIn();
        State.Order o = order(u, "0");
        Intent start = new Intent().putExtra("money", 406.0).putExtra("sn", o.sn).putExtra("name", "蓝牙耳机");
        PackageInfo wechat = new PackageInfo();
        wechat.packageName = "com.tencent.mm";
        // Registering a package named com.tencent.mm lets the pay screen treat WeChat as
        // installed.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(wechat);

        PayActivity pay = open(PayActivity.class, start);
        click(pay, R.id.rl_wx);
        Intent result = next(pay, PaySuccessActivity.class);
        // An unpaid answer still opens the result screen, with flag 1, and leaves the pay screen
        // open so the user can try again.
        assertEquals(1, result.getIntExtra("flag", -1));
        State.Payment asked = server.state.find(server.state.payments, p -> u.userId.equals(p.userId));
        // The server is asked for a kind "3" payment for this order's sn and amount, whatever the
        // client answers later.
        assertEquals("3", asked.kind);
        assertEquals(o.sn, asked.target);
        assertEquals(406.0, asked.amount, 0.001);
        assertFalse(pay.isFinishing());

        WXAPIFactory.setPaid(true);
        click(pay, R.id.rl_wx);
        result = next(pay, PaySuccessActivity.class);
        // A paid answer gives flag 0 and the amount with two decimals, 406.0 becoming "406.00",
        // and finishes the pay screen.
        assertEquals(0, result.getIntExtra("flag", -1));
        assertEquals("406.00", result.getStringExtra("money"));
        assertTrue(pay.isFinishing());

        PayTask.setPaid(true);
        PayActivity again = open(PayActivity.class, start);
        click(again, R.id.rl_zfb);
        // A new pay screen is opened from the same start intent; Alipay answers paid, and the
        // result screen it opens leads on to the purchase list.
        PaySuccessActivity done = open(PaySuccessActivity.class, next(again, PaySuccessActivity.class));
        assertEquals("支付成功", text(done, R.id.tv_state));
        assertEquals("406.00元，去查看订单", text(done, R.id.tv_content));
        click(done, R.id.ll_state);
        assertEquals(com.renrenia.rain.user.BuyActivity.class.getName(),
                shadowOf(done).getNextStartedActivity().getComponent().getClassName());
    }
}
