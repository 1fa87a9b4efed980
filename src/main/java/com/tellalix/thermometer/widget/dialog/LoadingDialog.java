/*
 * Dialog with the style_dialog theme that shows the view_progress layout sized to the whole
 * screen, can be cancelled by the user, and has empty setup hooks.
 */
package com.tellalix.thermometer.widget.dialog;

import android.content.Context;

import com.tellalix.thermometer.R;

public class LoadingDialog extends BaseDialog {

    public LoadingDialog(Context context) {
        super(context, R.style.style_dialog);
        setContentView(R.layout.view_progress);
        setFullScreen(-1, -1);
        setCancelable(true);
    }

    @Override
    protected void initView() {
    }

    @Override
    protected void initData() {
    }

    @Override
    protected void initListener() {

    }
}
