// Stand-in for ShareSDK's PlatformActionListener: the callback interface a Platform reports to.
// The stand-in Platform calls it on the main (UI) thread, after authorize() has returned.
package cn.sharesdk.framework;

import java.util.HashMap;

public interface PlatformActionListener {
    void onComplete(Platform platform, int action, HashMap<String, Object> res);

    void onError(Platform platform, int action, Throwable t);

    void onCancel(Platform platform, int action);
}
