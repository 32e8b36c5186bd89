/*
 * Shows a grid of labels fetched from the API and opens the product list filtered by a name. The
 * name is either a tapped label's name or text typed into the search box. setupGrid creates the
 * shared labels list and the adapter, fills the list through loadLabels and onLabelsLoaded, then
 * wires taps. The adapter reads labels directly, so the list must exist before the grid asks for
 * rows. Both entry points pass the same string as the filter and as the product page's title.
 */
package com.pelvelin.minjian.ui;

import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.pelvelin.minjian.ApiClient;
import com.pelvelin.minjian.R;
import com.pelvelin.minjian.UserSession;
import com.pelvelin.minjian.message.LabelInfo;
import com.pelvelin.minjian.message.response.BaseResponse;
import com.pelvelin.minjian.message.response.LabelResponse;

import java.util.LinkedList;
import java.util.List;

public class LabelSearchActivity extends BaseToolbarActivity {
    ApiClient apiClient;
    UserSession userSession;
    DialogHelper dialogHelper;
    EditText searchEdit;
    GridView labelGrid;

    LabelAdapter labelAdapter;
    /**
     * Backing list for the grid, shared with LabelAdapter; grid positions index straight into it.
     */
    List<LabelInfo> labels;

    void setupGrid() {
        labels = new LinkedList<>();
        labelAdapter = new LabelAdapter();
        labelGrid.setAdapter(labelAdapter);
        // Loaded after the adapter is attached, so notifyDataSetChanged in onLabelsLoaded reaches
        // a grid that is already bound.
        loadLabels();

        labelGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The adapter serves labels in list order, so labels.get(position) is the tapped
                // cell's label.
                openProducts(labels.get(position).Name);
            }
        });
    }

    void loadLabels() {
        LabelResponse response = apiClient.getApi().getLabels();
        onLabelsLoaded(response);
    }

    void onLabelsLoaded(LabelResponse response) {
        // On an error the list is left untouched and the server's message is shown as a toast.
        if (BaseResponse.hasError(response)) {
            dialogHelper.showToast(BaseResponse.getErrorMessage(response));
        }
        else {
            // Appends rather than replaces, so the grid shows whatever labels already held
            // followed by the new DataList entries.
            labels.addAll(response.DataList);
            labelAdapter.notifyDataSetChanged();
        }
    }

    void closePage() {
        this.finish();
    }

    void search() {
        String text = searchEdit.getText().toString();
        // The text is not trimmed, so a run of spaces counts as a search term; only a truly empty
        // box shows the prompt and puts focus back on the field.
        if (text.isEmpty()) {
            dialogHelper.showToast(getString(R.string.search_empty));
            searchEdit.requestFocus();
        }
        else {
            AllProductActivity_.builder(this).setNameFilter(text).setTitleText(text).start();
        }
    }

    void openProducts(String name) {
        AllProductActivity_.builder(this).setNameFilter(name).setTitleText(name).start();
    }

    private class LabelAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return labels.size();
        }

        @Override
        public Object getItem(int position) {
            return labels.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            LabelSearchActivity.LabelViewHolder holder = null;
            // A recycled row already carries its LabelViewHolder in its tag, so inflating and
            // findViewById happen only for new rows.
            if (convertView == null) {
                convertView = getLayoutInflater().inflate(R.layout.list_text_search, null);
                holder = new LabelSearchActivity.LabelViewHolder();
                holder.nameText = (TextView) convertView.findViewById(R.id.search_label);
                convertView.setTag(holder);
            }
            else {
                holder = (LabelSearchActivity.LabelViewHolder) convertView.getTag();
            }

            LabelInfo label = labels.get(position);
            holder.nameText.setText(label.Name);

            return convertView;
        }
    }

    /**
     * Caches the row's name TextView so getView can rebind a recycled row without looking it up
     * again.
     */
    public class LabelViewHolder {
        public TextView nameText;
    }
}
