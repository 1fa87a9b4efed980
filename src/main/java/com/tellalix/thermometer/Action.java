package com.tellalix.thermometer;

/**
 * The working side of a contract; execute() releases it when its screen goes away.
 */
public interface Action {

    /**
     * Called when its screen goes away.
     */
    void execute();
}
