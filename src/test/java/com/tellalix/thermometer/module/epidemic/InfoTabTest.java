package com.tellalix.thermometer.module.epidemic;

import static com.tellalix.thermometer.api.ServerCalls.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.tellalix.comm_library.recyclerview.WrapperRecyclerView;
import com.tellalix.thermometer.AppConfig;
import com.tellalix.thermometer.AppHost;
import com.tellalix.thermometer.R;
import com.tellalix.thermometer.module.CommonWebViewActivity;
import com.tellalix.thermometer.module.epidemic.adapter.EpidemicInforAdapter;
import com.tellalix.thermometer.server.ServerStandIn;
import com.tellalix.thermometer.websocket.WebSocketManager;

import java.lang.reflect.Proxy;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** The info tab: the stand-in's articles (12 in stubs/server/articles.json) ten to a page. */
@RunWith(RobolectricTestRunner.class)
public class InfoTabTest {

    private final ServerStandIn server = AppHost.server();
    /**
     * Set by launchHome, which every test calls first.
     */
    private Activity home;

    private void launchHome() {
        AppHost.signIn(AppHost.newPhone());
        home = AppHost.launch();
    }

    private WrapperRecyclerView tapInfoTab() {
        ((ViewGroup) home.findViewById(R.id.bottom_bar)).getChildAt(0).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return (WrapperRecyclerView) home.findViewById(R.id.wrapper_recycler_view);
    }

    private static EpidemicInforAdapter loaded(WrapperRecyclerView wrapper) {
        // The adapter is set only once the first page arrives, so a non-null adapter marks the
        // load as finished.
        waitFor(() -> wrapper.getRecyclerView().getAdapter() != null);
        return (EpidemicInforAdapter) wrapper.getRecyclerView().getAdapter();
    }

