/*
 * Shows a refreshable, load-more list of epidemic information entries and opens an entry's page in
 * a web view when it is tapped. pageNum is the shared cursor: refresh and the error retry reset it
 * to 1, load-more increments it before asking the presenter, and a failure steps it back. The
 * adapter stays null until the first non-empty first page arrives, and onFailure uses that to tell
 * a failed initial load (error state) from a failed later page (load-more error).
 */
package com.tellalix.thermometer.module.epidemic.view;

import android.content.Intent;
import android.view.View;
import android.widget.Toast;

import com.tellalix.comm_library.recyclerview.WrapperRecyclerView;
import com.tellalix.comm_library.recyclerview.common.DefaultLoadMoreFooterView;
import com.tellalix.comm_library.recyclerview.common.DividerDecoration;
import com.tellalix.comm_library.recyclerview.common.LayoutManagerFactory;
import com.tellalix.comm_library.recyclerview.listener.OnItemClickListener;
import com.tellalix.comm_library.recyclerview.listener.RecyclerViewListener;
import com.tellalix.thermometer.R;
import com.tellalix.thermometer.base.fragment.BaseToolbarFragment;
import com.tellalix.thermometer.entity.net.EpidemicInforBean;
import com.tellalix.thermometer.module.CommonWebViewActivity;
import com.tellalix.thermometer.module.epidemic.adapter.EpidemicInforAdapter;
import com.tellalix.thermometer.module.epidemic.contract.EpidemicContract;
import com.tellalix.thermometer.module.epidemic.presenter.EpidemicPresenterImpl;
import com.tellalix.thermometer.util.ResourceUtils;
import com.tellalix.thermometer.view.state_layout.DefaultViewSwitchAnimProvider;
import com.tellalix.thermometer.view.state_layout.StateLayout;

import java.util.List;

public class EpidemicFragment extends BaseToolbarFragment implements OnItemClickListener, RecyclerViewListener, EpidemicContract.EpidemicView {

    private WrapperRecyclerView recyclerView;
    private EpidemicInforAdapter adapter;
    private EpidemicContract.EpidemicPresenter presenter;
    private int pageNum = 1;
    private StateLayout stateLayout;

    @Override
    public int getContentLayoutId() {
        return R.layout.framgment_epidemic_information;
    }

    @Override
    public void initViews(View parent) {
        clearNavigationIcon();
        setToolbarTitle(ResourceUtils.getString(R.string.string_epi_info));
        recyclerView = (WrapperRecyclerView) parent.findViewById(R.id.wrapper_recycler_view);
        recyclerView.setLayoutManager(LayoutManagerFactory.getInstance().create(activity));
        DividerDecoration dividerItemDecoration = new DividerDecoration(activity);
        dividerItemDecoration.setShowFirstDivider(true);
        dividerItemDecoration.setShowLastDivider(true);
        recyclerView.addItemDecoration(dividerItemDecoration);

        stateLayout = (StateLayout)parent.findViewById(R.id.state_layout);
        stateLayout.setViewSwitchAnimProvider(new DefaultViewSwitchAnimProvider());

        // the presenter registers itself through setPresenter
        new EpidemicPresenterImpl(this, this);
        // Content is shown at once; initData switches to the loading state before the first
        // request.
        stateLayout.showContent();
    }

