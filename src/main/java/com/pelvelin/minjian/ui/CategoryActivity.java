/*
 * Loads the category list from the server and lets the user pick one, which is returned to the
 * caller with RESULT_OK under "selected_data". init sets up the toolbar and adapter and starts
 * loadCategories, which fetches on a background thread and hands the reply to onCategoriesLoaded
 * on the UI thread. Only there is the categories list, the adapter's source, replaced. The row
 * whose Id equals the selectedId extra shows a check mark.
 */
package com.pelvelin.minjian.ui;

import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.pelvelin.minjian.ApiClient;
import com.pelvelin.minjian.R;
import com.pelvelin.minjian.message.CatagoryData;
import com.pelvelin.minjian.message.response.BaseResponse;
import com.pelvelin.minjian.message.response.CatagoryListResponse;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.App;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;

import java.util.ArrayList;
import java.util.List;

@EActivity(R.layout.activity_category)
public class CategoryActivity extends BaseToolbarActivity {

	@ViewById
	ListView listView;
	
	@Bean
	DialogHelper dialogs;
	
	@App
	ApiClient app;
	
	/**
	 * Id of the category already chosen; if it matches no row, nothing is marked.
	 */
	@Extra
	long selectedId;
	
	CategoryAdapter adapter;

	int userId;
	
	List<CatagoryData> categories = new ArrayList<CatagoryData>();

	@AfterViews
	public void init() {
		initToolbar(getString(R.string.catagory),true);
		userId = app.getPrefs().userId().get();
		adapter = new CategoryAdapter();
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
				// The position indexes categories directly because the adapter draws from that
				// list.
				CatagoryData category = categories.get(position);
				setResult(RESULT_OK, getIntent().putExtra("selected_data", category));
				finish();
			}
		});
		loadCategories();
	}

	@Background
	void loadCategories() {
		onCategoriesLoaded(app.getApi().getCategories());
	}
	
	@UiThread
	void onCategoriesLoaded(CatagoryListResponse response) {
		if (BaseResponse.hasError(response)) {
			// On error the list already shown stays, and only a toast appears.
			dialogs.showToast(BaseResponse.getErrorMessage(response));
		}
		else {
			// The list is replaced rather than appended to, so a repeated load does not duplicate
			// rows.
			categories.clear();
			categories.addAll(response.DataList);
			adapter.notifyDataSetChanged();
		}
	}
	
	@Click(R.id.btnClose)
	@UiThread
	void closeScreen() {
		finish();
	}
	
	private class CategoryViewHolder {
		TextView label;
	}
	
	public class CategoryAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return categories.size();
		}

		@Override
		public Object getItem(int position) {
			return categories.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			CategoryViewHolder holder;
			if (convertView == null) {
				convertView = getLayoutInflater().inflate(R.layout.list_catagory, null);
				holder = new CategoryViewHolder();
				holder.label = (TextView) convertView.findViewById(R.id.catagory);
				convertView.setTag(holder);
			}
			else {
				holder = (CategoryViewHolder) convertView.getTag();
			}
			
			CatagoryData category = categories.get(position);
			holder.label.setText(category.Name);
			// Both branches set the drawable because a recycled row may still show another
			// category's check mark.
			if (category.Id == selectedId) {
				holder.label.setCompoundDrawablesWithIntrinsicBounds(null, null, getDrawable(R.drawable.btn_checkbox_checked), null);
			}
			else {
				holder.label.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
			}
			return convertView;
		}
	}
}
