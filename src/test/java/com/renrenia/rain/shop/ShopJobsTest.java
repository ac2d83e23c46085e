/*
 * Robolectric tests that drive the shop from start to finish against the stub server: the category
 * grid with refresh and paging, search, collecting, the cart, committing an order, addresses
 * picked on wheels, payment, the order list and buying in instalments. Static helpers seed
 * `server.state` with addresses, cart items and orders; the tests then read `server.state` back to
 * check what the screens sent. Lists and grids only create rows once laid out, so `row` and `cell`
 * lay the view out at a fixed 480x800 before reading a child. `touch` builds raw motion events,
 * which `spin` uses to turn wheels and the cart test uses to swipe a row. `failThenLoadMore`
 * breaks one product on the server to force a load-more error, then mends it for the retry.
 */
package com.renrenia.rain.shop;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;

import com.renrenia.rain.R;
import com.renrenia.rain.RainTest;
import com.renrenia.rain.home.BorrowerActivity;
import com.renrenia.rain.home.MainActivity;
import com.renrenia.rain.home.SuccessActivity;
import com.renrenia.rain.spinnerwheel.AbstractWheel;
import com.renrenia.rain.user.BuyActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import cn.bingoogolapple.refreshlayout.BGARefreshLayout;
import stubserver.State;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The shop, the cart, orders, addresses, payment and buying in instalments. */
public class ShopJobsTest extends RainTest {

    /** An address of this member on the server (area: a district id of json.txt). */
    static State.Address address(State.User u, String area, String areaName) {
        // Gets a fresh id from the server's counter, so several addresses never collide.
        State.Address a = new State.Address();
        a.id = server.state.next();
        a.memberId = u.userId;
        a.consignee = "张三";
        a.phone = "13912345678";
        a.area = area;
        a.area_name = areaName;
        // Street and detail are stored joined by '|'. The order screen shows them run together,
        // and the edit screen shows only the street.
        a.address = "学府路街道|3号楼201";
        // Seeded as the default, so a later address saved as default must turn this one to "0".
        a.is_default = "1";
        server.state.addresses.add(a);
        return a;
    }

    static State.CartItem cart(State.User u, String productId, int quantity) {
        State.CartItem c = new State.CartItem();
        // Each cart item gets its own `cid` from the same counter as addresses and orders.
        c.cid = server.state.next();
        c.memberId = u.userId;
        c.productId = productId;
        c.quantity = quantity;
        server.state.carts.add(c);
        return c;
    }

    /** Lays a view out on a 480x800 screen, so that lists and grids have their rows. */
    static void layout(View v) {
        // EXACTLY specs fix the size whatever the content, so the same rows are created on every
        // run.
        v.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        v.layout(0, 0, 480, 800);
    }

    static View row(ListView list, int position) {
        layout(list);
        // Children are indexed from the first visible position. With first visible 2, position 3
        // is child 1. An off-screen position gives null.
        return list.getChildAt(position - list.getFirstVisiblePosition());
    }

    static View cell(RecyclerView grid, int position) {
        layout(grid);
        // After layout, a holder exists for each cell on screen; an off-screen position would give
        // a null holder here.
        return grid.findViewHolderForAdapterPosition(position).itemView;
    }

    /** The total in the bottom bar, next to the commit button (rows have a tv_money too). */
    static String total(Activity screen) {
        // Searching only the commit button's parent avoids matching a row's own `tv_money`.
        return text((View) screen.findViewById(R.id.tv_commit).getParent(), R.id.tv_money);
    }

    static void touch(View v, int action, float x, float y) {
        long t = SystemClock.uptimeMillis();
        // Down time and event time are the same instant, with no meta keys.
        MotionEvent e = MotionEvent.obtain(t, t, action, x, y, 0);
        v.dispatchTouchEvent(e);
        // Returns the event to the pool once dispatched; it must not be used after this.
        e.recycle();
    }

