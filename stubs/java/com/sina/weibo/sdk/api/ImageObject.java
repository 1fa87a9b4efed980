// Stand-in for the Weibo SDK's com.sina.weibo.sdk.api.ImageObject, an image to share. Written for
// this app from its caller (ThermoHelpActivity); not the SDK's code.
package com.sina.weibo.sdk.api;

import android.graphics.Bitmap;

public class ImageObject {

    public Bitmap bitmap;

    public void setImageObject(Bitmap bitmap) {
        this.bitmap = bitmap;
    }
}
