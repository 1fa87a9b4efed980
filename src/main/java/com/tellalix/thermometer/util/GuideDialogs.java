/*
 * Builds full-screen guide overlays that each point at one view on screen. Each public method
 * inflates its own layout, finds the guide view inside it and gives it freshly decoded tip, hand
 * and sometimes arrow bitmaps. It then shows an AlertDialog whose custom title is that layout and
 * stretches the dialog window to the display's pixel size. Only after that does it give the guide
 * view the listener and the view to highlight, and start it. The shown dialog is returned so the
 * caller can close it, because back presses cannot.
 */
package com.tellalix.thermometer.util;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.annotation.DrawableRes;
import android.support.v7.app.AlertDialog;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.tellalix.thermometer.R;
import com.tellalix.thermometer.widget.guide_view.AlarmSetGuideView1;
import com.tellalix.thermometer.widget.guide_view.AlarmSetGuideView2;
import com.tellalix.thermometer.widget.guide_view.BindingGuideView1;
import com.tellalix.thermometer.widget.guide_view.BindingGuideView2;
import com.tellalix.thermometer.widget.guide_view.GuideConfirmListener;
import com.tellalix.thermometer.widget.guide_view.MyDeviceGuideView;
import com.tellalix.thermometer.widget.guide_view.TopAlarmSetGuideView;

public class GuideDialogs {


    /**
     * 首页点击报警设置
     *
     * @param context  上下文
     * @param clickBtn 需要高亮显示的view
     */
    public static AlertDialog showAlarmSetGuide3(Activity context, View clickBtn, GuideConfirmListener listener) {
        // The layout and the id looked up next must match: the generic findViewById infers
        // AlarmSetGuideView2, so a view of another type under that id throws ClassCastException.
        View contentView = View.inflate(context, R.layout.layout_alarm_set_guide_3, null);
        AlarmSetGuideView2 guideView = contentView.findViewById(R.id.alarm_set_guide_view);
        // loadBitmap decodes a new Bitmap on every call, so each dialog gets its own images.
        guideView.setTipView(loadBitmap(R.drawable.icon_alarm_set_hint_text3));
        guideView.setGuideHand(loadBitmap(R.drawable.icon_my_device_s));


        // The inflated layout is used as the dialog's custom title rather than its message or
        // body, and setCancelable(false) stops back presses from closing it.
        AlertDialog dialog = new AlertDialog.Builder(context, R.style.GuideAlertDialogStyle)
                .setCustomTitle(contentView)
                .setCancelable(false)
                .show();

        //全屏
        DisplayMetrics metrics = new DisplayMetrics();
        // The metrics are the default display's size in pixels, and they replace the window's
        // width and height in setDialogSize.
        context.getWindowManager().getDefaultDisplay().getMetrics(metrics);
        setDialogSize(dialog, metrics.widthPixels, metrics.heightPixels);

        // These three calls come after show() and the resize, so the guide view is handed its
        // target and started once its dialog is on screen at full size.
        guideView.setOnDismissListener(listener);
        guideView.setHighLightView(clickBtn);
        guideView.showGuide();

        return dialog;
    }


    /**
     * 首页点击报警设置
     *
     * @param context  上下文
     * @param clickBtn 需要高亮显示的view
     */
    public static AlertDialog showAlarmSetGuide2(Activity context, View clickBtn, GuideConfirmListener listener) {
        // Same flow as showAlarmSetGuide3, but with an AlarmSetGuideView1 and the second alarm-set
        // hint image; both share the guide view id.
        View contentView = View.inflate(context, R.layout.layout_alarm_set_guide_2, null);
        AlarmSetGuideView1 guideView = contentView.findViewById(R.id.alarm_set_guide_view);
        guideView.setTipView(loadBitmap(R.drawable.icon_alarm_set_hint_text2));
        guideView.setGuideHand(loadBitmap(R.drawable.icon_my_device_s));


        // The style and flags are the same for every guide dialog in this class.
        AlertDialog dialog = new AlertDialog.Builder(context, R.style.GuideAlertDialogStyle)
                .setCustomTitle(contentView)
                .setCancelable(false)
                .show();

        //全屏
        DisplayMetrics metrics = new DisplayMetrics();
        context.getWindowManager().getDefaultDisplay().getMetrics(metrics);
        setDialogSize(dialog, metrics.widthPixels, metrics.heightPixels);

        // The listener is passed through unchanged; this class never calls it itself.
        guideView.setOnDismissListener(listener);
        guideView.setHighLightView(clickBtn);
        guideView.showGuide();

        return dialog;
    }

    /**
     * 首页点击报警设置
     *
     * @param context  上下文
     * @param clickBtn 需要高亮显示的view
     */
    public static AlertDialog showMyDeviceGuide(Activity context, View clickBtn, int type, GuideConfirmListener listener) {
        View contentView = View.inflate(context, R.layout.layout_my_device_guide, null);
        MyDeviceGuideView guideView = contentView.findViewById(R.id.device_guide_view);
        // type selects the image set: 0 gives the my-device tip and arrow, and any other value,
        // such as 1 or -1, gives the first alarm-set tip and arrow.
        guideView.setTipView(type == 0 ? loadBitmap(R.drawable.icon_my_device_hint_text) : loadBitmap(R.drawable.icon_alarm_set_hint_text1));
        guideView.setGuideHand(loadBitmap(R.drawable.icon_my_device_s));
        // Only this guide and showUserGuide set an arrow bitmap.
        guideView.setArrow(type == 0 ? loadBitmap(R.drawable.icon_my_device_jt) : loadBitmap(R.drawable.icon_alarm_set_jt1));

        AlertDialog dialog = new AlertDialog.Builder(context, R.style.GuideAlertDialogStyle)
                .setCustomTitle(contentView)
                .setCancelable(false)
                .show();

        //全屏
        DisplayMetrics metrics = new DisplayMetrics();
        context.getWindowManager().getDefaultDisplay().getMetrics(metrics);
        setDialogSize(dialog, metrics.widthPixels, metrics.heightPixels);

        guideView.setOnDismissListener(listener);
        guideView.setHighLightView(clickBtn);
        guideView.showGuide();

        return dialog;
    }


