/*
 * Lists courses in pages of 20 with pull-to-refresh and load-more, and opens a course's detail on
 * tap. Both gestures go through loadCourses to requestCourses on a background thread, which asks
 * for 20 courses from offset 0 for a refresh or from the current list size for load-more.
 * showCourses then runs on the UI thread, stops both progress indicators, replaces or extends the
 * shared courses list and notifies the adapter. The courses list is changed only in showCourses,
 * and the adapter reads it directly.
 */
package com.pelvelin.minjian.ui;

import android.net.Uri;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.pelvelin.minjian.ApiClient;
import com.pelvelin.minjian.R;
import com.pelvelin.minjian.api.UrlBuilder;
import com.pelvelin.minjian.message.CourseInfo;
import com.pelvelin.minjian.message.response.BaseResponse;
import com.pelvelin.minjian.message.response.GetCourseListResponse;
import com.pelvelin.minjian.ui.view.SwipeListView;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;

import java.util.ArrayList;
import java.util.List;

@EActivity(R.layout.activity_course_list)
public class CourseListActivity extends BaseToolbarActivity {
    @Bean
    ApiClient api;

    @Bean
    DialogHelper dialogs;

    @ViewById
    SwipeRefreshLayout refreshLayout;

    @ViewById
    SwipeListView listView;

    /**
     * Backing list for the adapter in server order; its size is the offset of the next page.
     */
    private List<CourseInfo> courses = new ArrayList<>();

    @AfterViews
    void init() {
        initToolbar(getString(R.string.you_master), true);

        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // List positions count header views first, so the header count is subtracted to
                // index courses; with one header, position 3 is courses.get(2).
                CourseInfo info = courses.get(position - listView.getHeaderViewsCount());
                CourseDetailActivity_.intent(CourseListActivity.this)
                        .courseId(info.Id)
                        .title(info.Title)
                        .start();
            }
        });

        listView.setLoadMoreListen(new SwipeListView.OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                loadCourses(false);
            }
        });

        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                loadCourses(true);
            }
        });
        // The first load is treated as a refresh; the spinner is switched on directly because
        // setRefreshing does not call onRefresh.
        refreshLayout.setRefreshing(true);
        loadCourses(true);
    }

    void loadCourses(boolean reset) {
        requestCourses(reset);
    }

    @Background
    void requestCourses(boolean reset) {
        // The offset is the number of courses already held: with 40 loaded, load-more asks for
        // items 40 to 59.
        GetCourseListResponse response = api.getApi().getCourses(reset? 0 : courses.size(), 20);
        showCourses(response, reset);
    }

    @UiThread
    void showCourses(GetCourseListResponse response, boolean reset) {
        // Both indicators stop first, on success and on error alike, so a failed request never
        // leaves a spinner running.
        refreshLayout.setRefreshing(false);
        listView.finishLoading();
        if (BaseResponse.hasError(response)) {
            dialogs.showToast(BaseResponse.getErrorMessage(response));
        } else {
            // A refresh clears the old list only once the new page has arrived, so the old courses
            // stay visible while loading and after an error.
            if (reset) courses.clear();
            courses.addAll(response.DataList);

            adapter.notifyDataSetChanged();
        }
    }

    BaseAdapter adapter = new BaseAdapter() {
        @Override
        public int getCount() {
            return courses.size();
        }

        @Override
        public Object getItem(int position) {
            return courses.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The course Id serves as the item id.
            return courses.get(position).Id;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            CourseInfo info = courses.get(position);
            // Rows are inflated once and their holder kept in the tag; a recycled row reuses it
            // and only the cover and text are rebound.
            if (convertView == null) {
                convertView = View.inflate(CourseListActivity.this, R.layout.list_item_course, null);
                CourseViewHolder holder = new CourseViewHolder();
                holder.cover = (SimpleDraweeView)convertView.findViewById(R.id.cover);
                holder.introText = (TextView)convertView.findViewById(R.id.tv_simple_introduce);
                convertView.setTag(holder);
            }
            CourseViewHolder holder=(CourseViewHolder) convertView.getTag();
            holder.cover.setImageURI(Uri.parse(UrlBuilder.courseCoverUrl(api.getApi(), info.Id)));
            // The row's introText view shows the course title.
            holder.introText.setText(info.Title);
            return convertView;
        }
    };

    static class CourseViewHolder {
        public SimpleDraweeView cover;
        public TextView introText;
    }
}
