package com.pelvelin.minjian;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.os.Parcel;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.pelvelin.minjian.message.request.LoginRequest;
import com.pelvelin.minjian.message.request.RegisterRequest;
import com.pelvelin.minjian.ui.MainActivity_;

import org.androidannotations.api.BackgroundExecutor;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

import java.io.IOException;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicLong;

import backend.StubServer;
import cn.smssdk.SMSSDK;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Base of the app's tests: the stand-in backend runs in this JVM and the app is pointed at it
 * before its Application starts; background work runs at once so a test can follow a job step by
 * step, calling idle() to let the main thread catch up.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

    private static StubServer server;

    private static final AtomicLong PHONES = new AtomicLong(System.currentTimeMillis() % 10_000_000L * 10);

    static {
        server = StubServer.start(0);
        System.setProperty("minjian.baseUrl", "http://127.0.0.1:" + server.port() + "/");
    }

    /**
     * Robolectric creates the first test's Application before it initialises the test class; this
     * makes it run the static block above first, so that Application already uses the backend.
     */
    @BeforeClass
    public static void startBackendFirst() {
    }

    @Before
    public void runBackgroundWorkAtOnce() {
        BackgroundExecutor.setExecutor(Runnable::run);
    }

    /**
     * Runs held background work on a worker thread and waits for it, so what it hands to the main
     * thread waits for the next idle().
     */
    protected static void runOnAWorker(List<Runnable> held) {
        Thread worker = new Thread(() -> held.forEach(Runnable::run));
        worker.start();
        try {
            worker.join();
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
    }

    /** Holds background work back until the test runs it, to tell what a tap does on the main thread. */
    protected static List<Runnable> holdBackgroundWork() {
        List<Runnable> held = new ArrayList<>();
        BackgroundExecutor.setExecutor(held::add);
        return held;
    }

    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected static ApiClient app() {
        return MyApplication_.getInstance();
    }

    // ---- users and sessions

    /** A phone number no other test has registered. */
    protected static String newPhone() {
        return String.format("139%08d", PHONES.incrementAndGet() % 100_000_000L);
    }

    /** Registers a user through the API; returns the user id. */
    protected static int register(String phone) {
        RegisterRequest request = new RegisterRequest();
        request.Phone = phone;
        request.Password = "secret1";
        request.VerifyCode = smsCode(phone, () -> SMSSDK.getVerificationCode("86", phone));
        return app().getApi().register(request).UserId;
    }

    /**
     * Runs the request for an SMS code and returns the code sent to the phone, read where a user
     * reads it: the SMSSDK lines of the app's log (the code comes on a background thread).
     */
    protected static String smsCode(String phone, Runnable request) {
        int before = smsLines(phone).size();
        request.run();
        long end = System.currentTimeMillis() + 10_000;
        List<String> lines = smsLines(phone);
        while (lines.size() == before && System.currentTimeMillis() < end) {
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
            lines = smsLines(phone);
        }
        assertTrue("no SMS code for " + phone, lines.size() > before);
        String last = lines.get(lines.size() - 1);
        idle();
        return last.substring(last.lastIndexOf(' ') + 1);
    }

    private static List<String> smsLines(String phone) {
        List<String> lines = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("SMSSDK")) {
            if (item.msg.contains(" " + phone + ":")) lines.add(item.msg);
        }
        return lines;
    }

    /** Logs in through the API and keeps the session as LoginActivity does: the user id and the cookies go to UserSession. */
    protected static int login(String phone) {
        LoginRequest request = new LoginRequest();
        request.UserName = phone;
        request.Password = "secret1";
        int userId = app().getApi().login(request).UserId;
        app().getPrefs().edit().userId().put(userId).ssId().put(app().getApi().getCookie("ss-id"))
                .ssPid().put(app().getApi().getCookie("ss-pid")).apply();
        return userId;
    }

    /** Registers a user with the phone and signs in as LoginActivity does; returns the user id. */
    protected static int signIn(String phone) {
        register(phone);
        return login(phone);
    }

    /** Registers a new user and signs in as LoginActivity does; returns the user id. */
    protected static int signIn() {
        return signIn(newPhone());
    }

    /** The payment provider's notification: only a test makes an order paid. */
    protected static void markPaid(int orderId) {
        String number = app().getApi().getOrder(orderId).OrderNumber;
        try {
            HttpURLConnection c = (HttpURLConnection) new URL(System.getProperty("minjian.baseUrl")
                    + "order/pay/notify?out_trade_no=" + number).openConnection();
            c.setRequestMethod("POST");
            assertEquals(200, c.getResponseCode());
        } catch (IOException e) {
            throw new AssertionError(e);
        }
    }

    // ---- screens

    /** Creates, starts and resumes the screen with a copy of the intent, then lets the main thread catch up. */
    protected static <T extends Activity> T start(Class<T> type, Intent intent) {
        T activity = Robolectric.buildActivity(type, copy(intent)).setup().get();
        idle();
        return activity;
    }

    /** Intents cross between screens as copies, as on a device. */
    protected static Intent copy(Intent intent) {
        Parcel parcel = Parcel.obtain();
        intent.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        Intent copy = Intent.CREATOR.createFromParcel(parcel);
        parcel.recycle();
        return copy;
    }

    /** The next intent the screen started, which must open the expected screen. */
    protected static Intent next(Activity from, Class<?> expected) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(expected.getName(), intent.getComponent().getClassName());
        return intent;
    }

    protected static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    protected static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    protected static String rowText(ListView list, int position, int id) {
        return ((TextView) list.getAdapter().getView(position, null, list).findViewById(id)).getText().toString();
    }

    protected static void type(Activity activity, int id, String text) {
        ((TextView) activity.findViewById(id)).setText(text);
    }

    protected static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        idle();
    }

    /** Presses the positive button of the latest alert dialog. */
    protected static void confirmDialog() {
        idle();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    /** Opens a main tab and closes the screen before the tab's background work answers. */
    protected static void answerAfterTheScreenHasGone(int tab) {
        ActivityController<MainActivity_> gone = Robolectric.buildActivity(MainActivity_.class).setup();
        idle();
        List<Runnable> held = holdBackgroundWork();
        click(gone.get(), tab);
        gone.pause().stop().destroy();
        BackgroundExecutor.setExecutor(Runnable::run);
        held.forEach(Runnable::run);
        idle();
    }

    /** Scrolls the list and lets it come to rest, as a finger does. */
    protected static void scrollToRest(AbsListView list) {
        try {
            Field f = AbsListView.class.getDeclaredField("mOnScrollListener");
            f.setAccessible(true);
            AbsListView.OnScrollListener scroll = (AbsListView.OnScrollListener) f.get(list);
            scroll.onScroll(list, 0, 1, list.getCount());
            scroll.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
        idle();
    }

    /** Taps the toolbar's up button. */
    protected static void navigateUp(Activity activity) {
        Toolbar toolbar = activity.findViewById(R.id.my_toolbar);
        for (int i = 0; i < toolbar.getChildCount(); i++) {
            if (toolbar.getChildAt(i) instanceof ImageButton) {
                toolbar.getChildAt(i).performClick();
            }
        }
        idle();
    }
}
