package com.tellalix.thermometer;

/**
 * The receiving side of a contract: it is handed its presenter and told of failures.
 */
public interface ResultCallback<P> {

    void setPresenter(P presenter);

    /**
     * message comes from the failed call.
     */
    void onFailure(String message);
}
