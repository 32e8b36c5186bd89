// Stand-in for SMSSDK's EventHandler: receives the results of SMSSDK calls through afterEvent,
// on a background thread (see cn.smssdk.SMSSDK).
package cn.smssdk;

public class EventHandler {
    /** event: SMSSDK.EVENT_*; result: SMSSDK.RESULT_COMPLETE (data: the phone) or RESULT_ERROR (data: a Throwable). */
    public void afterEvent(int event, int result, Object data) {
    }
}
