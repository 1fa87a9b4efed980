/*
 * Callback run when the user cancels a cancelable loading dialog.
 */
package com.tellalix.thermometer.dialog;

public interface CancelCallback {

  void onCancel();
}
