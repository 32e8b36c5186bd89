/*
 * Runs a scrollable event feed: it loads one official event, pins it at the top, then pages in
 * recommended events behind it. initViews sets the adapter and listeners and, for a logged-in
 * user, calls loadFirstPage. handleEventResponse stores the pinned event and calls
 * loadEvents(true); requestPage then computes the offset and fetches 20 events, and applyEvents
 * merges them into events, the list the adapter reads. Pull-to-refresh restarts from
 * loadFirstPage, reaching the bottom loads the next page, and a tap opens the detail screen, whose
 * callbacks swap the edited event back in by Id. The load methods are package-private and
 * overridable, so a subclass can move fetches and merges to other threads.
 */
package com.pelvelin.minjian.ui;

import android.support.v4.widget.SwipeRefreshLayout;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.pelvelin.minjian.ApiClient;
import com.pelvelin.minjian.R;
import com.pelvelin.minjian.message.EventData;
import com.pelvelin.minjian.message.response.BaseResponse;
import com.pelvelin.minjian.message.response.MyChatInfo;
import com.pelvelin.minjian.message.response.ResponseEvent;
import com.pelvelin.minjian.ui.view.BaseFragment;
import com.pelvelin.minjian.ui.view.EventActionBar;
import com.pelvelin.minjian.ui.view.EventImagesView;
import com.pelvelin.minjian.ui.view.EventItemView;
import com.pelvelin.minjian.ui.view.SwipeListView;
import com.pelvelin.minjian.utils.ObjectStore;

import java.util.ArrayList;
import java.util.List;

/**
 * Event feed whose first entry may be a pinned "top" event (topEvent), followed by pages of 20
 * ordinary events that can contain that same event again.
 */
public class EventListFragment extends BaseFragment {
    /**
     * Source of the API, preferences and login state; must be set before initViews runs.
     */
    ApiClient app;
    SwipeRefreshLayout refreshLayout;
    SwipeListView listView;
    EventAdapter adapter;
    MyChatInfo chatInfo;
    DialogHelper notifier;
    /**
     * Backs EventAdapter; after each load from the beginning, index 0 holds the pinned event when
     * one exists.
     */
    List<EventData> events = new ArrayList<>();
    int userId;
    /**
     * Null means no top event exists; topFound records whether the pinned event has already been
     * seen and dropped from a later page.
     */
    EventData topEvent = null;
    boolean topFound = false;

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.hi_chat, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    /**
     * The publish screen receives its callback through an ObjectStore key. After a post, the
     * callback reloads the recommended pages from the start and keeps the current pinned event
     * rather than fetching it again.
     */
    void openPublish() {
        PublishMessageActivity_.intent(getActivity())
                .withDelegateId(ObjectStore.getInstance().put(new PublishEventActivity.PublishCallback() {
                    @Override
                    public void onPublished() {
                        loadEvents(true);
                    }
                })).start();
    }

    @Override
    protected void styleTitle(TextView titleView) {
        super.styleTitle(titleView);
        titleView.setText(R.string.hi_chat);
    }

    @Override
    public boolean showsBackButton() {
        return true;
    }

