/*
 * Inflates the layout it was given and lets the builder's callback bind its views. In onStart it
 * turns the dialog window into a white panel at the bottom, full width and as tall as its content,
 * dimmed behind as set. Its fields are filled by BottomDialogBuilder in the same package before
 * showing.
 */
package com.tellalix.thermometer.view.dialog;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

/**
 * Dialog pinned to the bottom of the screen at full width, showing the layout that
 * BottomDialogBuilder gave it.
 */
public class BottomDialogFragment extends DialogFragment {

    int layoutId;
    /**
     * Used when the builder sets no dim. 0 leaves the screen behind undimmed and 1 makes it fully
     * dark.
     */
    float dimAmount = 0.5f;
    BottomDialogBuilder.BottomDialogCallback callback;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // No title bar, so the inflated layout is the whole dialog content.
        setStyle(STYLE_NO_TITLE, 0);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(layoutId, container, false);
        if (callback != null) {
            callback.bindView(this, root);
        }
        return root;
    }

    @Override
    public void onStart() {
        super.onStart();
        // The window exists only once the dialog does, so its size, gravity and dim are applied
        // here on each start.
        Window window = getDialog().getWindow();
        window.setBackgroundDrawable(new ColorDrawable(Color.WHITE));
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        window.setGravity(Gravity.BOTTOM);
        WindowManager.LayoutParams params = window.getAttributes();
        params.dimAmount = dimAmount;
        window.setAttributes(params);
    }
}
