// Stand-in for ShareSDK's share panel (cn.sharesdk.onekeyshare): show() shares nothing outside; it records this share
// in the static field "last" (tests read last.title, last.url, last.imageUrl and can run last.customerListener,
// the app's own "copy link" button). The other share texts are accepted and dropped.
package cn.sharesdk.onekeyshare;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;

public class OnekeyShare {
    public static OnekeyShare last;
    public String title, imageUrl, url;
    public View.OnClickListener customerListener;

    public void disableSSOWhenAuthorize() {
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setTitleUrl(String titleUrl) {
    }

    public void setText(String text) {
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setComment(String comment) {
    }

    public void setSite(String site) {
    }

    public void setSiteUrl(String siteUrl) {
    }

    public void setCustomerLogo(Bitmap logo, String label, View.OnClickListener listener) {
        customerListener = listener;
    }

    public void show(Context context) {
        last = this;
    }
}
