/*
 * Wraps an Rx subscription with a loading dialog. onStart posts a show message to a
 * LoadingHandler, completion or error posts a dismiss, and each onNext value goes to the
 * ResultListener. Cancelling the dialog calls onCancel, which unsubscribes.
 */
package com.tellalix.thermometer.subscriber;

import rx.Subscriber;

import android.content.Context;
import android.widget.Toast;

import com.tellalix.thermometer.dialog.CancelCallback;
import com.tellalix.thermometer.dialog.LoadingHandler;
import com.tellalix.thermometer.util.ResourceUtils;

public class LoadingSubscriber<T> extends Subscriber<T> implements CancelCallback {

  private ResultListener listener;
  private LoadingHandler loadingHandler;
  private Context context;

  public LoadingSubscriber(ResultListener listener, Context context) {
    this(listener, context, true);
  }

  public LoadingSubscriber(ResultListener listener, Context context, boolean withDialog) {
    initialize(listener, context, withDialog);
  }

  private void initialize(ResultListener listener, Context context, boolean withDialog) {
    this.listener = listener;
    this.context = context;

    // With withDialog false no handler is created, so no dialog is ever shown.
    if (withDialog) {
      loadingHandler = new LoadingHandler(context, this, true);
    }
  }

  private void showLoading() {
    if (loadingHandler != null) {
      // The message is posted rather than shown directly, so the dialog is handled on the
      // handler's thread; show and dismiss arrive in order through the same queue.
      loadingHandler.obtainMessage(0x01).sendToTarget();
    }
  }

  private void hideLoading() {
    if (null != loadingHandler) {
      loadingHandler.obtainMessage(0x02).sendToTarget();
      // Dropping the handler makes any later hide or show call a no-op.
      loadingHandler = null;
    }
  }

  @Override public void onStart() {
    showLoading();
  }

  @Override public void onCompleted() {
    hideLoading();
  }

  @Override public void onError(Throwable ex) {
    String errorMessage = ResourceUtils.getErrorMessage(ex);
    Toast.makeText(context, errorMessage, Toast.LENGTH_SHORT).show();
    hideLoading();
  }

  @Override public void onCancel() {
    if (!isUnsubscribed()) {
      unsubscribe();
    }
  }

  @Override public void onNext(T t) {
    if (listener != null) {
      listener.onResult(t);
    }
  }
}
