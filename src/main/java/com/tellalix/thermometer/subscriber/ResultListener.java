/*
 * Receives each value emitted to a LoadingSubscriber through onNext.
 */
package com.tellalix.thermometer.subscriber;

public interface ResultListener<T> {

  void onResult(T result);
}
