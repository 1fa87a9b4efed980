/*
 * Each setter writes straight into the one BottomDialogFragment the builder creates and returns
 * the builder for chaining. build() then shows that fragment with the given FragmentManager and
 * tag. Settings therefore belong in calls made before build().
 */
package com.tellalix.thermometer.view.dialog;

import android.support.annotation.LayoutRes;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.view.View;

/**
 * Builds a BottomDialogFragment from a layout and a callback that binds its views; build() shows
 * it.
 */
public class BottomDialogBuilder {

    /** Called once the layout is inflated, with the dialog and the layout's root. */
    public interface BottomDialogCallback {
        void bindView(DialogFragment dialogFragment, View root);
    }

    private final FragmentManager fragmentManager;
    /**
     * Created with the builder, so setters fill the fragment's package-private fields directly
     * instead of keeping their own copies.
     */
    private final BottomDialogFragment fragment = new BottomDialogFragment();
    /**
     * Null unless setTag is called; handed to show() as the fragment tag.
     */
    private String tag;

    private BottomDialogBuilder(FragmentManager fragmentManager) {
        this.fragmentManager = fragmentManager;
    }

    public static BottomDialogBuilder with(FragmentManager fragmentManager) {
        return new BottomDialogBuilder(fragmentManager);
    }

    public BottomDialogBuilder setCallback(BottomDialogCallback callback) {
        fragment.callback = callback;
        return this;
    }

    public BottomDialogBuilder setLayout(@LayoutRes int layoutId) {
        fragment.layoutId = layoutId;
        return this;
    }

    public BottomDialogBuilder setDimAmount(float dimAmount) {
        fragment.dimAmount = dimAmount;
        return this;
    }

    public BottomDialogBuilder setCancelable(boolean cancelable) {
        fragment.setCancelable(cancelable);
        return this;
    }

    public BottomDialogBuilder setTag(String tag) {
        this.tag = tag;
        return this;
    }

    /**
     * Shows the dialog rather than only building it; the returned fragment is kept so the caller
     * can dismiss it later.
     */
    public DialogFragment build() {
        fragment.show(fragmentManager, tag);
        return fragment;
    }
}