    /** Drags the wheel up by this many items (the finger moves up, later items come to the middle). */
    static void spin(AbstractWheel wheel, int items) {
        // The item height comes from the first child's layout params, so the drag distance is a
        // whole number of items.
        int h = wheel.getChildAt(0).getLayoutParams().height;
        // Starts 4 items down. For example, with h = 50 and items = 2, the finger goes down at y =
        // 200 and moves and lifts at y = 100.
        touch(wheel, MotionEvent.ACTION_DOWN, 10, 4 * h);
        touch(wheel, MotionEvent.ACTION_MOVE, 10, 4 * h - items * h);
        touch(wheel, MotionEvent.ACTION_UP, 10, 4 * h - items * h);
    }

    /** Picks province, city and district in the area dialog of this screen and confirms. */
    static void pickArea(NewAddressActivity screen, int province, int city, int district) {
        // Runs pending tasks first, so the screen is settled before its area field opens the
        // dialog.
        idle();
        screen.findViewById(R.id.tv_area).performClick();
        Dialog d = dialog();
        // The wheels turn in order: province, then city, then district. For example, (1, 1, 2)
        // gives 广东省深圳市南山区 in the address test.
        spin((AbstractWheel) d.findViewById(R.id.wheel1), province);
        spin((AbstractWheel) d.findViewById(R.id.wheel2), city);
        spin((AbstractWheel) d.findViewById(R.id.wheel3), district);
        d.findViewById(R.id.tv_sure).performClick();
    }

    /** The street dialog: moves to this street and confirms. */
    static void pickStreet(NewAddressActivity screen, int street) {
        // Same settling step before the street field opens its dialog.
        idle();
        screen.findViewById(R.id.tv_street).performClick();
        // The dialog is looked up once to turn the wheel and again to press confirm.
        spin((AbstractWheel) dialog().findViewById(R.id.wheel), street);
        dialog().findViewById(R.id.tv_sure).performClick();
    }

    /** Searches the screen for the text and waits for this many products. */
    static RecyclerView search(SearchActivity screen, String text, int count) {
        type(screen, R.id.et_serch, text);
        click(screen, R.id.iv_serch);
        RecyclerView grid = screen.findViewById(R.id.gridview);
        // Waits for the exact count, so a stale page of another size never passes.
        waitFor(() -> grid.getAdapter().getItemCount() == count);
        return grid;
    }

