/*
 * Runs the masters tab: once its view exists it binds the list, starts a full load with the
 * refresh spinner showing, and loads further pages when the list reaches its end. Each load asks
 * the API on a background task for 20 masters from an offset and posts the response back to the
 * main thread. There showMasters either replaces or extends the masters list behind the adapter. A
 * tap maps the list position past any header views to a master, stores it in ObjectStore and
 * passes the returned key to the master's shop screen.
 */
package com.pelvelin.minjian.ui;

import android.net.Uri;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.pelvelin.minjian.ApiClient;
import com.pelvelin.minjian.MyApplication_;
import com.pelvelin.minjian.R;
import com.pelvelin.minjian.api.UrlBuilder;
import com.pelvelin.minjian.message.response.BaseResponse;
import com.pelvelin.minjian.message.response.GetMasterListResponse;
import com.pelvelin.minjian.ui.view.BaseFragment;
import com.pelvelin.minjian.ui.view.SwipeListView;
import com.pelvelin.minjian.utils.ObjectStore;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.UiThreadExecutor;

import java.util.ArrayList;
import java.util.List;

/**
 * The masters tab: a paged, pull-to-refresh list of masters; a tap puts the master in ObjectStore
 * and opens the master's shop.
 */
public class MasterFragment extends BaseFragment {

    ApiClient app;
    DialogHelper dialogs;

    SwipeRefreshLayout refreshLayout;
    SwipeListView listView;

    /**
     * Backs the adapter; its size when a load-more starts is the offset of the next page.
     */
    private List<GetMasterListResponse.MasterInfo> masters = new ArrayList<>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_master, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        app = MyApplication_.getInstance();
        dialogs = MainThreadAlertDialogHelper.create(getActivity());
        refreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipeRefreshLayout);
        listView = (SwipeListView) view.findViewById(R.id.list_view);

        // adapter is a field initializer, so it already exists when the views are bound here.
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Example: with one header view, position 1 is masters index 0; a tap on the
                // header (position 0) gives -1 and is ignored, as is any position past the last
                // master.
                int index = position - listView.getHeaderViewsCount();
                if (index >= 0 && index < masters.size()) {
                    MasterDetailActivity_.intent(getActivity())
                            .masterId(ObjectStore.getInstance().put(masters.get(index)))
                            .start();
                }
            }
        });
        listView.setLoadMoreListen(new SwipeListView.OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                loadMasters(false);
            }
        });
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                loadMasters(true);
            }
        });
        // setRefreshing does not fire onRefresh, so the spinner is shown by hand and the first
        // full load is started directly.
        refreshLayout.setRefreshing(true);
        loadMasters(true);
    }

    @Override
    protected void styleTitle(TextView titleView) {
        super.styleTitle(titleView);
        titleView.setText(R.string.you_master);
    }

    void loadMasters(final boolean reset) {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {
            @Override
            public void execute() {
                // Offset example: a reset asks from 0; with 40 masters loaded, a load-more asks
                // for up to 20 starting at 40. Whatever the call returns is handed on unchanged to
                // showMasters.
                final GetMasterListResponse response = app.getApi().getMasters(reset ? 0 : masters.size(), 20);
                UiThreadExecutor.runTask("", new Runnable() {
                    @Override
                    public void run() {
                        showMasters(response, reset);
                    }
                }, 0L);
            }
        });
    }

    void showMasters(GetMasterListResponse response, boolean reset) {
        // Results that arrive before onViewCreated has bound the views are dropped.
        if (refreshLayout == null) {
            return;
        }
        // Both loading indicators stop whether the load succeeded or failed, so neither keeps
        // spinning after an error.
        refreshLayout.setRefreshing(false);
        listView.finishLoading();
        if (BaseResponse.hasError(response)) {
            dialogs.showToast(BaseResponse.getErrorMessage(response));
        } else {
            // The list is cleared only on success, so a failed refresh leaves the old masters on
            // screen.
            if (reset) {
                masters.clear();
            }
            masters.addAll(response.DataList);
            adapter.notifyDataSetChanged();
        }
    }

    BaseAdapter adapter = new BaseAdapter() {
        @Override
        public int getCount() {
            return masters.size();
        }

        @Override
        public Object getItem(int position) {
            return masters.get(position);
        }

        @Override
        public long getItemId(int position) {
            // A row's id is the master's server Id rather than its position.
            return masters.get(position).Id;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            GetMasterListResponse.MasterInfo master = masters.get(position);
            // A recycled row is reused, and all four of its views are set on every call, so no
            // data from the previous master remains.
            if (convertView == null) {
                convertView = View.inflate(getContext(), R.layout.list_item_master, null);
            }
            SimpleDraweeView head = (SimpleDraweeView) convertView.findViewById(R.id.user_head);
            // The head image address is built from the master's Id through the API's base address,
            // not taken from the list response.
            head.setImageURI(Uri.parse(UrlBuilder.userHeadImageUrl(app.getApi(), master.Id)));
            ((TextView) convertView.findViewById(R.id.nick_name)).setText(master.Nickname);
            ((TextView) convertView.findViewById(R.id.profession)).setText(master.Profession);
            ((TextView) convertView.findViewById(R.id.simple_introduce)).setText(master.SimpleIntroduce);
            return convertView;
        }
    };
}