    @Override
    public void initData() {
        recyclerView.setRecyclerViewListener(this);
        // Load-more stays off until a non-empty first page arrives and showEpidemicInfo enables
        // it.
        recyclerView.disableLoadMore();
        stateLayout.showLoading();
        // presenter is non-null here only because the constructor call in initViews registered it,
        // so initViews must run before initData.
        presenter.loadPage(pageNum);
        stateLayout.setErrorAction(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Retry restarts from page 1, so a successful result replaces the list rather than
                // appending to it.
                pageNum = 1;
                stateLayout.showLoading();
                presenter.loadPage(pageNum);
            }
        });
    }

    @Override
    public void setPresenter(EpidemicContract.EpidemicPresenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public void onRefresh() {
        pageNum = 1;
        presenter.loadPage(pageNum);
    }

    @Override
    public void onLoadMore(int loadItem, int allItem) {
        // This does nothing until the first page has created the adapter. The footer is shown on
        // the next frame, and the request goes out 400 ms later using pageNum as it is when the
        // runnable runs, not when it was posted.
        if (adapter != null) {
            pageNum = pageNum + 1;
            recyclerView.post(new Runnable() {
                @Override
                public void run() {
                    adapter.showLoadMoreFooter();
                }
            });
            recyclerView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    presenter.loadNextPage(pageNum);
                }
            },400);
        }

    }
    @Override
    public void onFailure(String error) {
        Toast.makeText(getContext(), error, Toast.LENGTH_SHORT).show();
        recyclerView.finishRefresh();
        recyclerView.finishLoadMore();
        if (adapter != null) {
            // The failed page is asked for again by the next load.
            pageNum = Math.max(1, pageNum - 1);
            recyclerView.showLoadMoreError();
        }
        // With no adapter, no page has ever been shown, so the whole screen switches to the error
        // state with its retry action.
        if (adapter == null) {
            stateLayout.showError(ResourceUtils.getString(R.string.string_comm_error));
        }
    }

    @Override
    public void showEpidemicInfo(List<EpidemicInforBean> list) {
        if (list != null && list.size() > 0) {
            // The adapter is built once, on the first non-empty page; later first pages replace
            // its data.
            if (adapter == null) {
                adapter = new EpidemicInforAdapter(activity,list);
                adapter.setOnItemClickListener(this);
                recyclerView.setAdapter(adapter);
                adapter.setLoadMoreFooterView(new DefaultLoadMoreFooterView(activity ));
            } else {
                adapter.setData(list);
            }
            recyclerView.enableLoadMore();
            // a page of more than nine items may be followed by another one
            if (list.size() > 9) {
                recyclerView.setHasMoreData();
            } else {
                recyclerView.setNoMoreData();
                adapter.hideLoadMoreFooter();
            }
            recyclerView.finishRefresh();
            // Each replaced list is shown from its first item.
            recyclerView.getRecyclerView().scrollToPosition(0);
            stateLayout.showContent();
        } else {
            // An empty or null first page shows the empty state but leaves the adapter and any
            // earlier rows in place.
            stateLayout.showEmpty(ResourceUtils.getString(R.string.string_comm_empty));
        }
    }

    @Override
    public void appendEpidemicInfo(List<EpidemicInforBean> list) {
        if (list != null && list.size() > 0) {
            // adapter is non-null here because appends only follow a load-more, and onLoadMore
            // requires the adapter.
            adapter.addData(list);
            // as on the first page, a page of more than nine items may be followed by another one
            if (list.size() > 9) {
                recyclerView.setHasMoreData();
            } else {
                recyclerView.setNoMoreData();
            }
            recyclerView.finishLoadMore();
            adapter.hideLoadMoreFooter();
            stateLayout.showContent();
            adapter.notifyDataSetChanged();
        }
        else {
            // An empty later page ends paging: no more data is reported and the footer is hidden.
            recyclerView.setNoMoreData();
            recyclerView.finishLoadMore();
            adapter.hideLoadMoreFooter();
        }
    }


    @Override
    public void onItemClick(View view, int position) {
        if (adapter != null) {
            // position indexes the adapter's data list directly, and both the page URL and the
            // title come from that entry.
            if (adapter.getData() != null && adapter.getData().size() > 0) {
                Intent intent = new Intent(activity, CommonWebViewActivity.class);
                intent.putExtra("html_key",adapter.getData().get(position).getView_url())
                        .putExtra("title_key", adapter.getData().get(position).getTitle());
                startActivity(intent);
            }
        }
    }
}
