package com.pelvelin.minjian;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.pelvelin.minjian.ui.SplashActivity;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.annotation.LooperMode;

import java.time.Duration;
import java.util.concurrent.locks.LockSupport;

import backend.StubServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * Runs the app as a phone would, in Robolectric: the stand-in backend on 127.0.0.1, the launcher
 * activity under the real Application, the looper run until the main tabs show; then prints the
 * screen and the texts of its visible views. Started by start.sh; not part of the test suite.
 */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class Launch {

    public static void main(String[] args) {
        StubServer server = StubServer.start(Integer.getInteger("minjian.stub.port", 8180));
        System.setProperty("minjian.baseUrl", "http://127.0.0.1:" + server.port() + "/");
        JUnitCore.runClasses(Launch.class).getFailures().forEach(f -> System.out.println(f.getTrace()));
        server.stop();
        System.exit(0);
    }

    @Test
    public void run() {
        Activity screen = Robolectric.buildActivity(SplashActivity.class).setup().get();
        for (int step = 0; step < 20 && !screen.getClass().getSimpleName().equals("MainActivity_"); step++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            Intent next = Shadows.shadowOf(screen).getNextStartedActivity();
            if (next != null) {
                screen = Robolectric.buildActivity(classOf(next), next).setup().get();
            } else if (screen.getClass().getSimpleName().equals("GuideActivity_")) {
                // A first run shows the guide: page to its last page and tap the button there.
                ViewPager pager = screen.findViewById(R.id.guide_pager);
                pager.setCurrentItem(pager.getAdapter().getCount() - 1);
                shadowOf(Looper.getMainLooper()).idle();
                View enter = findEnter(pager);
                if (enter != null) {
                    enter.performClick();
                }
            }
        }
        // Background loads (ads, version) run on their own threads: give them time to answer.
        for (int i = 0; i < 30; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            LockSupport.parkNanos(100_000_000L);
        }
        System.out.println("Screen: " + screen.getClass().getName());
        print(screen.getWindow().getDecorView());
    }

    @SuppressWarnings("unchecked")
    private static Class<? extends Activity> classOf(Intent intent) {
        try {
            return (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    private static View findEnter(ViewGroup pager) {
        for (int i = 0; i < pager.getChildCount(); i++) {
            View enter = pager.getChildAt(i).findViewById(R.id.enter);
            if (enter != null && enter.getVisibility() == View.VISIBLE) {
                return enter;
            }
        }
        return null;
    }

    private static void print(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
