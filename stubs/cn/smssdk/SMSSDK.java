// Stand-in for SMSSDK (SMS verification service): no SMS is sent here. getVerificationCode asks
// the stand-in SMS service of stubs/backend (POST sms/code at the app's server setting,
// -Dminjian.baseUrl) to make a code for the phone; the service keeps it for the server's register
// and password checks and writes it to its standard output, and this stand-in, playing the phone
// that receives the SMS, writes it to the log (Log.i tag "SMSSDK") and System.out so the user can
// read it. Results reach the registered EventHandlers through afterEvent on a background thread.
package cn.smssdk;

import android.content.Context;
import android.util.Log;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class SMSSDK {
    public static final int RESULT_COMPLETE = -1;
    public static final int RESULT_ERROR = 0;
    public static final int EVENT_GET_VERIFICATION_CODE = 2;

    private static final List<EventHandler> handlers = new CopyOnWriteArrayList<>();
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

    public static void getVerificationCode(final String country, final String phone) {
        worker.execute(() -> {
            int result = RESULT_COMPLETE;
            Object data = phone;
            try {
                String line = "verification code for +" + country + " " + phone + ": " + requestCode(country, phone);
                Log.i("SMSSDK", line);
                System.out.println("SMSSDK: " + line);
            } catch (IOException | RuntimeException e) {
                result = RESULT_ERROR;
                data = e;
            }
            for (EventHandler h : handlers) h.afterEvent(EVENT_GET_VERIFICATION_CODE, result, data);
        });
    }

    /** The code the SMS service made and sent to the phone. */
    private static String requestCode(String country, String phone) throws IOException {
        String base = System.getProperty("minjian.baseUrl", "http://203.0.113.1:8180/");
        HttpURLConnection c = (HttpURLConnection) new URL(base + "sms/code?Zone=" + URLEncoder.encode(country, "UTF-8")
                + "&Phone=" + URLEncoder.encode(phone, "UTF-8")).openConnection();
        c.setRequestMethod("POST");
        try (InputStream in = c.getInputStream()) {
            JsonNode answer = new ObjectMapper().readTree(in);
            if (!answer.hasNonNull("Code")) throw new IOException(answer.path("ResponseStatus").path("Message").asText());
            return answer.get("Code").asText();
        } finally {
            c.disconnect();
        }
    }
}
