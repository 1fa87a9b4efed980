/*
 * Groups controllers under Action without adding any members of its own.
 */
package com.tellalix.thermometer.module.home.contract;

import com.tellalix.thermometer.Action;

public interface Controller extends Action {


}
