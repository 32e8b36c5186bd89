/*
 * Shows a city picker whose list mixes group header rows with city names, and reports the tapped
 * city to a listener. setupList reads the current city and the listener back from ObjectStore by
 * cityKey and listenerKey. It then builds one flat list in which each group label is followed by
 * its cities, and hands it to CityAdapter, which disables and styles the header rows. A tap
 * notifies the listener only when the city differs from the current one, then closes the activity.
 */
package com.pelvelin.minjian.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.pelvelin.minjian.R;
import com.pelvelin.minjian.utils.ObjectStore;

import java.util.ArrayList;
import java.util.List;

public class CityPickerActivity extends BaseToolbarActivity {
    ListView cityList;
    long cityKey;
    long listenerKey;
    private CityAdapter adapter;
    private List<String> cities = new ArrayList<>();
    private List<String> groupTags = new ArrayList<>();
    String selectedCity;
    OnCityPickedListener listener;
    DialogHelper notifier;

    /**
     * Appends to cities and groupTags without clearing them, so a second call would add every row
     * again.
     */
    public void setupList() {
        selectedCity = (String) ObjectStore.getInstance().get(cityKey);
        listener = (OnCityPickedListener) ObjectStore.getInstance().get(listenerKey);
        String[] strCity = getResources().getStringArray(R.array.city_description_list);
        String[] groups = getResources().getStringArray(R.array.city_group_list);
        groups = new String[]{"热门", "A", "B", "C", "D", "E", "F", "G", "H", "J", "K", "L", "M", "N", "P", "Q", "R", "S", "T", "W", "X", "Y", "Z"};
        int[] group_count = new int[]{0, 11, 6, 15, 17, 10, 2, 7, 9, 27, 23, 3, 24, 6, 10, 8, 10, 2, 26, 15, 13, 18, 23, 20};
        // 每组先加入分组标题，再按累计数量加入该组的城市
        for (int i = 1; i < group_count.length; i++) {
            cities.add(groups[i - 1]);
            groupTags.add(groups[i - 1]);
            // Turns the counts into running end offsets in place. group_count[1] becomes 0+11=11,
            // so the first header is followed by strCity[0..10]; group_count[2] becomes 11+6=17,
            // covering strCity[11..16]. The counts total 305, so strCity must hold at least that
            // many names.
            group_count[i] = group_count[i - 1] + group_count[i];
            for (int j = group_count[i - 1]; j < group_count[i]; j++)
                cities.add(strCity[j]);
        }
        adapter = new CityAdapter(this,
                cities, groupTags);
        cityList.setAdapter(adapter);
        cityList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                // With no current city any tap is reported; otherwise tapping the current city
                // only closes the screen.
                if (selectedCity == null || selectedCity.equals("")) {
                    if (listener != null) {
                        listener.onCityPicked(cities.get(position));
                    }
                } else {
                    if (!selectedCity.equals(cities.get(position))) {
                        if (listener != null) {
                            listener.onCityPicked(cities.get(position));
                        }
                    }
                }
                // Closes after every tap, reported or not; header rows cannot be tapped because
                // isEnabled disables them.
                finish();
            }
        });
    }

    public class CityAdapter extends ArrayAdapter {
        private List<String> tags = null;

        public CityAdapter(Context context, List<String> cities, List<String> groupTags) {
            super(context, 0, cities);
            this.tags = groupTags;
        }

        @Override
        public boolean isEnabled(int position) {
            // A row counts as a header when its text appears in the tag list, so a city whose name
            // equalled a group label would also be disabled.
            return (tags.contains(getItem(position))) ? false : super
                    .isEnabled(position);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view;
            // Inflates a fresh row on each call instead of reusing convertView, picking the header
            // or city layout; both layouts must contain group_list_item_text.
            if (tags.contains(getItem(position))) {
                view = LayoutInflater.from(getContext()).inflate(R.layout.list_city_tag, null);
            } else {
                view = LayoutInflater.from(getContext()).inflate(R.layout.list_city_item, null);
            }
            TextView text = (TextView) view.findViewById(R.id.group_list_item_text);
            text.setText((String) getItem(position));
            return view;
        }

    }

    void cancel() {
        setResult(RESULT_CANCELED);
        finish();
    }

    public interface OnCityPickedListener {
        void onCityPicked(String city);
    }
}
