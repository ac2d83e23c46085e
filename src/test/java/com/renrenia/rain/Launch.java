/*
 * Builds the splash screen, advances the main looper's clock 3 s, and waits for it to start
 * another activity. It then builds that activity from the same intent and prints the stub server
 * address, both class names and a text dump of the reached screen's view tree.
 */
package com.renrenia.rain;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.renrenia.rain.home.SplashScreenActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.time.Duration;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start command (README): runs the manifest's launcher against the stub server, as the
 * host would, and prints the screen it reaches with that screen's texts. Not part of the tests.
 */
public class Launch extends RainTest {

    @Test
    public void start() {
        Activity splash = open(SplashScreenActivity.class);
        System.out.println("server: " + server.url());
        System.out.println("launcher: " + splash.getClass().getName());
        // Only simulated time passes, so posts delayed up to 3 s run without real waiting.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        waitFor(() -> shadowOf(splash).peekNextStartedActivity() != null);
        Intent intent = shadowOf(splash).getNextStartedActivity();
        // The started intent is only recorded, so the target is built here with it, which lets its
        // extras reach onCreate.
        Activity screen = Robolectric.buildActivity(activityClass(intent), intent).setup().get();
        System.out.println("screen: " + screen.getClass().getName());
        print(screen.getWindow().getDecorView());
    }

    @SuppressWarnings("unchecked")
    private static Class<? extends Activity> activityClass(Intent intent) {
        try {
            // Needs an explicit intent; the class is loaded by its component name.
            return (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void print(View view) {
        // Hidden and gone views are skipped together with all their children.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            CharSequence hint = ((TextView) view).getHint();
            // Non-empty text prints indented; an empty view with a hint prints the hint in
            // brackets, and otherwise nothing prints.
            if (text.length() > 0) {
                System.out.println("  " + text);
            } else if (hint != null) {
                System.out.println("  [" + hint + "]");
            }
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
