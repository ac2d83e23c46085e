/*
 * Runs the job offers, second-hand market, my second-hand area and radio screens against the test
 * server's seeded and test-added state. post puts a member's post, with one picture, at the head
 * of the server's list. row builds an adapter row for reading, tap clicks inside a dialog and
 * drains the main looper, and fragment finds a hosted fragment by type. MediaStand and addPhoto
 * together let the publish screen complete a camera or gallery pick followed by a crop. Tests that
 * change posts also check the application's refresh flags, which tell the market and my
 * second-hand screens to reload.
 */
package com.renrenia.rain.serve;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.ListView;

import com.renrenia.rain.R;
import com.renrenia.rain.RainTest;
import com.renrenia.rain.base.RainApplication;
import com.renrenia.rain.util.SharedPreferencesUtils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;

import java.util.Map;

import stubserver.State;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Job offers, the second-hand market, my second-hand area, the radio. */
public class ServeJobsTest extends RainTest {

    /** A post of this member with one server picture. */
    static State.Post post(State.User u, String title) {
        // Ids come from server.state.next, so they do not collide with seeded ones. The single
        // picture is 300 by 300.
        State.Post p = new State.Post();
        p.id = server.state.next();
        p.userId = u.userId;
        p.title = title;
        p.price = "35";
        p.content = "九成新";
        // The creation date is stored as a millisecond timestamp string.
        p.createDate = String.valueOf(System.currentTimeMillis());
        State.Pic pic = new State.Pic();
        pic.id = server.state.next();
        pic.image = server.state.pic("fan");
        pic.width = pic.height = "300";
        p.picList.add(pic);
        // Inserted at index 0, the post is the newest, which is what the list screens show first.
        server.state.posts.add(0, p);
        return p;
    }

    static View row(ListView list, int position) {
        // A new row is built with no recycled view, so reading it does not depend on which rows
        // are currently laid out on screen.
        return list.getAdapter().getView(position, null, list);
    }

    static void tap(Dialog dialog, int id) {
        dialog.findViewById(id).performClick();
        // idle runs the click's queued main-looper work, so a dismissal, a started activity or a
        // request is in place before the test checks it.
        idle();
    }

