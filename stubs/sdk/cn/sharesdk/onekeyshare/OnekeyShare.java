// Stand-in for ShareSDK's share panel (cn.sharesdk.onekeyshare): show() shares nothing outside; it records this share
// in the static field "last" (tests read last.title, last.url, last.imageUrl, ... and can run last.customerListener,
// the app's own "copy link" button).
package cn.sharesdk.onekeyshare;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;

public class OnekeyShare {
    public static OnekeyShare last;
    public String title, titleUrl, text, imageUrl, url, comment, site, siteUrl, customerLabel;
    public View.OnClickListener customerListener;

    public void disableSSOWhenAuthorize() {
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setTitleUrl(String titleUrl) {
        this.titleUrl = titleUrl;
    }

    public void setText(String text) {
        this.text = text;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }

    public void setSite(String site) {
        this.site = site;
    }

    public void setSiteUrl(String siteUrl) {
        this.siteUrl = siteUrl;
    }

    public void setCustomerLogo(Bitmap logo, String label, View.OnClickListener listener) {
        customerLabel = label;
        customerListener = listener;
    }

    public void show(Context context) {
        last = this;
    }
}
