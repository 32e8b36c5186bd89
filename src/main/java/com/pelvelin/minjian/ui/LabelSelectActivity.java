/*
 * Lets the user pick up to three labels from a server-loaded grid and returns the chosen names to
 * the caller. setupViews installs the adapter before loadLabels fills the shared labels list, and
 * onLabelsLoaded refreshes the grid. Clicks in the grid reach onLabelClicked, which updates
 * selectedNames. The adapter redraws each cell's colours from selectedNames, so that list is the
 * one record of the selection. The back arrow hands selectedNames back under the extra key
 * "labels" with RESULT_OK.
 */
package com.pelvelin.minjian.ui;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.TextView;

import com.pelvelin.minjian.ApiClient;
import com.pelvelin.minjian.R;
import com.pelvelin.minjian.message.LabelInfo;
import com.pelvelin.minjian.message.response.BaseResponse;
import com.pelvelin.minjian.message.response.LabelResponse;

import java.util.ArrayList;
import java.util.List;

public class LabelSelectActivity extends BaseToolbarActivity
{
    ApiClient apiManager;

    DialogHelper toaster;

    GridView labelGrid;

    LabelAdapter adapter;

    /**
     * Backing list for the adapter, which reads it on every call. It is cleared and refilled in
     * place rather than replaced, so the adapter keeps seeing the current data.
     */
    List<LabelInfo> labels = new ArrayList<>();

    boolean selected = false;

    /**
     * Holds names, not positions. It never grows past three, because onLabelClicked only adds
     * while the size is below three. Cell colours come from a name lookup, so two labels with the
     * same name show as picked together.
     */
    List<String> selectedNames = new ArrayList<>();

    void setupViews()
    {
        initToolbar("标签", true);

        // The adapter must exist before loadLabels runs, because onLabelsLoaded calls
        // notifyDataSetChanged on it.
        adapter = new LabelAdapter();

        labelGrid.setAdapter(adapter);

        loadLabels();
    }

    @Override
    protected void setupNavigation(Toolbar toolbar)
    {
        toolbar.setNavigationIcon(R.drawable.back);
        toolbar.setNavigationOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                Intent i = new Intent();
                // The cast holds because selectedNames is created as an ArrayList. The result is
                // RESULT_OK even when nothing is chosen; the list is then empty.
                i.putStringArrayListExtra("labels", (ArrayList<String>) selectedNames);
                setResult(Activity.RESULT_OK, i);

                finish();
            }
        });
    }

    void loadLabels()
    {
        requestLabels();
    }

    void requestLabels()
    {
        // The response goes straight to onLabelsLoaded, which decides between the error and
        // success paths.
        LabelResponse result = apiManager.getApi().getLabels();

        onLabelsLoaded(result);
    }

    void onLabelsLoaded(LabelResponse result)
    {
        // On error the labels already shown are left as they were. Only the success path clears
        // and refills them.
        if (BaseResponse.hasError(result))
        {
            toaster.showToast(BaseResponse.getErrorMessage(result));
        }
        else
        {
            labels.clear();

            // An empty result still replaces the old list, so the grid goes blank and the toast
            // tells the user why.
            if (result.DataList.size() == 0)
            {
                toaster.showToast("未添加标签");
            }

            labels.addAll(result.DataList);

            adapter.notifyDataSetChanged();
        }
    }

    /**
     * position is the row position set as the tag in getView, so it indexes labels directly. The
     * limit is checked only when adding: with three names chosen, a fourth click shows a toast and
     * changes nothing, while removing always works.
     */
    void onLabelClicked(int position, LabelAdapter.LabelViewHolder holder)
    {
        if (selectedNames.contains(labels.get(position).Name))
        {
            selected = false;

            selectedNames.remove(labels.get(position).Name);

            holder.label.setTextColor(getResources().getColor(R.color.text_heavy));

            holder.label.setBackground(getResources().getDrawable(R.drawable.grid_bg));
        }
        else
        {
            if (selectedNames.size() < 3)
            {
                selected = true;

                selectedNames.add(labels.get(position).Name);

                holder.label.setTextColor(getResources().getColor(R.color.grid_select));

                holder.label.setBackground(getResources().getDrawable(R.drawable.grid_select_bg));
            }
            else
            {
                toaster.showToast("最多可以选三个标签");
            }
        }

        // Redraws every cell, so getView reapplies the colours from selectedNames along with the
        // direct holder changes made above.
        adapter.notifyDataSetChanged();
    }

    public class LabelAdapter extends BaseAdapter
    {
        @Override
        public int getCount()
        {
            return labels.size();
        }

        @Override
        public Object getItem(int position)
        {
            return labels.get(position);
        }

        @Override
        public long getItemId(int position)
        {
            // The row position doubles as the item id.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent)
        {
            LabelViewHolder holder;
            LabelInfo info = labels.get(position);

            if (convertView == null)
            {
                // Inflated with a null parent, so the layout params of the item layout's root are
                // not applied by the inflater.
                convertView = getLayoutInflater().inflate(R.layout.grid_item_label, null);

                holder = new LabelViewHolder();

                holder.label = (TextView) convertView.findViewById(R.id.tv_label);

                // The listener is made once for each new cell and stays with it through recycling.
                // It therefore reads the position from the view tag at click time instead of
                // capturing the position value.
                final LabelViewHolder clickedHolder = holder;

                holder.label.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        Integer tag = (Integer) v.getTag();

                        onLabelClicked(tag, clickedHolder);
                    }
                });

                // Stores the holder on the cell so a recycled cell reuses it in the else branch.
                convertView.setTag(holder);
            }
            else
            {
                holder = (LabelViewHolder) convertView.getTag();
            }

            holder.label.setText(labels.get(position).Name);
            // A recycled cell takes the look of the label it now shows.
            boolean picked = selectedNames.contains(labels.get(position).Name);
            holder.label.setTextColor(getResources().getColor(picked ? R.color.grid_select : R.color.text_heavy));
            holder.label.setBackground(getResources().getDrawable(picked ? R.drawable.grid_select_bg : R.drawable.grid_bg));

            // the label's tag holds its position in the list
            holder.label.setTag(position);

            return convertView;
        }

        public final class LabelViewHolder
        {
            TextView label;
        }
    }
}
