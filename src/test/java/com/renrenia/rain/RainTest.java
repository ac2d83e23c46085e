package com.renrenia.rain;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.facebook.drawee.backends.pipeline.PipelineDraweeController;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.request.ImageRequest;

import com.renrenia.rain.util.SharedPreferencesUtils;

import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import stubserver.State;
import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Base of the tests: one stub server on 127.0.0.1 for the whole run, the app pointed at it
 * through rain.server, a signed-in member, and the steps a user takes on a screen.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class RainTest {

    protected static final StubServer server = StubServer.start(0);

    static {
        System.setProperty("rain.server", server.url());
    }

    /** A new member of the stub server (password 123456), signed in on the device as a phone login leaves it. */
    protected static State.User signIn() {
        State.User u = new State.User();
        u.userId = server.state.next();
        u.mobile = String.format("139%08d", Integer.parseInt(u.userId));
        u.password = "123456";
        u.name = "张三";
        u.nickname = "用户" + u.userId;
        u.gender = "1";
        u.school = "理工大学";
        u.headPic = server.state.pic("head");
        synchronized (server.state) {
            server.state.users.add(u);
        }
        SharedPreferencesUtils prefs = SharedPreferencesUtils.getInstance();
        prefs.putBoolean("is_login", true);
        String[][] values = {{"userId", u.userId}, {"mobile", u.mobile}, {"password", u.password}, {"name", u.name},
                {"nickname", u.nickname}, {"gender", u.gender}, {"school", u.school}, {"identity", ""}, {"address", ""},
                {"platform", "0"}, {"url", ""}};
        for (String[] v : values) {
            prefs.putString(v[0], v[1]);
        }
        return u;
    }

    /** Runs what is queued on the main looper (Retrofit delivers its replies there). */
    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Idles the main looper until the condition holds, for at most 10 s. */
    protected static void waitFor(BooleanSupplier condition) {
        long deadline = System.currentTimeMillis() + 10000;
        while (true) {
            idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > deadline) {
                fail("timed out waiting");
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    protected static <T extends Activity> T open(Class<T> screen, Intent intent) {
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    protected static <T extends Activity> T open(Class<T> screen) {
        return Robolectric.buildActivity(screen).setup().get();
    }

    /** Waits for the screen to start the next one, checks which and returns its intent. */
    protected static Intent next(Activity from, Class<?> screen) {
        waitFor(() -> shadowOf(from).peekNextStartedActivity() != null);
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return intent;
    }

    protected static void type(Activity screen, int id, String text) {
        ((TextView) screen.findViewById(id)).setText(text);
    }

    protected static void click(Activity screen, int id) {
        View view = screen.findViewById(id);
        assertNotNull(view);
        view.performClick();
    }

    protected static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    /** The text of a view inside a list row or another parent view. */
    protected static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    /** A row bound to the first item and then reused for the second. */
    protected static View reused(BaseAdapter adapter) {
        return adapter.getView(1, adapter.getView(0, null, null), null);
    }

    /** The address a picture view was last given: Fresco keeps it in the request of the view's controller. */
    protected static String picture(View parent, int id) {
        try {
            Field supplier = PipelineDraweeController.class.getDeclaredField("mDataSourceSupplier");
            supplier.setAccessible(true);
            Object s = supplier.get(((SimpleDraweeView) parent.findViewById(id)).getController());
            Field request = s.getClass().getDeclaredField("val$imageRequest");
            request.setAccessible(true);
            return ((ImageRequest) request.get(s)).getSourceUri().toString();
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** Sends a code on the screen, destroys it, and checks that its countdown no longer ticks. */
    protected static void countdownStopsAtDestroy(ActivityController<?> screen) {
        click(screen.get(), R.id.tv_sendcode);
        TextView send = (TextView) screen.get().findViewById(R.id.tv_sendcode);
        waitFor(() -> send.getText().toString().startsWith("还剩"));
        screen.pause().stop().destroy();
        String shown = send.getText().toString();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(shown, send.getText().toString());
    }

    /** The dialog that opened last. */
    protected static Dialog dialog() {
        return ShadowDialog.getLatestDialog();
    }

    /** Waits until a toast has shown since the last reset and returns its text. */
    protected static String toast() {
        waitFor(() -> ShadowToast.getLatestToast() != null);
        return ShadowToast.getTextOfLatestToast();
    }

    /** Taps the screen's control and returns the toast it shows, such as the refusal of a check. */
    protected static String refusalOf(Activity screen, int id) {
        ShadowToast.reset();
        click(screen, id);
        return toast();
    }

    /** Taps the control (of a dialog, say) and returns the toast it shows. */
    protected static String refusalOf(View control) {
        ShadowToast.reset();
        control.performClick();
        return toast();
    }
}
