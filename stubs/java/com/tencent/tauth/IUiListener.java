// Stand-in for the QQ SDK's com.tencent.tauth.IUiListener, the result of a share. Written for this
// app from its caller (ThermoHelpActivity); not the SDK's code.
package com.tencent.tauth;

public interface IUiListener {

    void onComplete(Object response);

    void onError(UiError error);

    void onCancel();
}
