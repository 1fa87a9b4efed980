// Stand-in for the Weibo SDK's com.sina.weibo.sdk.api.WeiboMultiMessage, the content of a share.
// Written for this app from its caller (ThermoHelpActivity); not the SDK's code.
package com.sina.weibo.sdk.api;

public class WeiboMultiMessage {

    /**
     * Only the image; the SDK's message also carries text and media objects.
     */
    public ImageObject imageObject;
}
