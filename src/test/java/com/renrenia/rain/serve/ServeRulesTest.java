/*
 * Robolectric tests that pin down the rules of the serve and second-hand screens. They cover the
 * publish form's checks, getting pictures from the camera or gallery, the picture grid's add cell,
 * salary wording, the unread badge, retrying a failed load-more, fragment views built again, row
 * reuse in several adapters, and the radio pausing with its screen. The tests seed and read the
 * stub server's `server.state` and drive screens through the `RainTest` helpers. `offline` swaps
 * the process-wide `ProxySelector` for the length of some steps, and `loadMoreAfterAFailure`
 * builds on it for every list that pages. `Host` records the intents it is asked to start instead
 * of starting them.
 */
package com.renrenia.rain.serve;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.ListView;

import cn.bingoogolapple.refreshlayout.BGARefreshLayout;

import com.renrenia.rain.R;
import com.renrenia.rain.RainTest;
import com.renrenia.rain.bean.PinghLunBean;
import com.renrenia.rain.bean.RadioList;
import com.renrenia.rain.bean.Secondbean;
import com.renrenia.rain.bean.ServeBean;
import com.renrenia.rain.home.MainActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.SocketAddress;
import java.net.URI;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import stubserver.State;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The checks and branches of the serve screens that the serve jobs rest on. */
public class ServeRulesTest extends RainTest {

    /** Runs the steps with the network down: every connection goes to a proxy that is not there. */
    static void offline(Runnable steps) {
        // Keeps the current selector so the finally block can put it back; without that, every
        // later test would stay offline.
        ProxySelector was = ProxySelector.getDefault();
        ProxySelector.setDefault(new ProxySelector() {
            @Override public List<Proxy> select(URI uri) {
                // Every URI, whatever its scheme or host, gets the same single HTTP proxy on
                // loopback port 1.
                return Collections.singletonList(new Proxy(Proxy.Type.HTTP, new InetSocketAddress("127.0.0.1", 1)));
            }
            // Failures are ignored, so the selector keeps handing out the same proxy on each
            // retry.
            @Override public void connectFailed(URI uri, SocketAddress address, IOException e) { }
        });
        try {
            // Clears earlier toasts, so a toast read inside the steps can only come from what ran
            // offline.
            ShadowToast.reset();
            steps.run();
        } finally {
            // In finally so the real selector comes back even when an assertion inside the steps
            // throws.
            ProxySelector.setDefault(was);
        }
    }

    /** Loads more with the network down, then once more with it up: the list then has this many rows. */
    static void loadMoreAfterAFailure(View pull, ListView list, int rows) {
        // The first load-more runs offline and must report the network error toast.
        offline(() -> {
            ((BGARefreshLayout) pull).beginLoadingMore();
            assertEquals("网络错误", toast());
        });
        ((BGARefreshLayout) pull).beginLoadingMore();
        // After the second load-more, with the network back, the count must reach `rows`. That is
        // only possible if the page that failed is asked for again rather than skipped.
        waitFor(() -> list.getAdapter().getCount() == rows);
    }

    /** A screen that keeps what it was asked to start. */
    public static class Host extends ReleaseActivity {
        /**
         * Last intent passed to `startActivity`, or null until one is. Each call overwrites it.
         */
        Intent started;

        @Override
        public void startActivity(Intent intent) {
            // Only records the intent; nothing is launched, so tests can read what a click would
            // have opened.
            started = intent;
        }
    }

