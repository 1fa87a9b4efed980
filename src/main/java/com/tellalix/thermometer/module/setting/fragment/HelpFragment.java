/*
 * Help page host that shows one of three bundled HTML assets in a WebView, chosen by an integer
 * help type in the arguments. newInstance stores the type and onCreate reads it back. initViews
 * builds the WebView, adds it to the layout container, sets the toolbar title and loads the page
 * for that type. onDestroy detaches the WebView, clears it and destroys it.
 */
package com.tellalix.thermometer.module.setting.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.LinearLayout;

import com.tellalix.thermometer.R;
import com.tellalix.thermometer.base.fragment.BaseFragment;
import com.tellalix.thermometer.util.ResourceUtils;

/**
 * 帮助界面
 */
public class HelpFragment extends BaseFragment {

    /**
     * Argument key under which newInstance stores the help type and onCreate reads it back.
     */
    public static String HELP_KEY = "help_key";

    private int helpType;

    private WebView webView;
    private LinearLayout container;

    public static HelpFragment newInstance(int helpType) {
        HelpFragment fragment =  new HelpFragment();
        Bundle bundle = new Bundle();
        // Stored as a Serializable Integer, so onCreate reads it with getSerializable and an
        // Integer cast.
        bundle.putSerializable(HELP_KEY, helpType);

        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (getArguments() != null) {
            // Without arguments helpType stays 0, which matches no case in initViews, so no title
            // is set and no page loads.
            helpType = (Integer) getArguments().getSerializable(HELP_KEY);
        }
    }

    @Override
    protected void initViews(View view, Bundle savedInstanceState) {
        container = (LinearLayout) view.findViewById(R.id.ll_content);

        // Built from ResourceUtils.getContext rather than the hosting activity, then sized to fill
        // ll_content.
        webView = new WebView(ResourceUtils.getContext());
        webView.setLayoutParams(new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
        container.addView(webView);

        // Type 1 is usage help, 2 the user agreement and 3 the disclaimer; any other value leaves
        // the title unchanged and the WebView empty.
        switch (helpType) {
            case 1:
                activity.setToolbarTitle(getString(R.string.string_help));
                webView.loadUrl("file:///android_asset/usehelp.html");
                break;
            case 2:
                activity.setToolbarTitle(getString(R.string.string_user_agreement));
                webView.loadUrl("file:///android_asset/user_agreement.html");
                break;
            case 3:
                activity.setToolbarTitle(getString(R.string.string_disclaimer));
                webView.loadUrl("file:///android_asset/disclaimer.html");
                break;
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_help;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        webView.removeAllViews();
        ((ViewGroup) webView.getParent()).removeView(webView);
        webView.setTag(null);
        webView.clearFormData();
        webView.clearHistory();
        webView.destroy();
        container.removeView(webView);
        // Dropping the field means the fragment keeps no reference to the destroyed view.
        webView = null;
    }
}