    private static void scrollTo(RecyclerView list, int position) {
        // The scroll is applied as the looper runs. Idling binds the rows brought into view, and
        // reaching the last row is what asks for the next page.
        list.scrollToPosition(position);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The error or empty text a StateLayout shows, or null. */
    private static TextView shownState(Object layout) {
        // The argument must be a ViewGroup. The first shown TextView child is returned.
        ViewGroup group = (ViewGroup) layout;
        for (int i = 0; i < group.getChildCount(); i++) {
            if (group.getChildAt(i) instanceof TextView && group.getChildAt(i).isShown()) {
                return (TextView) group.getChildAt(i);
            }
        }
        return null;
    }

    private static String text(View item, int id) {
        return ((TextView) item.findViewById(id)).getText().toString();
    }

    @Test
    public void infoTabPagesToTheEndAndPullToRefreshReloadsPageOne() {
        launchHome();
        WrapperRecyclerView wrapper = tapInfoTab();
        EpidemicInforAdapter adapter = loaded(wrapper);
        RecyclerView list = wrapper.getRecyclerView();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(10, adapter.getItemCount());
        View first = list.findViewHolderForAdapterPosition(0).itemView;
        assertEquals("When the fever comes back", text(first, R.id.tv_title));
        assertEquals("2024-03-22", text(first, R.id.tv_time));

        scrollTo(list, 9);
        // Reaching row 9 adds a footer row before page two arrives. After 400 ms of idling, the
        // two remaining articles load, giving 12.
        assertEquals("the load-more footer", 11, adapter.getItemCount());
        AppHost.idle(400);
        waitFor(() -> adapter.getData().size() == 12);
        assertEquals(12, adapter.getItemCount());
        scrollTo(list, 0);
        scrollTo(list, 11);
        assertEquals("page two had fewer than ten: no more loads", 12, adapter.getItemCount());

        scrollTo(list, 0);
        SwipeRefreshLayout swipe = (SwipeRefreshLayout) wrapper.getChildAt(0);
        // A downward drag of 290 pixels, from y 10 to 300 in 30-pixel moves, is far enough for
        // SwipeRefreshLayout to start refreshing on release.
        long t = SystemClock.uptimeMillis();
        swipe.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 10, 0));
        for (int y = 30; y <= 300; y += 30) {
            swipe.dispatchTouchEvent(MotionEvent.obtain(t, t + y, MotionEvent.ACTION_MOVE, 100, y, 0));
        }
        swipe.dispatchTouchEvent(MotionEvent.obtain(t, t + 400, MotionEvent.ACTION_UP, 100, 300, 0));
        assertTrue("the pull starts the spinner", swipe.isRefreshing());
        // The spinner's animation, which Robolectric does not draw, ends by calling the listener.
        ((SwipeRefreshLayout.OnRefreshListener) ReflectionHelpers.getField(swipe, "mListener")).onRefresh();
        // The refresh replaces the data with page one, so the size drops from 12 to 10 and the
        // spinner stops.
        waitFor(() -> adapter.getData().size() == 10);
        assertFalse(swipe.isRefreshing());
    }

    @Test
    public void failedFirstLoadShowsTheErrorViewWhoseRetryLoadsAgain() {
        launchHome();
        WebSocketManager.getInstance(); // made now, so the app's socket keeps the stand-in's address
        // Requests now go to port 1 on the local host, where the load fails and the error text is
        // shown.
        AppConfig.serverAddress = "127.0.0.1:1";
        WrapperRecyclerView wrapper;
        try {
            wrapper = tapInfoTab();
            // The list's parent is the layout whose shown TextView carries the error.
            waitFor(() -> shownState(wrapper.getParent()) != null);
        } finally {
            AppHost.server();
        }
        String error = home.getString(R.string.string_comm_error);
        assertEquals(error, ShadowToast.getTextOfLatestToast());
        TextView errorView = shownState(wrapper.getParent());
        assertEquals(error, errorView.getText().toString());

        // Tapping the error text retries against the restored server, which loads page one and
        // hides the error.
        errorView.performClick();
        assertEquals(10, loaded(wrapper).getItemCount());
        assertNull(shownState(wrapper.getParent()));
        assertTrue(wrapper.isShown());
    }

    @Test
    public void failedNextPageIsLoadedByTheNextScroll() {
        launchHome();
        WrapperRecyclerView wrapper = tapInfoTab();
        EpidemicInforAdapter adapter = loaded(wrapper);
        RecyclerView list = wrapper.getRecyclerView();
        shadowOf(Looper.getMainLooper()).idle();
        // As in the test above, the socket manager is created before the address changes.
        WebSocketManager.getInstance();
        AppConfig.serverAddress = "127.0.0.1:1";
        try {
            scrollTo(list, 9);
            AppHost.idle(400);
            waitFor(() -> home.getString(R.string.string_comm_error).equals(ShadowToast.getTextOfLatestToast()));
        } finally {
            AppHost.server();
        }
        scrollTo(list, 0);
        // The failed page is retried by scrolling away and back to row 10, the footer; after the
        // delay the data reaches 12.
        scrollTo(list, 10);
        AppHost.idle(400);
        waitFor(() -> adapter.getData().size() == 12);
    }

    @Test
    public void articleOpensInTheWebViewWhereAFailedPageShowsTheErrorViewWhoseRetryReloads() {
        launchHome();
        WrapperRecyclerView wrapper = tapInfoTab();
        EpidemicInforAdapter adapter = loaded(wrapper);
        shadowOf(Looper.getMainLooper()).idle();
        // Position 1 is clicked, so the title checked is that of the second article.
        wrapper.getRecyclerView().findViewHolderForAdapterPosition(1).itemView.performClick();
        Activity page = AppHost.follow(home);
        assertEquals(CommonWebViewActivity.class, page.getClass());
        assertEquals(adapter.getData().get(1).getTitle(),
                text(page.getWindow().getDecorView(), R.id.toolbar_title_tv));
        WebView web = (WebView) ((ViewGroup) page.findViewById(R.id.frame_layout)).getChildAt(0);
        String url = "http://" + server.address() + "/page/article/1";
        assertEquals(url, shadowOf(web).getLastLoadedUrl());
        WebViewClient client = shadowOf(web).getWebViewClient();
        // The web view stays hidden until onPageFinished is called.
        assertFalse("shown once the page has loaded", web.isShown());
        client.onPageFinished(web, url);
        assertTrue(web.isShown());

        // A dynamic proxy implements WebResourceRequest, returning false from isForMainFrame and
        // null from every other method. Even this request leads to the error view once the page
        // finishes.
        WebResourceRequest request = (WebResourceRequest) Proxy.newProxyInstance(
                WebResourceRequest.class.getClassLoader(), new Class<?>[]{WebResourceRequest.class},
                (proxy, method, args) -> method.getName().equals("isForMainFrame") ? false : null);
        client.onReceivedError(web, request, null);
        client.onPageFinished(web, url);
        TextView errorView = shownState(page.findViewById(R.id.state_layout));
        assertEquals(page.getString(R.string.string_comm_error), errorView.getText().toString());
        assertFalse(web.isShown());

        errorView.performClick();
        // Tapping the error reloads the web view exactly once and shows it again.
        assertEquals(1, shadowOf(web).getReloadInvocations());
        assertTrue(web.isShown());
    }
}
