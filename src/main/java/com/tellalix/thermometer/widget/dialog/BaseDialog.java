/*
 * Abstract dialog base that runs three setup hooks, initView, initData and initListener in that
 * order, right after any of the three setContentView overloads has installed the content.
 * Subclasses fill in the hooks, and setFullScreen sizes the window to the default display.
 */
package com.tellalix.thermometer.widget.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

public abstract class BaseDialog extends Dialog {

    public BaseDialog(Context context, int theme) {
        super(context, theme);
    }

    @Override
    public void setContentView(int layoutResID) {
        // Super runs first so that the content exists when the hooks look up its views.
        super.setContentView(layoutResID);
        initView();
        initData();
        initListener();

    }

    @Override
    public void setContentView(View view) {
        super.setContentView(view);
        initView();
        initData();
        initListener();

    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        super.setContentView(view, params);
        initView();
        initData();
        initListener();

    }

    // 将对话框宽高设为屏幕宽高，参数不参与计算
    protected void setFullScreen(int w, int h) {
        Window window = getWindow();
        WindowManager.LayoutParams wl = window.getAttributes();
        WindowManager wm = getWindow().getWindowManager();
        Display d = wm.getDefaultDisplay(); // 获取屏幕宽、高用
        wl.height = d.getHeight();// 设置高
        wl.width = d.getWidth();// 设置宽
        // Writing the attributes back is what applies the new size to the window.
        window.setAttributes(wl);
    }

    protected abstract void initView();

    protected abstract void initData();

    protected abstract void initListener();
}
