// Stand-in for ShareSDK's OnekeyShare: the share service is not available here. show() hands the
// title, text, URL and image URL to Android's own share chooser (ACTION_SEND, plain text) and
// otherwise counts as done; nothing is posted to any social network by this class.
package cn.sharesdk.onekeyshare;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

public class OnekeyShare {
    private String title, text, url, imageUrl, site;

    public void disableSSOWhenAuthorize() {
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setText(String text) {
        this.text = text;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public void setSite(String site) {
        this.site = site;
    }

    public void show(Context context) {
        StringBuilder body = new StringBuilder();
        for (String part : new String[] {text, url, imageUrl}) {
            if (part != null && !part.isEmpty()) body.append(body.length() > 0 ? "\n" : "").append(part);
        }
        Intent send = new Intent(Intent.ACTION_SEND).setType("text/plain")
                .putExtra(Intent.EXTRA_SUBJECT, title).putExtra(Intent.EXTRA_TEXT, body.toString());
        Intent chooser = Intent.createChooser(send, site);
        chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(chooser);
        } catch (RuntimeException e) {
            Log.w("ShareSDK", "no share target: " + e);
        }
    }
}