    void initViews() {
        setHasOptionsMenu(true);
        chatInfo = new MyChatInfo();
        userId = app.getPrefs().userId().get();
        adapter = new EventAdapter();
        listView.setAdapter(adapter);
        // 下拉刷新事件监听
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {

            @Override
            public void onRefresh() {
                // A pull refreshes the pinned event too, not just the recommended pages.
                loadFirstPage();
            }
        });
        // 滑动到底端刷新监听事件
        listView.setLoadMoreListen(new SwipeListView.OnLoadMoreListener() {

            @Override
            public void onLoadMore() {
                loadEvents(false);
            }
        });
        // 点击监听事件，打开事件详情
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> arg0, View view, int index, long arg3) {
                // Positions include header rows, so those are subtracted to index events; a tap on
                // a header gives a negative index and is ignored.
                index -= listView.getHeaderViewsCount();
                if (index >= 0) {
                    EventData data = events.get(index);
                    EventDetailActivity_.intent(EventListFragment.this)
                            .eventId(ObjectStore.getInstance().put(data))
                            .delegateId(ObjectStore.getInstance().put(new EventDetailActivity.EventListener() {
                                // Writes the returned copy over the entry with the same Id so the
                                // row shows its updated state; only the first match is replaced,
                                // and an Id no longer in the list changes nothing.
                                @Override
                                public void onExit(EventDetailActivity activity, EventData data) {
                                    for (int i = 0; i < events.size(); i++) {
                                        if (events.get(i).Id == data.Id) {
                                            events.set(i, data);
                                            break;
                                        }
                                    }
                                    adapter.notifyDataSetChanged();
                                }

                                // Applies the same first-match replacement when the detail screen
                                // reports a close.
                                @Override
                                public void onClose(EventData data) {
                                    for (int i = 0; i < events.size(); i++) {
                                        if (events.get(i).Id == data.Id) {
                                            events.set(i, data);
                                            break;
                                        }
                                    }
                                    adapter.notifyDataSetChanged();
                                }
                            })).start();
                }
            }
        });

        // Without a logged-in user the feed stays empty until a pull-to-refresh calls
        // loadFirstPage.
        if (app.isLoggedIn()) {
            loadFirstPage();
        }
    }

    void loadFirstPage() {
        // Requests official events with the same offset-and-count arguments as the recommended
        // pages, here offset 0 and count 1; the first entry returned, if any, becomes the pinned
        // event.
        ResponseEvent response = app.getApi().getOfficialEvents(0, 1);
        handleEventResponse(response);
    }

    void handleEventResponse(ResponseEvent response) {
        if (BaseResponse.hasError(response)) {
            notifier.showError(response);
        } else {
            // An empty result clears topEvent, so later paging uses plain offsets and no row is
            // marked as top.
            if (response.DataList.size() > 0) {
                topEvent = response.DataList.get(0);
                // Inserting without clearing is harmless on a refresh, because the following
                // loadEvents(true) keeps only index 0 and drops the rest.
                events.add(0, topEvent);
            } else {
                topEvent = null;
            }
            loadEvents(true);

        }
    }

    void loadEvents(boolean fromBegin) {
        requestPage(fromBegin);
    }

    void requestPage(boolean fromBegin) {
        ResponseEvent response;
        if (!topFound && topEvent != null) {
            // While the pinned event sits in events but has not yet been met in a recommended
            // page, it is not part of the server's sequence, so it is left out of the offset:
            // pinned plus 20 recommended gives size 21 and offset 20. Once topFound is set, the
            // duplicate has been dropped from a page and the pinned entry stands in for it, so
            // size is used as is: 1 + 19 = 20.
            response = app.getApi().getRecommendedEvents(fromBegin ? 0 : events.size() - 1, 20);
        } else {
            response = app.getApi().getRecommendedEvents(fromBegin ? 0 : events.size(), 20);
        }
        applyEvents(response, fromBegin);
    }

    void applyEvents(ResponseEvent response, boolean fromBegin) {
        // Both loading indicators are stopped before the error check, so a failed load does not
        // leave them running.
        refreshLayout.setRefreshing(false);
        listView.finishLoading();
        if (BaseResponse.hasError(response)) {
            notifier.showError(response);
        } else {
            if (fromBegin) {
                // A refresh from the start keeps only the pinned entry in slot 0 and resets
                // topFound, so the duplicate can be removed again from the new first page.
                if (topEvent != null) {
                    // Index 0 is read after handleEventResponse has added the top event, so this
                    // relies on events holding at least one entry whenever topEvent is non-null.
                    topEvent = events.get(0);
                    events.clear();
                    events.add(0, topEvent);
                } else {
                    events.clear();
                }
                topFound = false;
            }
            // Only the first entry with the pinned Id is dropped from this page, so the event is
            // shown once, at the top.
            if (topEvent != null) {
                for (int i = 0; i < response.DataList.size(); i++) {
                    if (topEvent.Id == response.DataList.get(i).Id) {
                        topFound = true;
                        response.DataList.remove(i);
                        break;
                    }
                }
            }
            events.addAll(response.DataList);
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Removes only the first entry with the given Id; an unknown Id leaves the list and adapter
     * untouched.
     */
    void removeEvent(int eventId) {
        for (int i = 0; i < events.size(); i++) {
            if (events.get(i).Id == eventId) {
                events.remove(i);
                adapter.notifyDataSetChanged();
                break;
            }
        }
    }

    public class EventAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return events.size();
        }

        @Override
        public Object getItem(int i) {
            return events.get(i);
        }

        @Override
        public long getItemId(int i) {
            // Ids are positions, so they shift whenever entries are inserted or removed.
            return i;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            EventViewHolder vh;
            // A new row gets its holder and delete listener once and recycled rows reuse both; the
            // listener works by event Id, so it stays correct whichever event the row shows later.
            if (view == null) {
                view = getActivity().getLayoutInflater().inflate(R.layout.list_item_event, null);
                vh = new EventViewHolder();
                vh.contentView = (EventItemView) view.findViewById(R.id.message_content);
                vh.buttonsView = (EventActionBar) view.findViewById(R.id.message_buttons);
                vh.imagesView = (EventImagesView) view.findViewById(R.id.message_images);

                vh.contentView.deleteListener = new EventItemView.OnDeleteListener() {

                    @Override
                    public void onDeleted(EventItemView view, int eventId) {
                        removeEvent(eventId);
                    }
                };
                view.setTag(vh);
            } else {
                vh = (EventViewHolder) view.getTag();
            }
            EventData data = events.get(i);
            // Marks the row by Id rather than by position, so the pinned row is flagged wherever
            // it sits.
            if (topEvent != null && topEvent.Id == data.Id) {
                vh.contentView.setTop(true);
                vh.contentView.setData(data);
            } else {
                vh.contentView.setTop(false);
                vh.contentView.setData(data);
            }
            vh.buttonsView.bindEvent(data, true);
            List<Integer> images = data.Images;
            // An event that references another shows the referenced event's images instead of its
            // own; RefEvent must then be non-null, and the chosen image list must be non-null.
            if (data.RefEventId != 0) {
                images = data.RefEvent.Images;
            }
            if (images.size() > 0) {
                vh.imagesView.setVisibility(View.VISIBLE);
                vh.imagesView.setData(images);
            } else {
                vh.imagesView.setVisibility(View.GONE);
            }
            return view;
        }
    }

    private class EventViewHolder {
        public EventItemView contentView;
        public EventActionBar buttonsView;
        public EventImagesView imagesView;
    }
}
