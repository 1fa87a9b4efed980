// Stand-in for LitePal (org.litepal.LitePal): the set-up call that gives the DataSupport stand-in
// the application context. Written for this app from its callers; not the library's code.
package org.litepal;

import android.content.Context;

public class LitePal {

    static Context context;

    public static void initialize(Context appContext) {
        context = appContext.getApplicationContext();
    }

    public static Context getContext() {
        return context;
    }
}