    /**
     * @param context  上下文
     * @param clickBtn 需要高亮显示的view
     */
    public static AlertDialog showBindingGuide1(Activity context, View clickBtn, GuideConfirmListener listener) {
        // The binding guides use their own hand images, not the icon_my_device_s hand shared by
        // the alarm-set and device guides.
        View contentView = View.inflate(context, R.layout.layout_binding_hint_1, null);
        BindingGuideView1 guideView = contentView.findViewById(R.id.binding_guide_view);
        guideView.setTipView(loadBitmap(R.drawable.icon_binding_btn_hint_text));
        guideView.setGuideHand(loadBitmap(R.drawable.icon_binding_guide_s));


        AlertDialog dialog = new AlertDialog.Builder(context, R.style.GuideAlertDialogStyle)
                .setCustomTitle(contentView)
                .setCancelable(false)
                .show();

        //全屏
        DisplayMetrics metrics = new DisplayMetrics();
        context.getWindowManager().getDefaultDisplay().getMetrics(metrics);
        setDialogSize(dialog, metrics.widthPixels, metrics.heightPixels);

        guideView.setOnDismissListener(listener);
        guideView.setHighLightView(clickBtn);
        guideView.showGuide();

        return dialog;
    }


    /**
     * @param context  上下文
     * @param clickBtn 需要高亮显示的view
     */
    public static AlertDialog showBindingGuide2(Activity context, View clickBtn, GuideConfirmListener listener) {
        // Second binding step: it uses its own layout and a BindingGuideView2, found under the
        // same binding_guide_view id as the first step.
        View contentView = View.inflate(context, R.layout.layout_binding_hint_2, null);
        BindingGuideView2 guideView = contentView.findViewById(R.id.binding_guide_view);
        guideView.setTipView(loadBitmap(R.drawable.icon_binding_btn_hint_text2));
        guideView.setGuideHand(loadBitmap(R.drawable.icon_binding_guide_s2));


        AlertDialog dialog = new AlertDialog.Builder(context, R.style.GuideAlertDialogStyle)
                .setCustomTitle(contentView)
                .setCancelable(false)
                .show();

        //全屏
        DisplayMetrics metrics = new DisplayMetrics();
        context.getWindowManager().getDefaultDisplay().getMetrics(metrics);
        setDialogSize(dialog, metrics.widthPixels, metrics.heightPixels);

        guideView.setOnDismissListener(listener);
        guideView.setHighLightView(clickBtn);
        guideView.showGuide();

        return dialog;
    }


    /**
     * 首页点击报警设置
     *
     * @param context  上下文
     * @param clickBtn 需要高亮显示的view
     */
    public static AlertDialog showUserGuide(Activity context, View clickBtn, int type, GuideConfirmListener listener) {
        View contentView = View.inflate(context, R.layout.layout_user_guide_view, null);
        TopAlarmSetGuideView guideView = contentView.findViewById(R.id.user_guide_view);
        // The guide view receives the raw type as well as images chosen by it, so both must agree.
        guideView.setType(type);
        // As in showMyDeviceGuide, type 0 picks the home-screen alarm images and any other value
        // picks the battery images, for hand, arrows and tip alike.
        guideView.setGuideHand(type == 0 ? loadBitmap(R.drawable.icon_home_top_alarm_set) : loadBitmap(R.drawable.icon_my_device_battery_hand));
        guideView.setGuideArrows(type == 0 ? loadBitmap(R.drawable.jt_up_left) : loadBitmap(R.drawable.icon_battery_guide));
        guideView.setTipView(type == 0 ? loadBitmap(R.drawable.icon_alarm_hint_text) : loadBitmap(R.drawable.icon_battery_guide_text));


        AlertDialog dialog = new AlertDialog.Builder(context, R.style.GuideAlertDialogStyle)
                .setCustomTitle(contentView)
                .setCancelable(false)
                .show();

        //全屏
        DisplayMetrics metrics = new DisplayMetrics();
        context.getWindowManager().getDefaultDisplay().getMetrics(metrics);
        setDialogSize(dialog, metrics.widthPixels, metrics.heightPixels);

        guideView.setOnDismissListener(listener);
        guideView.setHighLightView(clickBtn);
        guideView.showGuide();

        return dialog;
    }


    /**
     * Resizes a dialog's window through its layout attributes; a width or height of 0 leaves that
     * dimension as it was.
     */
    private static void setDialogSize(Dialog dialog, int width, int height) {
        Window window = dialog.getWindow();
        WindowManager.LayoutParams params = window.getAttributes();

        // For example, width 1080 and height 0 sets only params.width to 1080.
        if (width != 0) {
            params.width = width;
        }

        if (height != 0) {
            params.height = height;
        }

        // The edited attributes take effect on the window only when they are set back on it.
        window.setAttributes(params);
    }


    /**
     * Decodes the drawable through the app's Resources; BitmapFactory returns null if the resource
     * cannot be decoded.
     */
    private static Bitmap loadBitmap(@DrawableRes int id) {
        return BitmapFactory.decodeResource(ResourceUtils.getResources(), id);
    }

}
