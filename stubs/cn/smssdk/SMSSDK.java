// Stand-in for SMSSDK (SMS verification service): no SMS is sent here. getVerificationCode makes
// a random 4-digit code, remembers it per phone number and writes it to the log (Log.i tag
// "SMSSDK" and System.out) so the user can read it; submitVerificationCode checks a code against
// it. Results reach the registered EventHandlers through afterEvent on a background thread.
// Test accessor: SMSSDK.lastCode(phone) returns the last code made for that phone (or null).
package cn.smssdk;

import android.content.Context;
import android.util.Log;

import java.security.SecureRandom;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class SMSSDK {
    public static final int RESULT_COMPLETE = -1;
    public static final int RESULT_ERROR = 0;
    public static final int EVENT_GET_VERIFICATION_CODE = 2;
    public static final int EVENT_SUBMIT_VERIFICATION_CODE = 3;

    private static final List<EventHandler> handlers = new CopyOnWriteArrayList<>();
    private static final Map<String, String> codes = new ConcurrentHashMap<>();
    private static final SecureRandom random = new SecureRandom();
    private static final ExecutorService worker = Executors.newSingleThreadExecutor(r -> {
        Thread t = new Thread(r, "SMSSDK");
        t.setDaemon(true);
        return t;
    });

    private SMSSDK() {
    }

    public static void initSDK(Context context, String appKey, String appSecret) {
    }

    public static void registerEventHandler(EventHandler handler) {
        if (handler != null && !handlers.contains(handler)) handlers.add(handler);
    }

    public static void unregisterEventHandler(EventHandler handler) {
        handlers.remove(handler);
    }

    public static void getVerificationCode(String country, String phone) {
        if (phone == null || phone.trim().isEmpty()) {
            post(EVENT_GET_VERIFICATION_CODE, RESULT_ERROR, new IllegalArgumentException("empty phone number"));
            return;
        }
        String code = String.format("%04d", random.nextInt(10000));
        codes.put(key(country, phone), code);
        codes.put(phone.trim(), code);
        String line = "verification code for +" + country + " " + phone.trim() + ": " + code;
        Log.i("SMSSDK", line);
        System.out.println("SMSSDK: " + line);
        post(EVENT_GET_VERIFICATION_CODE, RESULT_COMPLETE, phone.trim());
    }

    /** Reports RESULT_COMPLETE (data: the phone) when code matches the last one made, else RESULT_ERROR. */
    public static void submitVerificationCode(String country, String phone, String code) {
        String expected = phone == null ? null : codes.get(key(country, phone));
        if (expected != null && expected.equals(code == null ? null : code.trim())) {
            post(EVENT_SUBMIT_VERIFICATION_CODE, RESULT_COMPLETE, phone.trim());
        } else {
            post(EVENT_SUBMIT_VERIFICATION_CODE, RESULT_ERROR, new IllegalArgumentException("wrong verification code"));
        }
    }

    /** The last code made for this phone number (any country), or null. For tests. */
    public static String lastCode(String phone) {
        return phone == null ? null : codes.get(phone.trim());
    }

    private static String key(String country, String phone) {
        return (country == null ? "" : country.trim()) + "|" + phone.trim();
    }

    private static void post(final int event, final int result, final Object data) {
        worker.execute(() -> {
            for (EventHandler h : handlers) h.afterEvent(event, result, data);
        });
    }
}
