package com.tellalix.thermometer.view.state_layout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.animation.Animation;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * FrameLayout that shows one state at a time over its own children: loading, error (a tap runs
 * the error action), empty, or the content, which is every child the layout was given.
 */
public class StateLayout extends FrameLayout {

    /** Animations played on the view that appears and on the one that goes. */
    public interface ViewSwitchAnimProvider {
        Animation showAnimation();

        Animation hideAnimation();
    }

    private final LinearLayout loadingView;
    private final TextView loadingText;
    private final TextView errorView;
    private final TextView emptyView;
    private ViewSwitchAnimProvider animProvider;

    public StateLayout(Context context) {
        this(context, null);
    }

    /**
     * The state views are only created here. They are added after inflation or on the first show,
     * so the XML children come first and the state views draw on top of them.
     */
    public StateLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        loadingView = new LinearLayout(context);
        loadingView.setOrientation(LinearLayout.VERTICAL);
        loadingView.setGravity(Gravity.CENTER);
        loadingView.addView(new ProgressBar(context));
        loadingText = createText(context);
        loadingView.addView(loadingText);
        errorView = createText(context);
        emptyView = createText(context);
    }

    private static TextView createText(Context context) {
        TextView textView = new TextView(context);
        textView.setGravity(Gravity.CENTER);
        return textView;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Added after the XML children, so they sit above the content.
        addStateViews();
    }

    /** The state views go on top of the content; added again after removeAllViews. */
    private void addStateViews() {
        for (View view : new View[]{loadingView, errorView, emptyView}) {
            // Skips views that are already attached, so repeated calls never add a view twice.
            if (view.getParent() == null) {
                addView(view, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
                // Every state starts hidden, so the content shows until a show call.
                view.setVisibility(GONE);
            }
        }
    }

    private boolean isStateView(View view) {
        return view == loadingView || view == errorView || view == emptyView;
    }

    public void setViewSwitchAnimProvider(ViewSwitchAnimProvider provider) {
        this.animProvider = provider;
    }

    public void setErrorAction(OnClickListener listener) {
        errorView.setOnClickListener(listener);
    }

    public void hideAll() {
        // With null, no state view matches, and the content is hidden because target is not this.
        show(null);
    }

    public void showLoading() {
        showLoading(null);
    }

    public void showLoading(String msg) {
        // A null msg leaves the spinner without text.
        loadingText.setText(msg);
        show(loadingView);
    }

    public void showError(String msg) {
        errorView.setText(msg);
        show(errorView);
    }

    public void showEmpty(String msg) {
        emptyView.setText(msg);
        show(emptyView);
    }

    public void showContent() {
        // this marks the content: every child that is not a state view.
        show(this);
    }

    /** Back to the first state: no state view, the content shown. */
    public void reset() {
        addStateViews();
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            // Stops a running fade, so the new visibility shows at once.
            child.clearAnimation();
            child.setVisibility(isStateView(child) ? GONE : VISIBLE);
        }
    }

    /** target is a state view, this for the content, or null for nothing. */
    private void show(View target) {
        addStateViews();
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            // A state view shows only if it is the target. Content children show only when the
            // target is this.
            boolean visible = isStateView(child) ? child == target : target == this;
            // Only children whose visibility changes animate, so repeating the same show plays
            // nothing.
            if (visible != (child.getVisibility() == VISIBLE)) {
                if (animProvider != null) {
                    // Started before the change to GONE, so a leaving view keeps drawing until its
                    // fade ends.
                    child.startAnimation(visible ? animProvider.showAnimation() : animProvider.hideAnimation());
                }
                child.setVisibility(visible ? VISIBLE : GONE);
            }
        }
    }
}