    @Test
    public void publishNeedsTitlePriceContentAndAPictureInThatOrder() {
        signIn();
        int posts = server.state.posts.size();
        ReleaseActivity release = open(ReleaseActivity.class);
        // The messages must come in this order: each one is only expected once every field before
        // it has been filled.
        String[] missing = {"请输入标题", "请输入价格", "请输入宝贝描述", "请至少添加一张图片"};
        int[] fields = {R.id.et_title, R.id.et_money, R.id.et_content};
        for (int i = 0; i < missing.length; i++) {
            assertEquals(missing[i], refusalOf(release, R.id.tv_commit));
            // Only the first three checks have a field to fill. The picture check comes last, with
            // title, price and description all typed.
            if (i < fields.length) {
                type(release, fields[i], "12");
            }
        }
        // Lets any queued work run before checking that the screen stayed open and sent nothing.
        idle();
        assertFalse(release.isFinishing());
        // An unchanged post count on the server shows that no publish request reached it.
        assertEquals(posts, server.state.posts.size());
    }

    @Test
    public void noCardOrACancelledCameraAddsNoPicture() {
        ReleaseActivity release = open(ReleaseActivity.class);
        AdapterView<?> grid = release.findViewById(R.id.gv_images);
        // With the card removed, the camera choice must stop at a toast and start no activity.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
        grid.performItemClick(null, 0, 0);
        ServeJobsTest.tap(dialog(), R.id.tv_register_pz);
        assertEquals("没有找到SD卡，无法拍照", toast());
        assertNull(shadowOf(release).getNextStartedActivity());

        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // Registers `ServeJobsTest.MediaStand` under `MediaStore.AUTHORITY` before the camera
        // branch is taken with the card mounted.
        Robolectric.setupContentProvider(ServeJobsTest.MediaStand.class, MediaStore.AUTHORITY);
        grid.performItemClick(null, 0, 0);
        ServeJobsTest.tap(dialog(), R.id.tv_register_pz);
        // Answers the camera intent with `RESULT_CANCELED` and no data.
        shadowOf(release).receiveResult(shadowOf(release).getNextStartedActivity(), Activity.RESULT_CANCELED, null);
        idle();
        // Nothing follows a cancelled camera, so no further activity is started.
        assertNull(shadowOf(release).getNextStartedActivity());
        // One cell means only the add cell is left, so no picture was added.
        assertEquals(1, grid.getAdapter().getCount());
    }

    @Test
    public void theAddCellHidesAtThreePicturesAndShowsAgainAfterARemoval() {
        Secondbean post = new Secondbean();
        post.picList = new ArrayList<>();
        for (int i = 0; i < 3; i++) {
            Secondbean.Piclist pic = post.new Piclist();
            pic.id = "7" + i;
            pic.image = server.state.pic("fan");
            post.picList.add(pic);
        }
        // Flag 1 with a post as `data` opens the form on an existing post holding three pictures.
        Intent edit = new Intent().putExtra("flag", 1).putExtra("data", post);
        ReleaseActivity release = open(ReleaseActivity.class, edit);
        AdapterView<?> grid = release.findViewById(R.id.gv_images);
        ListAdapter cells = (ListAdapter) grid.getAdapter();
        // With three pictures, position 3 is the add cell, and its image must be hidden.
        View addCell = cells.getView(3, null, grid);
        assertEquals(View.GONE, addCell.findViewById(R.id.iv_image).getVisibility());
        // Clicking the first picture is the removal that brings the add cell back, now at position
        // 2.
        grid.performItemClick(null, 0, 0);
        // The hidden cell is passed as convertView, so the adapter must turn the image back on
        // rather than keep `GONE` from the reused view.
        assertEquals(View.VISIBLE, cells.getView(2, addCell, grid).findViewById(R.id.iv_image).getVisibility());
    }

    @Test
    public void salaryShowsNegotiableAboveBelowOrARange() {
        // Each case is min, max, the expected amount and the expected unit. For example, an empty
        // min with max "2000" must read "2000元/月以下"; both empty reads "薪资面议" with no unit.
        String[][] cases = {{"", "", "薪资面议", ""}, {"", "2000", "2000", "元/月以下"},
                {"80", "", "80", "元/月以上"}, {"1200", "1500", "1200-1500", "元/月"}};
        for (String[] c : cases) {
            ServeBean job = new ServeBean();
            job.salaryMin = c[0];
            job.salaryMax = c[1];
            ServeDetailActivity detail = open(ServeDetailActivity.class, new Intent().putExtra("data", job));
            // The amount and the unit sit in two views, so they are joined before comparing.
            assertEquals(c[2] + c[3], text(detail, R.id.tv_money) + text(detail, R.id.tv_money_yuan));
        }
    }

