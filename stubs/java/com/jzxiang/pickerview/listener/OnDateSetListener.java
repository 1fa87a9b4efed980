// Stand-in for the app's copy of the jzxiang time-picker library (
// com.jzxiang.pickerview.listener.OnDateSetListener): the time picked in a picker dialog. Written for this app from its callers; not the library's code.
package com.jzxiang.pickerview.listener;

import android.support.v4.app.DialogFragment;

public interface OnDateSetListener {

    void onDateSet(DialogFragment dialog, long millseconds);
}
