package com.renrenia.rain.serve;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListAdapter;

import com.renrenia.rain.R;
import com.renrenia.rain.RainTest;
import com.renrenia.rain.bean.Secondbean;
import com.renrenia.rain.bean.ServeBean;
import com.renrenia.rain.home.MainActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowEnvironment;

import java.util.ArrayList;

import stubserver.State;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/** The checks and branches of the serve screens that jobs 27-31 rest on. */
public class ServeRulesTest extends RainTest {

    @Test
    public void publishNeedsTitlePriceContentAndAPictureInThatOrder() {
        signIn();
        int posts = server.state.posts.size();
        ReleaseActivity release = open(ReleaseActivity.class);
        String[] missing = {"请输入标题", "请输入价格", "请输入宝贝描述", "请至少添加一张图片"};
        int[] fields = {R.id.et_title, R.id.et_money, R.id.et_content};
        for (int i = 0; i < missing.length; i++) {
            assertEquals(missing[i], refusalOf(release, R.id.tv_commit));
            if (i < fields.length) {
                type(release, fields[i], "12");
            }
        }
        idle();
        assertFalse(release.isFinishing());
        assertEquals(posts, server.state.posts.size());
    }

    @Test
    public void noCardOrACancelledCameraAddsNoPicture() {
        ReleaseActivity release = open(ReleaseActivity.class);
        AdapterView<?> grid = release.findViewById(R.id.gv_images);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
        grid.performItemClick(null, 0, 0);
        ServeJobsTest.tap(dialog(), R.id.tv_register_pz);
        assertEquals("没有找到SD卡，无法拍照", toast());
        assertNull(shadowOf(release).getNextStartedActivity());

        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        Robolectric.setupContentProvider(ServeJobsTest.MediaStand.class, MediaStore.AUTHORITY);
        grid.performItemClick(null, 0, 0);
        ServeJobsTest.tap(dialog(), R.id.tv_register_pz);
        shadowOf(release).receiveResult(shadowOf(release).getNextStartedActivity(), Activity.RESULT_CANCELED, null);
        idle();
        assertNull(shadowOf(release).getNextStartedActivity());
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
        Intent edit = new Intent().putExtra("flag", 1).putExtra("data", post);
        ReleaseActivity release = open(ReleaseActivity.class, edit);
        AdapterView<?> grid = release.findViewById(R.id.gv_images);
        ListAdapter cells = (ListAdapter) grid.getAdapter();
        View addCell = cells.getView(3, null, grid);
        assertEquals(View.GONE, addCell.findViewById(R.id.iv_image).getVisibility());
        grid.performItemClick(null, 0, 0);
        assertEquals(View.VISIBLE, cells.getView(2, addCell, grid).findViewById(R.id.iv_image).getVisibility());
    }

    @Test
    public void salaryShowsNegotiableAboveBelowOrARange() {
        String[][] cases = {{"", "", "薪资面议", ""}, {"", "2000", "2000", "元/月以下"},
                {"80", "", "80", "元/月以上"}, {"1200", "1500", "1200-1500", "元/月"}};
        for (String[] c : cases) {
            ServeBean job = new ServeBean();
            job.salaryMin = c[0];
            job.salaryMax = c[1];
            ServeDetailActivity detail = open(ServeDetailActivity.class, new Intent().putExtra("data", job));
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
        waitFor(() -> {
            click(main, R.id.tv_secondhand);
            return "2".equals(next(main, SecondhandActivity.class).getStringExtra("msgcount"));
        });
        click(main, R.id.tv_secondhand);
        SecondhandActivity market = open(SecondhandActivity.class, next(main, SecondhandActivity.class));
        View badge = market.findViewById(R.id.tv_right_secondhand);
        assertEquals(View.VISIBLE, badge.getVisibility());
        assertEquals("2", text(market, R.id.tv_right_secondhand));
        click(market, R.id.rl_right);
        Intent mine = next(market, MySecondhandActivity.class);
        shadowOf(market).receiveResult(mine, Activity.RESULT_CANCELED, null);
        assertEquals(View.VISIBLE, badge.getVisibility());
        shadowOf(market).receiveResult(mine, Activity.RESULT_OK, null);
        assertEquals(View.GONE, badge.getVisibility());
        assertEquals(View.GONE, open(SecondhandActivity.class).findViewById(R.id.tv_right_secondhand).getVisibility());
    }
}