    @Test
    public void theUnreadBadgeShowsUntilMyAreaClearsIt() {
        State.User me = signIn();
        for (int i = 0; i < 2; i++) {
            State.Comment c = new State.Comment();
            c.toUserId = me.userId;
            server.state.comments.add(c);
        }
        MainActivity main = open(MainActivity.class);
        // The count reaches the home screen asynchronously, so the tab is clicked again on each
        // poll until the intent carries "2", one for each comment seeded above.
        waitFor(() -> {
            click(main, R.id.tv_secondhand);
            return "2".equals(next(main, SecondhandActivity.class).getStringExtra("msgcount"));
        });
        click(main, R.id.tv_secondhand);
        // Opens the market with the very intent the home screen built, so it sees the same
        // `msgcount`.
        SecondhandActivity market = open(SecondhandActivity.class, next(main, SecondhandActivity.class));
        View badge = market.findViewById(R.id.tv_right_secondhand);
        assertEquals(View.VISIBLE, badge.getVisibility());
        assertEquals("2", text(market, R.id.tv_right_secondhand));
        click(market, R.id.rl_right);
        Intent mine = next(market, MySecondhandActivity.class);
        // A cancelled return from my area must leave the badge alone.
        shadowOf(market).receiveResult(mine, Activity.RESULT_CANCELED, null);
        assertEquals(View.VISIBLE, badge.getVisibility());
        // Only `RESULT_OK` clears the badge.
        shadowOf(market).receiveResult(mine, Activity.RESULT_OK, null);
        assertEquals(View.GONE, badge.getVisibility());
        // A freshly opened market also hides it, so the clearing outlives the screen that did it.
        assertEquals(View.GONE, open(SecondhandActivity.class).findViewById(R.id.tv_right_secondhand).getVisibility());
    }

    @Test
    public void aFailedLoadMoreLoadsThatPageAgain() {
        ServeActivity jobs = open(ServeActivity.class);
        ListView list = jobs.findViewById(R.id.listview);
        // The first page of jobs holds 10 rows.
        waitFor(() -> list.getAdapter().getCount() == 10);
        // After the retry, the list must hold every seeded job.
        loadMoreAfterAFailure(jobs.findViewById(R.id.pull_refresh_view), list, server.state.seed.jobs.size());

        State.User me = signIn();
        State.Post first = null;
        for (int i = 0; i < 11; i++) {
            State.Post p = ServeJobsTest.post(me, "台灯" + i);
            // Keeps only the first post made. Every comment goes on that one post, so it ends up
            // with 11.
            first = first == null ? p : first;
            State.Comment c = new State.Comment();
            c.id = server.state.next();
            c.postId = first.id;
            // The comments come from another user to the signed-in one, so they count as received.
            c.fromUserId = "2";
            c.toUserId = me.userId;
            server.state.comments.add(c);
        }
        SecondhandActivity market = open(SecondhandActivity.class);
        ListView posts = market.findViewById(R.id.listview);
        waitFor(() -> posts.getAdapter().getCount() == 11);
        // The expected rows are one more than the server's post count, with the posts capped at
        // 20.
        loadMoreAfterAFailure(market.findViewById(R.id.pull_refresh_view), posts, 1 + Math.min(20, server.state.posts.size()));

        Secondbean post = new Secondbean();
        post.id = first.id;
        SecondhandDetailActivity detail = open(SecondhandDetailActivity.class, new Intent().putExtra("data", post));
        ListView comments = detail.findViewById(R.id.listview);
        waitFor(() -> comments.getAdapter().getCount() == 11);
        // The detail list goes from 11 rows to 12 after the retried load.
        loadMoreAfterAFailure(detail.findViewById(R.id.pull_refresh_view), comments, 12);

        MySecondhandActivity mine = open(MySecondhandActivity.class);
        ((ViewPager) mine.findViewById(R.id.view_pager)).setCurrentItem(1);
        for (Fragment f : Arrays.asList(ServeJobsTest.fragment(mine, MySentFragment.class), ServeJobsTest.fragment(mine, MyMsgFragment.class))) {
            ListView rows = f.getView().findViewById(R.id.listview);
            // Both of my-area's lists start at 10 rows and must reach 11 after the retry.
            waitFor(() -> rows.getAdapter().getCount() == 10);
            loadMoreAfterAFailure(f.getView().findViewById(R.id.pull_refresh_view), rows, 11);
        }
    }

