/*
 * Builds a centred row in code from a small spinner and a text, and switches it between a loading
 * state and an error state.
 */
package com.tellalix.comm_library.recyclerview.common;

import android.content.Context;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.tellalix.thermometer.R;

/**
 * The row under a list while more items load: a spinner with "loading", or the failure text.
 */
public class DefaultLoadMoreFooterView extends LinearLayout {

    private final ProgressBar progressBar;
    private final TextView textView;

    public DefaultLoadMoreFooterView(Context context) {
        super(context);
        setGravity(Gravity.CENTER);
        // This is 12 dp in pixels: at density 2.0 it is 24 px. It is used around the row and
        // between the spinner and the text.
        int padding = (int) (12 * getResources().getDisplayMetrics().density);
        setPadding(padding, padding, padding, padding);
        setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        progressBar = new ProgressBar(context, null, android.R.attr.progressBarStyleSmall);
        addView(progressBar);
        textView = new TextView(context);
        textView.setPadding(padding, 0, 0, 0);
        addView(textView);
        // Starts in the loading state, so a fresh footer needs no call before it is shown.
        showLoading();
    }

    public void showLoading() {
        progressBar.setVisibility(VISIBLE);
        textView.setText(R.string.string_load_more_loading);
    }

    public void showError() {
        // GONE rather than INVISIBLE frees the spinner's space, so the error text sits centred
        // alone.
        progressBar.setVisibility(GONE);
        textView.setText(R.string.string_load_more_error);
    }
}