    static GoodsListFragment page(MainActivity main, int num) {
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            // The "num" argument tells the tab pages apart: in the grid test, 0 is digital goods
            // and 1 is clothes.
            if (f instanceof GoodsListFragment && f.getArguments().getInt("num") == num) {
                return (GoodsListFragment) f;
            }
        }
        // Fails the test, naming the page that was not found among the fragments.
        throw new AssertionError("no page " + num);
    }

    @Test
    public void shopGrid_byCategory_refreshAndLoadMore() {
        signIn();
        MainActivity main = open(MainActivity.class);
        click(main, R.id.tv_tab_shop);
        // Lays out the whole window, so the grid cells read below exist.
        layout(main.getWindow().getDecorView());
        View digital = page(main, 0).getView();
        RecyclerView grid = digital.findViewById(R.id.gridview);
        // The first page shows 10 products; load-more brings the count to 12.
        waitFor(() -> grid.getAdapter().getItemCount() == 10);
        assertEquals("智能手机 64G", text(cell(grid, 0), R.id.tv_content));
        assertEquals("1999.00", text(cell(grid, 0), R.id.tv_price));

        BGARefreshLayout refresh = digital.findViewById(R.id.pull_refresh_view);
        refresh.beginLoadingMore();
        waitFor(() -> grid.getAdapter().getItemCount() == 12);
        refresh.beginRefreshing();
        // Refresh drops back to the first 10.
        waitFor(() -> grid.getAdapter().getItemCount() == 10);
        // The first load inside the helper fails; its second one must bring the count back to 12.
        failThenLoadMore(refresh);
        waitFor(() -> grid.getAdapter().getItemCount() == 12);

        ((ViewPager) main.findViewById(R.id.view_pager)).setCurrentItem(1);
        RecyclerView clothes = page(main, 1).getView().findViewById(R.id.gridview);
        waitFor(() -> clothes.getAdapter().getItemCount() == 3);
        assertEquals("运动鞋", text(cell(clothes, 0), R.id.tv_content));
    }

    @Test
    public void search_findsProductsAndOpensOne() {
        signIn();
        MainActivity main = open(MainActivity.class);
        click(main, R.id.tv_tab_shop);
        click(main, R.id.tv_search);
        SearchActivity search = open(SearchActivity.class, next(main, SearchActivity.class));
        // One product matches "耳机", and tapping it must pass its id, "104", to the detail screen.
        RecyclerView grid = search(search, "耳机", 1);
        assertEquals("蓝牙耳机", text(cell(grid, 0), R.id.tv_content));

        cell(grid, 0).performClick();
        Intent detail = next(search, GoodsDetailActivity.class);
        assertEquals("104", detail.getStringExtra("id"));

        // "。" matches 10 products on the first page and 19 after the retried load-more.
        RecyclerView found = search(search, "。", 10);
        failThenLoadMore(search.findViewById(R.id.pull_refresh_view));
        waitFor(() -> found.getAdapter().getItemCount() == 19);
    }

    /** Loads more while a product of the page breaks the server (x_1), then mends it and loads more again. */
    static void failThenLoadMore(BGARefreshLayout refresh) {
        // Product 111 is the one whose broken picture list makes the server answer with an error.
        State.Product lamp = server.state.product("111");
        // Keeps the list so the product can be mended after the failure.
        List<String> pics = lamp.pics;
        lamp.pics = null;
        ShadowToast.reset();
        refresh.beginLoadingMore();
        // A server-side error is reported as "系统错误".
        assertEquals("系统错误", toast());
        // The loading dialog must be closed after the error, or it would block the retry.
        assertFalse(dialog().isShowing());
        // Restores the pictures before the second load-more, which the caller then waits on.
        lamp.pics = pics;
        refresh.beginLoadingMore();
    }

    @Test
    public void detail_collectAndUncollect_onDetailAndGrid() {
        State.User u = signIn();
        GoodsDetailActivity detail = open(GoodsDetailActivity.class,
                new Intent().putExtra("flag", 0).putExtra("id", "101"));
        waitFor(() -> text(detail, R.id.tv_goods_title).length() > 0);
        assertEquals("智能手机 64G", text(detail, R.id.tv_goods_title));
        assertEquals("¥ 1999.00", text(detail, R.id.tv_price));
        // The phone offers 4 instalment choices in its grid.
        assertEquals(4, ((AdapterView<?>) detail.findViewById(R.id.gridview)).getAdapter().getCount());

        click(detail, R.id.iv_collect);
        // The detail icon turns to `red_collect` once the server has stored the collect.
        waitFor(() -> icon(detail.findViewById(R.id.iv_collect)) == R.mipmap.red_collect);
        assertNotNull(server.state.find(server.state.collects, c -> u.userId.equals(c.userId) && c.productId.equals("101")));
        click(detail, R.id.iv_collect);
        waitFor(() -> icon(detail.findViewById(R.id.iv_collect)) == R.mipmap.collect);
        // After uncollecting, none of this user's collects remain on the server.
        assertNull(server.state.find(server.state.collects, c -> u.userId.equals(c.userId)));

        SearchActivity search = open(SearchActivity.class);
        RecyclerView grid = search(search, "耳机", 1);
        cell(grid, 0).findViewById(R.id.iv_collect).performClick();
        // Grid cells use their own icons: `item_red_collect` when collected and `star` when not.
        waitFor(() -> icon(cell(grid, 0).findViewById(R.id.iv_collect)) == R.mipmap.item_red_collect);
        assertNotNull(server.state.find(server.state.collects, c -> u.userId.equals(c.userId) && c.productId.equals("104")));
        cell(grid, 0).findViewById(R.id.iv_collect).performClick();
        waitFor(() -> icon(cell(grid, 0).findViewById(R.id.iv_collect)) == R.mipmap.star);
        assertNull(server.state.find(server.state.collects, c -> u.userId.equals(c.userId)));
    }

    /** Two stars tapped before either reply: each reply marks its own row. */
    @Test
    public void twoStarsBeforeTheReplies_eachMarkTheirOwnRow() {
        signIn();
        SearchActivity search = open(SearchActivity.class);
        RecyclerView grid = search(search, "电脑", 3);
        // Both stars are tapped before either reply is handled.
        cell(grid, 0).findViewById(R.id.iv_collect).performClick();
        cell(grid, 1).findViewById(R.id.iv_collect).performClick();
        // Both rows must turn red. A reply that marked the wrong row would leave one star
        // unchanged.
        waitFor(() -> icon(cell(grid, 0).findViewById(R.id.iv_collect)) == R.mipmap.item_red_collect
                && icon(cell(grid, 1).findViewById(R.id.iv_collect)) == R.mipmap.item_red_collect);
    }

    static int icon(ImageView v) {
        // The resource the drawable was created from, so it can be compared with mipmap ids.
        return shadowOf(v.getDrawable()).getCreatedFromResId();
    }

    @Test
    public void cart_addSelectChangeQuantityDeleteAndTotal() {
        State.User u = signIn();
        // Seeds one earphone (104) in the cart before product 105 is added from its detail.
        cart(u, "104", 1);
        GoodsDetailActivity detail = open(GoodsDetailActivity.class, new Intent().putExtra("id", "105"));
        AdapterView<?> stages = detail.findViewById(R.id.gridview);
        waitFor(() -> stages.getAdapter().getCount() == 1);
        // Picking the only stage makes the add-to-cart button appear.
        stages.performItemClick(null, 0, 0);
        assertEquals(View.VISIBLE, detail.findViewById(R.id.tv_addcart).getVisibility());
        click(detail, R.id.tv_addcart);
        // Adding leads on to the cart screen, with a success toast.
        next(detail, ShopCarActivity.class);
        assertEquals("加入购物车成功", toast());

        ShopCarActivity car = open(ShopCarActivity.class);
        ListView list = car.findViewById(R.id.listview);
        waitFor(() -> list.getAdapter().getCount() == 3);
        assertEquals("蓝牙耳机", text(row(list, 0), R.id.tv_title));
        assertEquals("移动电源 10000mAh", text(row(list, 1), R.id.tv_title));

        row(list, 1).findViewById(R.id.ll_plus).performClick();
        // Plus raises the power bank row to 2.
        assertEquals("2", text(row(list, 1), R.id.tv_num));
        assertEquals("¥178.0", total(car));
        row(list, 0).findViewById(R.id.checkbox).performClick();
        // Ticking the earphone row adds 199.0 (377.0 − 178.0), one earphone at quantity 1.
        assertEquals("¥377.0", total(car));

        View first = row(list, 0);
        // A leftward drag from x = 400 to 300 on the first row slides it open.
        touch(list, MotionEvent.ACTION_DOWN, 400, first.getTop() + 10);
        touch(list, MotionEvent.ACTION_MOVE, 300, first.getTop() + 10);
        touch(list, MotionEvent.ACTION_MOVE, 300, first.getTop() + 10);
        touch(list, MotionEvent.ACTION_UP, 300, first.getTop() + 10);
        // The row has scrolled sideways, uncovering its second child, which is clicked next.
        assertTrue(first.getScrollX() > 0);
        ((ViewGroup) first).getChildAt(1).performClick();
        waitFor(() -> list.getAdapter().getCount() == 2);
        // Deleting removes the earphone from the server's cart as well as from the list.
        assertNull(server.state.find(server.state.carts, c -> c.productId.equals("104")));
        // With the earphone gone, the total falls back to the power bank's 178.0.
        assertEquals("¥178.0", total(car));
    }

    @Test
    public void commitOrder_addressFreightInsurance_thenPayScreen() {
        State.User u = signIn();
        // District 440106 is sent as the order's area; the screen is expected to show 8 yuan
        // freight.
        State.Address a = address(u, "440106", "广东省广州市天河区");
        cart(u, "104", 2);
        ShopCarActivity car = open(ShopCarActivity.class);
        ListView list = car.findViewById(R.id.listview);
        waitFor(() -> list.getAdapter().getCount() == 2);
        // Ticks the earphone row, two of them at 199.00, before committing.
        row(list, 0).findViewById(R.id.checkbox).performClick();
        click(car, R.id.tv_commit);

        CommitOrderActivity order = open(CommitOrderActivity.class, next(car, CommitOrderActivity.class));
        waitFor(() -> text(order, R.id.tv_kuaidi).equals("快递8元"));
        assertEquals("收货人 张三", text(order, R.id.tv_name));
        assertEquals("广东省广州市天河区学府路街道3号楼201", text(order, R.id.tv_address));
        // 406.0 = 2 × 199.0 + 8.0 freight.
        assertEquals("¥406.0", total(order));
        click(order, R.id.checkbox);
        // Ticking the insurance box adds 1.99, giving 407.99.
        assertEquals("¥407.99", total(order));

        click(order, R.id.tv_commit);
        Intent pay = next(order, PayActivity.class);
        State.Order made = server.state.find(server.state.orders, o -> u.userId.equals(o.memberId));
        // The pay screen receives the order's number, total and first product name from the order
        // the server made.
        assertEquals(made.sn, pay.getStringExtra("sn"));
        assertEquals(a.id, made.address.id);
        assertEquals("407.99", made.money);
        assertEquals(407.99, pay.getDoubleExtra("money", 0), 0.001);
        assertEquals("蓝牙耳机", pay.getStringExtra("name"));
        // Committing the order also closes the cart screen.
        assertTrue(car.isFinishing());
    }

    @Test
    public void addresses_addWithAreaAndStreet_editDefault_delete() {
        State.User u = signIn();
        State.Address home = address(u, "110101", "北京市东城区");
        MainActivity main = open(MainActivity.class);
        click(main, R.id.tv_address);
        MyAddressActivity mine = open(MyAddressActivity.class, next(main, MyAddressActivity.class));
        ListView list = mine.findViewById(R.id.listview);
        // Only the seeded Beijing address is listed at first.
        waitFor(() -> list.getAdapter().getCount() == 1);

        click(mine, R.id.tv_add_address);
        Intent add = next(mine, NewAddressActivity.class);
        NewAddressActivity edit = open(NewAddressActivity.class, add);
        type(edit, R.id.et_name, "李四");
        type(edit, R.id.et_phone, "13800001111");
        // Province 1, city 1, district 2 pick 广东省深圳市南山区.
        pickArea(edit, 1, 1, 2);
        assertEquals("所在地区：广东省深圳市南山区", text(edit, R.id.tv_area));
        // Choosing a district fills in a first street by itself; `pickStreet(1)` then moves one
        // street on.
        waitFor(() -> text(edit, R.id.tv_street).equals("街道：建设路街道"));
        pickStreet(edit, 1);
        assertEquals("街道：人民路街道", text(edit, R.id.tv_street));
        type(edit, R.id.et_address_detail, "5栋302");
        click(edit, R.id.tv_save);
        waitFor(edit::isFinishing);
        // The saved address is the one of this member that is not `home`.
        State.Address added = server.state.find(server.state.addresses, a -> a != home && u.userId.equals(a.memberId));
        assertEquals("440305", added.area);
        assertEquals("广东省深圳市南山区", added.area_name);
        // The street and the typed detail are stored joined by '|'.
        assertEquals("人民路街道|5栋302", added.address);
        assertEquals("1", added.is_default);
        // Saving the new address as default clears the default flag on `home`.
        assertEquals("0", home.is_default);

        // Returning OK to the list makes it load again, now with two rows.
        shadowOf(mine).receiveResult(add, Activity.RESULT_OK, null);
        waitFor(() -> list.getAdapter().getCount() == 2);
        // The newest default address is listed first, with its default mark shown.
        assertEquals("广东省深圳市南山区人民路街道5栋302", text(row(list, 0), R.id.tv_address));
        assertEquals(View.VISIBLE, row(list, 0).findViewById(R.id.tv_default).getVisibility());
        row(list, 1).performClick();
        NewAddressActivity change = open(NewAddressActivity.class, next(mine, NewAddressActivity.class));
        // Opening `home` shows only its street, the part before '|'.
        assertEquals("街道：学府路街道", text(change, R.id.tv_street));
        pickArea(change, 0, 0, 2);
        assertEquals("所在地区：北京市海淀区", text(change, R.id.tv_area));
        // Waits for the area dialog to close before the street dialog is opened.
        waitFor(() -> !dialog().isShowing());
        pickStreet(change, 1);
        // Toggles the default switch, so saving makes `home` the default again.
        click(change, R.id.switchView);
        click(change, R.id.tv_save);
        waitFor(change::isFinishing);
        assertEquals("110108", home.area);
        // Only the street part changes; the detail "3号楼201" is kept.
        assertEquals("人民路街道|3号楼201", home.address);
        assertEquals("1", home.is_default);
        assertEquals("0", added.is_default);

        // Flag 1 with an app-side copy of the address opens it for editing, where the top-right
        // action deletes it.
        NewAddressActivity remove = open(NewAddressActivity.class, new Intent().putExtra("flag", 1).putExtra("bean", copy(added)));
        click(remove, R.id.tv_right);
        dialog().findViewById(R.id.tv_sure).performClick();
        waitFor(remove::isFinishing);
        assertEquals("删除成功", toast());
        assertFalse(server.state.addresses.contains(added));
    }

    static com.renrenia.rain.bean.AddressBean copy(State.Address a) {
        // Copies each field the edit screen needs from the server record into the app's address
        // bean.
        com.renrenia.rain.bean.AddressBean b = new com.renrenia.rain.bean.AddressBean();
        b.id = a.id;
        b.consignee = a.consignee;
        b.phone = a.phone;
        b.area = a.area;
        b.area_name = a.area_name;
        b.address = a.address;
        b.is_default = a.is_default;
        return b;
    }

    @Test
    public void pay_alipayUnpaid_wechatMissing_resultScreen() {
        signIn();
        PayActivity pay = open(PayActivity.class, new Intent().putExtra("money", 207.0).putExtra("sn", "SN1").putExtra("name", "蓝牙耳机"));
        // The amount is shown with two decimals.
        assertEquals("207.00元", text(pay, R.id.tv_money));
        click(pay, R.id.rl_wx);
        // Choosing WeChat reports `no_wx` by toast instead of paying.
        assertEquals(pay.getString(R.string.no_wx), toast());

        click(pay, R.id.rl_zfb);
        PaySuccessActivity result = open(PaySuccessActivity.class, next(pay, PaySuccessActivity.class));
        // The Alipay path leads to the result screen in its failed state, with `ll_state` hidden.
        assertEquals("支付失败", text(result, R.id.tv_state));
        assertEquals(result.getString(R.string.error_buy), text(result, R.id.tv_content));
        assertEquals(View.GONE, result.findViewById(R.id.ll_state).getVisibility());
        click(result, R.id.tv_commit);
        // The result screen's button closes it.
        assertTrue(result.isFinishing());
    }

    /** An order of this member on the server, in the given state. */
    static State.Order order(State.User u, String status) {
        State.Order o = new State.Order();
        o.id = server.state.next();
        // The order number is "SN" followed by the order's id.
        o.sn = "SN" + o.id;
        o.memberId = u.userId;
        o.create_date = "2024-03-01 10:00:00";
        o.order_status = status;
        o.mobile = "010-55501234";
        o.freight = "8";
        o.bj = "0.00";
        // 406.00 = 2 × 199.00 for the earphones + 8 freight.
        o.money = "406.00";
        o.address = address(u, "440106", "广东省广州市天河区");
        State.Item i = new State.Item();
        i.id = "104";
        i.name = "蓝牙耳机";
        i.price = "199.00";
        i.image = server.state.pic("earphone");
        i.product_quantity = "2";
        o.orderItems.add(i);
        // Inserted at the front, so the newest order comes first in the server's list.
        server.state.orders.add(0, o);
        return o;
    }

    @Test
    public void orders_listDetailConfirmReceiptDelete() {
        State.User u = signIn();
        // Status "1" is shown as 待收货, with 确认收货 as its action.
        State.Order o = order(u, "1");
        BuyActivity buy = open(BuyActivity.class);
        ((ViewPager) buy.findViewById(R.id.view_pager)).setCurrentItem(1);
        Fragment page = null;
        for (Fragment f : buy.getSupportFragmentManager().getFragments()) {
            // Keeps the last `StageFragment` among the fragments; the loop would stop nothing
            // earlier.
            page = f instanceof com.renrenia.rain.user.StageFragment ? f : page;
        }
        ListView orders = page.getView().findViewById(R.id.lv_buy);
        // The adapter is null until the first load sets it, so it is checked before counting.
        waitFor(() -> orders.getAdapter() != null && orders.getAdapter().getCount() == 1);
        row(orders, 0).performClick();
        OrderDetailActivity detail = open(OrderDetailActivity.class, next(buy, OrderDetailActivity.class));
        waitFor(() -> text(detail, R.id.tv2).equals("确认收货"));
        assertEquals("待收货", text(detail, R.id.tv_state));
        assertEquals("¥406.00", text(detail, R.id.tv_all_money));
        assertEquals("订单编号：" + o.sn, text(detail, R.id.tv_bianhao));
        click(detail, R.id.tv2);
        waitFor(detail::isFinishing);
        // Confirming receipt moves the order to status "3" on the server.
        assertEquals("3", o.order_status);

        OrderDetailActivity done = open(OrderDetailActivity.class, new Intent().putExtra("orderId", o.id));
        // A status-"3" order offers 删除订单 as its action.
        waitFor(() -> text(done, R.id.tv2).equals("删除订单"));
        click(done, R.id.tv2);
        dialog().findViewById(R.id.tv_sure).performClick();
        waitFor(done::isFinishing);
        // After confirming in the dialog, the order is gone from the server.
        assertNull(server.state.order(o.id));
    }

    @Test
    public void buyInInstalments_stageBorrowerResult() {
        State.User u = signIn();
        GoodsDetailActivity detail = open(GoodsDetailActivity.class, new Intent().putExtra("id", "101"));
        AdapterView<?> stages = detail.findViewById(R.id.gridview);
        // The phone offers 4 instalment choices; position 2 is the one sent as "6".
        waitFor(() -> stages.getAdapter().getCount() == 4);
        stages.performItemClick(null, 2, 0);
        // Picking a stage shows the monthly payment.
        assertTrue(text(detail, R.id.tv_yuegong).startsWith("月供 ¥ "));
        click(detail, R.id.tv_buy);
        Intent intent = next(detail, BorrowerActivity.class);
        assertEquals("6", intent.getStringExtra("stage"));

        BorrowerActivity borrower = open(BorrowerActivity.class, intent);
        type(borrower, R.id.et_name, "李明");
        type(borrower, R.id.et_identity, "11010119990101123X");
        type(borrower, R.id.et_mobile, "13800000001");
        type(borrower, R.id.et_school, "理工大学");
        type(borrower, R.id.et_address, "学府路1号");
        click(borrower, R.id.tv_next);
        Intent result = next(borrower, SuccessActivity.class);
        // The result screen is opened with tag 0.
        assertEquals(0, result.getIntExtra("tag", -1));
        State.Purchase p = server.state.find(server.state.purchases, x -> u.userId.equals(x.userId));
        assertNotNull(p);
        assertEquals("101", p.productId);
        // The server stores the purchase under product 101 with the 6 instalments chosen.
        assertEquals(6, p.stage);
    }
}