    @Test
    public void myAreaListsItsRowsInAViewMadeAnew() {
        State.User me = signIn();
        ServeJobsTest.post(me, "旧风扇");
        State.Comment c = new State.Comment();
        c.fromUserId = "2";
        c.toUserId = me.userId;
        server.state.comments.add(c);
        MySecondhandActivity mine = open(MySecondhandActivity.class);
        ((ViewPager) mine.findViewById(R.id.view_pager)).setCurrentItem(1);
        FragmentManager fm = mine.getSupportFragmentManager();
        for (Fragment f : Arrays.asList(ServeJobsTest.fragment(mine, MySentFragment.class), ServeJobsTest.fragment(mine, MyMsgFragment.class))) {
            ListView before = f.getView().findViewById(R.id.listview);
            // Waits for the single row before the view is torn down.
            waitFor(() -> before.getAdapter().getCount() == 1);
            // `commitNow` runs detach and attach at once, so the fragment's view is destroyed and
            // built again before the next line.
            fm.beginTransaction().detach(f).commitNow();
            fm.beginTransaction().attach(f).commitNow();
            // Checked at once, without `waitFor`: the view made anew must already carry the row.
            assertEquals(1, ((ListView) f.getView().findViewById(R.id.listview)).getCount());
        }
    }

    @Test
    public void aReusedRowKeepsNothingOfTheRowBefore() {
        Host a = open(Host.class);
        ReleaseActivity b = open(ReleaseActivity.class);
        String image = server.state.pic("fan");
        // `full` fills every part of a row. `bare` and `blank` leave them empty, so a row bound to
        // them must show nothing left over from `full`.
        Secondbean full = new Secondbean(), bare = new Secondbean(), blank = new Secondbean();
        full.picList = new ArrayList<>();
        full.picList.add(full.new Piclist());
        full.picList.get(0).image = image;
        full.user = full.new User();
        full.user.headPic = image;
        full.user.nickname = "阿芳";
        // Creation time as a millisecond count held in a string.
        full.createDate = "1480000000000";
        bare.picList = new ArrayList<>();
        View row = reused(new SecondhandAdapter(a, 50, Arrays.asList(full, bare)));
        // After reuse, the picture, head, name and time all read empty, so the joined string is
        // just the two separators.
        assertEquals("||", picture(row, R.id.iv_pic1) + "|" + picture(row, R.id.iv_head) + "|" + text(row, R.id.tv_name) + text(row, R.id.tv_time));
        assertEquals("", picture(reused(new MySentAdapter(a, 50, Arrays.asList(full, bare), null)), R.id.iv_pic1));

        PinghLunBean said = new PinghLunBean(), plain = new PinghLunBean();
        // Both comments share one user object; only `said` has a picture and a time.
        said.fromUser = plain.fromUser = said.new PinLunUser();
        said.pic = image;
        said.createDate = full.createDate;
        row = reused(new PingLunAdapter(a, Arrays.asList(said, plain), "1"));
        assertEquals("|", picture(row, R.id.iv_head1) + "|" + text(row, R.id.tv_time));
        ServeBean job = new ServeBean();
        job.createDate = full.createDate;
        assertEquals("", text(reused(new ServeAdapter(a, Arrays.asList(job, new ServeBean()))), R.id.tv_time));
        RadioList programme = new RadioList(), other = new RadioList();
        programme.image = image;
        assertEquals("", picture(reused(new RadioAdapter(a, Arrays.asList(programme, other))), R.id.iv_pic));

        blank.picList = new ArrayList<>();
        blank.picList.add(blank.new Piclist());
        blank.picList.get(0).image = "";
        // Two adapters on different screens: `fromA` uses the recording `Host`, and `fromB` holds
        // a post whose only picture is an empty string.
        RecylerAdapter fromA = new RecylerAdapter(a, 50, 0, full), fromB = new RecylerAdapter(b, 50, 0, blank);
        RecylerAdapter.ViewHolder holder = fromA.onCreateViewHolder(null, 0);
        fromA.onBindViewHolder(holder, 0);
        // The click is routed through Host a, which records the detail screen instead of opening
        // it.
        holder.itemView.performClick();
        assertEquals(SecondhandDetailActivity.class.getName(), a.started.getComponent().getClassName());
        // Binds `blank` into the holder `fromA` already filled; the picture must not keep `full`'s
        // image.
        fromB.onBindViewHolder(holder, 0);
        assertEquals("", picture(holder.itemView, R.id.iv_pic));
    }

