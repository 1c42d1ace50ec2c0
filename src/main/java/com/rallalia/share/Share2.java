/*
 * A Builder collects share settings and build() copies them into an immutable Share2;
 * shareBySystem then wraps an ACTION_SEND intent in a chooser and starts it for result. The
 * builder checks nothing, so an unset type, uri or title reaches the intent as null, and an unset
 * request code stays -1.
 */
package com.rallalia.share;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

//通过系统分享面板分享文件
public class Share2 {
    private final Activity activity;
    private final String contentType;
    private final Uri shareFileUri;
    private final String title;
    private final String extra;
    private final int requestCode;

    private Share2(Builder builder) {
        activity = builder.activity;
        contentType = builder.contentType;
        shareFileUri = builder.shareFileUri;
        title = builder.title;
        extra = builder.extra;
        requestCode = builder.requestCode;
    }

    //结果回到activity的onActivityResult(requestCode)
    public void shareBySystem() {
        Intent send = new Intent(Intent.ACTION_SEND);
        send.setType(contentType);
        send.putExtra(Intent.EXTRA_STREAM, shareFileUri);
        send.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        if (extra != null && !extra.isEmpty()) {
            send.putExtra(Intent.EXTRA_TEXT, extra);
        }
        // A negative requestCode such as the default -1 makes startActivityForResult act like
        // startActivity, so no result comes back.
        activity.startActivityForResult(Intent.createChooser(send, title), requestCode);
    }

    public static class Builder {
        private final Activity activity;
        private String contentType;
        private Uri shareFileUri;
        private String title;
        private String extra;
        private int requestCode = -1;

        public Builder(Activity activity) {
            this.activity = activity;
        }

        public Builder setContentType(String contentType) {
            this.contentType = contentType;
            return this;
        }

        public Builder setShareFileUri(Uri shareFileUri) {
            this.shareFileUri = shareFileUri;
            return this;
        }

        public Builder setTitle(String title) {
            this.title = title;
            return this;
        }

        public Builder setExtra(String extra) {
            this.extra = extra;
            return this;
        }

        public Builder setOnActivityResult(int requestCode) {
            this.requestCode = requestCode;
            return this;
        }

        public Share2 build() {
            return new Share2(this);
        }
    }
}