    static <T extends Fragment> T fragment(MySecondhandActivity screen, Class<T> type) {
        // Returns the first attached fragment of the requested type. The type name in the
        // AssertionError shows which tab was missing.
        for (Fragment f : screen.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f)) {
                return type.cast(f);
            }
        }
        throw new AssertionError(type.getSimpleName());
    }

    /** The host's media store, as far as a camera intent needs it: a scanned file gets a content address. */
    public static class MediaStand extends ContentProvider {
        /**
         * Whatever method the caller names, the reply Bundle holds one fixed content Uri under
         * Intent.EXTRA_STREAM. The other operations return null or 0.
         */
        @Override public Bundle call(String method, String arg, Bundle extras) {
            Bundle out = new Bundle();
            out.putParcelable(Intent.EXTRA_STREAM, Uri.parse("content://media/external/images/media/1"));
            return out;
        }
        @Override public boolean onCreate() { return true; }
        @Override public Cursor query(Uri u, String[] p, String s, String[] a, String o) { return null; }
        @Override public String getType(Uri u) { return null; }
        @Override public Uri insert(Uri u, ContentValues v) { return null; }
        @Override public int delete(Uri u, String s, String[] a) { return 0; }
        @Override public int update(Uri u, ContentValues v, String s, String[] a) { return 0; }
    }

    /** Taps the add cell, takes a photo or picks one, and answers the picker and the crop with a picture. */
    static void addPhoto(ReleaseActivity release, boolean camera) {
        AdapterView<?> grid = release.findViewById(R.id.gv_images);
        // The add cell is the grid's last item, hence count minus one. A null view is enough for
        // the item listener.
        grid.performItemClick(null, grid.getAdapter().getCount() - 1, 0);
        // The dialog offers the camera (tv_register_pz) or the gallery (tv_register_xc). The next
        // started intent must carry the matching action.
        tap(dialog(), camera ? R.id.tv_register_pz : R.id.tv_register_xc);
        Intent source = shadowOf(release).getNextStartedActivity();
        assertEquals(camera ? "android.media.action.IMAGE_CAPTURE" : Intent.ACTION_PICK, source.getAction());
        // A camera reply carries no data, while a gallery reply carries a content Uri.
        shadowOf(release).receiveResult(source, Activity.RESULT_OK,
                camera ? null : new Intent().setData(Uri.parse("content://media/external/images/media/7")));
        idle();
        // The source result makes the screen start a crop. Answering it with a 150 by 150 bitmap
        // under "data" adds the picture to the grid.
        Intent crop = shadowOf(release).getNextStartedActivity();
        assertEquals("com.android.camera.action.CROP", crop.getAction());
        shadowOf(release).receiveResult(crop, Activity.RESULT_OK,
                new Intent().putExtra("data", Bitmap.createBitmap(150, 150, Bitmap.Config.ARGB_8888)));
        idle();
    }

    @Test
    public void jobOffers_listDetailAndCall() {
        ServeActivity jobs = open(ServeActivity.class);
        ListView list = jobs.findViewById(R.id.listview);
        // The first page of job offers holds ten rows.
        waitFor(() -> list.getAdapter().getCount() == 10);
        Map<String, String> job = server.state.seed.jobs.get(1);
        assertEquals(job.get("title"), text(row(list, 1), R.id.tv_title));
        // The salary cell joins the minimum and maximum with a dash and appends the monthly unit.
        assertEquals(job.get("salaryMin") + "-" + job.get("salaryMax") + "元/月", text(row(list, 1), R.id.tv_money));

        list.performItemClick(null, 1, 0);
        ServeDetailActivity detail = open(ServeDetailActivity.class, next(jobs, ServeDetailActivity.class));
        assertEquals(job.get("company"), text(detail, R.id.tv_company));
        assertEquals(job.get("phone"), text(detail, R.id.tv_phone));

        click(detail, R.id.rl_call);
        Dialog call = dialog();
        // The dialog's text is read through its root view, because text() takes a view to search.
        assertEquals("拨打" + job.get("phone") + "?", text(call.findViewById(R.id.tv_content).getRootView(), R.id.tv_content));
        tap(call, R.id.tv_sure);
        Intent dial = shadowOf(detail).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, dial.getAction());
        // Confirming places an ACTION_CALL intent whose data is the tel: form of the job's phone
        // number.
        assertEquals("tel:" + job.get("phone"), dial.getDataString());
    }

    @Test
    public void market_listBannerAndPostDetail() {
        // The market only needs a userId in preferences, not a full sign-in.
        SharedPreferencesUtils.getInstance().putString("userId", "1");
        SecondhandActivity market = open(SecondhandActivity.class);
        ListView list = market.findViewById(R.id.listview);
        // Row 0 is a header, and at most ten posts follow. For example, four posts give five rows;
        // row 1 is the newest post.
        waitFor(() -> list.getAdapter().getCount() == 1 + Math.min(10, server.state.posts.size()));
        State.Post newest = server.state.posts.get(0);
        row(list, 1).performClick();
        SecondhandDetailActivity byRow = open(SecondhandDetailActivity.class, next(market, SecondhandDetailActivity.class));
        assertEquals(newest.title, text(byRow.findViewById(R.id.listview), R.id.tv_title));

        ViewPager banner = market.findViewById(R.id.vp_advertisement);
        waitFor(() -> banner.getChildCount() > 0);
        banner.getChildAt(0).findViewById(R.id.iv_pic).performClick();
        Intent byBanner = next(market, SecondhandDetailActivity.class);
        // The first banner picture opens post "501". Its detail list has a header row plus two
        // comments, hence a count of 3.
        assertEquals("501", byBanner.getStringExtra("id"));
        SecondhandDetailActivity detail = open(SecondhandDetailActivity.class, byBanner);
        ListView comments = detail.findViewById(R.id.listview);
        // The header row exists before its data arrives, so the test also waits for a non-empty
        // title.
        waitFor(() -> comments.getAdapter().getCount() == 3 && text(comments, R.id.tv_title).length() > 0);
        assertEquals("二手自行车", text(comments, R.id.tv_title));
        assertEquals("¥ 150", text(comments, R.id.tv_price));
        assertEquals("阿芳", text(row(comments, 1), R.id.tv_name));
        // The first comment addresses no one, so tv_touser is hidden. The second names the user it
        // replies to.
        assertEquals(View.GONE, row(comments, 1).findViewById(R.id.tv_touser).getVisibility());
        assertEquals("@ 阿芳", text(row(comments, 2), R.id.tv_touser));
        ListView pics = comments.findViewById(R.id.lv_pics);
        // The header's picture list holds the post's two pictures.
        assertEquals(2, pics.getAdapter().getCount());
    }

    @Test
    public void publishWithPhotos_thenEdit() {
        // Mounted external storage and a provider under MediaStore.AUTHORITY must both be in place
        // before the camera flow runs.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        Robolectric.setupContentProvider(MediaStand.class, MediaStore.AUTHORITY);
        State.User me = signIn();
        SecondhandActivity market = open(SecondhandActivity.class);
        click(market, R.id.iv_add);
        Intent toRelease = next(market, ReleaseActivity.class);
        ReleaseActivity release = open(ReleaseActivity.class, toRelease);
        addPhoto(release, true);
        type(release, R.id.et_title, "旧吉他");
        type(release, R.id.et_money, "200");
        type(release, R.id.et_content, "送琴包");
        click(release, R.id.tv_commit);
        waitFor(release::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(release).getResultCode());
        State.Post p = server.state.posts.get(0);
        // The concatenation checks owner, title, price, content and one picture in a single
        // assertion.
        assertEquals(me.userId + "旧吉他200送琴包1", p.userId + p.title + p.price + p.content + p.picList.size());
        String firstPic = p.picList.get(0).id;
        // The market started the publish screen for a result. Handing it RESULT_OK makes it
        // reload, putting the new title at row 1.
        shadowOf(market).receiveResult(toRelease, Activity.RESULT_OK, null);
        ListView list = market.findViewById(R.id.listview);
        waitFor(() -> list.getAdapter().getCount() > 1 && "旧吉他".equals(text(row(list, 1), R.id.tv_title)));

        // The controller is kept so the screen can be paused and resumed at the end.
        ActivityController<MySecondhandActivity> mine = Robolectric.buildActivity(MySecondhandActivity.class).setup();
        ListView sent = fragment(mine.get(), MySentFragment.class).getView().findViewById(R.id.listview);
        waitFor(() -> sent.getAdapter().getCount() == 1);
        row(sent, 0).findViewById(R.id.iv_bianji).performClick();
        ReleaseActivity edit = open(ReleaseActivity.class, next(mine.get(), ReleaseActivity.class));
        assertEquals("旧吉他", text(edit, R.id.et_title));
        AdapterView<?> grid = edit.findViewById(R.id.gv_images);
        // Together with addPhoto, tapping the existing picture cell leaves the post with exactly
        // one picture whose id differs from the first, as the wait below requires.
        grid.performItemClick(null, 0, 0);
        addPhoto(edit, false);
        type(edit, R.id.et_money, "180");
        click(edit, R.id.tv_commit);
        waitFor(() -> edit.isFinishing() && p.picList.size() == 1 && !p.picList.get(0).id.equals(firstPic));
        assertEquals("180", p.price);
        // Saving an edit sets isSecondRefresh.
        assertTrue(RainApplication.getInstance().isSecondRefresh);
        // Pausing and resuming makes the screen reload the edited price and then clear
        // isMySecondRefresh.
        mine.pause().resume();
        waitFor(() -> "180".equals(text(row(sent, 0), R.id.tv_price)));
        assertFalse(RainApplication.getInstance().isMySecondRefresh);
    }

    @Test
    public void mySecondhand_postsDeleteAndComments() {
        State.User me = signIn();
        State.Post p = post(me, "旧台灯");
        // An unread comment from user "2" on the member's post, dated like the post.
        State.Comment c = new State.Comment();
        c.id = server.state.next();
        c.postId = p.id;
        c.fromUserId = "2";
        c.toUserId = me.userId;
        c.content = "台灯还在吗？";
        c.createDate = p.createDate;
        server.state.comments.add(c);

        MySecondhandActivity mine = open(MySecondhandActivity.class);
        // The screen sets RESULT_OK once it has loaded the messages, and by then the server has
        // marked the comment read.
        waitFor(() -> shadowOf(mine).getResultCode() == Activity.RESULT_OK);
        assertTrue(c.read);
        ((ViewPager) mine.findViewById(R.id.view_pager)).setCurrentItem(1);
        ListView msgs = fragment(mine, MyMsgFragment.class).getView().findViewById(R.id.listview);
        waitFor(() -> msgs.getAdapter().getCount() == 1);
        // The sender's name is resolved from user "2".
        assertEquals("阿芳", text(row(msgs, 0), R.id.tv_name));
        assertEquals("台灯还在吗？", text(row(msgs, 0), R.id.tv_content));

        ListView sent = fragment(mine, MySentFragment.class).getView().findViewById(R.id.listview);
        waitFor(() -> sent.getAdapter().getCount() == 1);
        assertEquals("旧台灯", text(row(sent, 0), R.id.tv_title));
        row(sent, 0).findViewById(R.id.iv_delete).performClick();
        // Confirming deletion removes the post from the server and the list, and sets
        // isSecondRefresh so the market reloads.
        tap(dialog(), R.id.tv_sure);
        waitFor(() -> sent.getAdapter().getCount() == 0);
        assertFalse(server.state.posts.contains(p));
        assertTrue(RainApplication.getInstance().isSecondRefresh);
    }

    @Test
    public void radio_defaultProgrammeAndList() {
        RadioActivity radio = open(RadioActivity.class);
        ListView list = radio.findViewById(R.id.listview);
        // Row 0 is the header with the default programme; one row per seeded radio programme
        // follows.
        waitFor(() -> list.getAdapter().getCount() == 1 + server.state.seed.radios.size());
        assertEquals("校园早间新闻", text(list, R.id.tv_title));
        click(radio, R.id.iv_start_radio);
        WebView player = list.findViewById(R.id.webview);
        // Starting play loads the first programme's address into the header's WebView and shows
        // its progress view.
        assertTrue(shadowOf(player).getLastLoadedUrl().endsWith("/video/1"));
        assertEquals(View.VISIBLE, list.findViewById(R.id.pro).getVisibility());

        // Position 2 is the second programme, which opens in WebViewActivity with its own address.
        list.performItemClick(null, 2, 0);
        Intent play = next(radio, WebViewActivity.class);
        WebViewActivity page = open(WebViewActivity.class, play);
        assertEquals("节目播放", text(page, R.id.tv_title));
        assertTrue(shadowOf((WebView) page.findViewById(R.id.webview)).getLastLoadedUrl().endsWith("/video/2"));

        click(radio, R.id.iv_right);
        // The right-hand icon offers a call to the radio's number through the same confirm dialog.
        assertEquals("拨打010-55501234?", text(dialog().findViewById(R.id.tv_content).getRootView(), R.id.tv_content));
    }
}