    @Test
    public void aPictureThatCannotBeHadIsToldToTheUser() {
        ReleaseActivity release = open(ReleaseActivity.class);
        AdapterView<?> grid = release.findViewById(R.id.gv_images);
        for (int i = 0; i < 2; i++) {
            grid.performItemClick(null, 0, 0);
            ServeJobsTest.tap(dialog(), R.id.tv_register_xc);
            Intent pick = shadowOf(release).getNextStartedActivity();
            // Reset before each round, so the toast read below belongs to this round's failure.
            ShadowToast.reset();
            if (i == 0) {
                // First round: the gallery answers OK but with no data at all.
                shadowOf(release).receiveResult(pick, Activity.RESULT_OK, null);
            } else {
                // Second round: the gallery returns a content URI, and after idling the next
                // started activity answers with a "uri" extra of "x".
                shadowOf(release).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(android.net.Uri.parse("content://media/external/images/media/7")));
                idle();
                shadowOf(release).receiveResult(shadowOf(release).getNextStartedActivity(), Activity.RESULT_OK, new Intent().putExtra("uri", "x"));
            }
            assertEquals("获取图片失败", toast());
        }
        // Neither round added a picture, so only the add cell remains.
        assertEquals(1, grid.getAdapter().getCount());
    }

    @Test
    public void theRadioStartsOnlyWithItsProgrammeAndPausesWithTheScreen() {
        ActivityController<RadioActivity> radio = Robolectric.buildActivity(RadioActivity.class);
        offline(() -> {
            // Built offline, so the radio screen comes up without its programme.
            radio.setup();
            // The failed load's toast is read but not checked.
            toast();
        });
        // The start button, the progress view and the web view are all looked up inside the list
        // view.
        View header = radio.get().findViewById(R.id.listview);
        click(radio.get(), R.id.iv_start_radio);
        // Without a programme, tapping start leaves the button shown and the progress hidden.
        assertEquals(View.VISIBLE, header.findViewById(R.id.iv_start_radio).getVisibility());
        assertEquals(View.GONE, header.findViewById(R.id.pro).getVisibility());
        radio.pause();
        assertTrue(shadowOf((WebView) header.findViewById(R.id.webview)).wasOnPauseCalled());
        // Also checks a plain web page screen, loaded from the stub server's URL, pausing its web
        // view.
        WebViewActivity page = Robolectric.buildActivity(WebViewActivity.class, new Intent().putExtra("url", server.url())).setup().pause().get();
        assertTrue(shadowOf((WebView) page.findViewById(R.id.webview)).wasOnPauseCalled());
    }
}
