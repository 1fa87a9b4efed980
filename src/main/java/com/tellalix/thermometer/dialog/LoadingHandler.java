/*
 * Shows or dismisses a LoadingDialog in response to messages 0x01 and 0x02, so the dialog work
 * happens on the thread whose Looper this handler was created on.
 */
package com.tellalix.thermometer.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Message;

import com.tellalix.thermometer.widget.dialog.LoadingDialog;

public class LoadingHandler extends Handler {

  private Context context;
  private LoadingDialog dialog;
  private CancelCallback callback;
  private boolean cancelable;

  public LoadingHandler(Context context, CancelCallback callback, boolean cancelable) {
    this.context = context;
    this.callback = callback;
    this.cancelable = cancelable;
  }

  private void showDialog() {
    // A dialog is created and shown only when none is held, so repeated show messages do nothing
    // until a dismiss clears the field.
    if (dialog == null) {
      dialog = new LoadingDialog(context);
      dialog.setCancelable(cancelable);
      if (cancelable) {
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
          @Override
          public void onCancel(DialogInterface dialog) {
            callback.onCancel();
          }
        });
      }
      if (dialog.isShowing()) return;
      dialog.show();
    }
  }

  private void dismissDialog() {
    if (null != dialog) {
      dialog.dismiss();
      // Cleared so the next show message builds a new dialog.
      dialog = null;
    }
  }

  @Override public void handleMessage(Message msg) {
    switch (msg.what) {
      case 0x01:
        showDialog();
        break;
      case 0x02:
        dismissDialog();
        break;
    }
  }
}
