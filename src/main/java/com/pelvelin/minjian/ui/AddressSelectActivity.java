/*
 * Lets the user pick a recipient address from a list loaded from the server. init gets a select
 * listener from ObjectStore by listenerKey and binds AddressAdapter to the addresses list. It then
 * starts loadAddresses, which calls the API in the background and hands the result to
 * handleAddresses on the UI thread. Tapping a row reports that address both to the listener and as
 * an activity result, while the back arrow reports the default address instead. The manager entry
 * opens AddressManagerActivity with a callback that reloads the list after any delete or change.
 */
package com.pelvelin.minjian.ui;

import android.content.Intent;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.pelvelin.minjian.R;
import com.pelvelin.minjian.message.RecipientAddress;
import com.pelvelin.minjian.message.response.AddressListResponse;
import com.pelvelin.minjian.message.response.BaseResponse;
import com.pelvelin.minjian.utils.ObjectStore;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;

import java.util.ArrayList;
import java.util.List;

@EActivity(R.layout.activity_address_select)
public class AddressSelectActivity extends BaseToolbarActivity {

    @Extra
    long listenerKey;

    @Bean
    DialogHelper toast;

    @ViewById
    ListView listView;

    public interface AddressSelectListener {
        void onAddressSelected(RecipientAddress address);
    }

    @Override
    protected void setupNavigation(Toolbar toolbar) {
        toolbar.setNavigationIcon(R.drawable.back);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Picks the first address flagged IsDefault. If none is flagged, or the list is
                // still empty because loading has not finished, null goes to the listener. No
                // activity result is set on this path, only on a row tap.
                RecipientAddress defaultAddress = null;
                for (int i = 0; i < addresses.size(); i++) {
                    if (addresses.get(i).IsDefault) {
                        defaultAddress = addresses.get(i);
                        break;
                    }
                }

                if (listener != null) {
                    listener.onAddressSelected(defaultAddress);
                }

                AddressSelectActivity.this.finish();
            }
        });
    }

    /**
     * Shared by the adapter, the row-click handler and the back arrow; after init it is only
     * refilled in place, never replaced.
     */
    List<RecipientAddress> addresses;
    AddressSelectListener listener;
    AddressAdapter adapter;

    @AfterViews
    public void init() {
        initToolbar(getString(R.string.address_choice), true);
        addresses = new ArrayList<>();
        // May be null, and every use checks for that before calling it.
        listener = (AddressSelectListener) ObjectStore.getInstance().get(listenerKey);
        adapter = new AddressAdapter();
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(
                new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        // position maps straight onto addresses because the adapter exposes that
                        // list one to one.
                        RecipientAddress address = addresses.get(position);
                        if (listener != null) {
                            listener.onAddressSelected(address);
                        }

                        // The same address also goes back through setResult under the "Address"
                        // key, so a caller that started this screen for a result receives it even
                        // when no listener was stored.
                        Intent returnIntent = new Intent();
                        returnIntent.putExtra("Address", address);
                        setResult(RESULT_OK, returnIntent);
                        AddressSelectActivity.this.finish();
                    }
                }
        );

        loadAddresses();
    }

    @Background
    void loadAddresses() {
        AddressListResponse result = appState.getApi().getAddresses();
        handleAddresses(result);
    }

    @UiThread
    void handleAddresses(AddressListResponse response) {
        if (BaseResponse.hasError(response)) {
            toast.showToast(BaseResponse.getErrorMessage(response));
        } else {
            // The list is cleared and refilled in place, so the adapter, which reads this field on
            // each call, shows the new rows after notifyDataSetChanged. On an error the old rows
            // stay.
            addresses.clear();
            addresses.addAll(response.DataList);
            adapter.notifyDataSetChanged();
        }
    }

    @Click(R.id.addressesView)
    void openAddressManager() {
        AddressManagerActivity_
                .intent(this)
                .withAddExtraId(ObjectStore.getInstance().put(addresses))
                .withDelegateId(ObjectStore.getInstance().put(
                        new AddressManagerActivity.AddressChangeListener() {
                            @Override
                            public void onDeleted(int index) {
                                loadAddresses();
                            }

                            @Override
                            public void onChanged() {
                                loadAddresses();

                            }
                        }))
                .start();
    }

    public class AddressViewHolder {
        public TextView recipientView;
        public TextView telView;
        public TextView addressView;
        public TextView defaultTag;
    }

    public class AddressAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return addresses.size();
        }

        @Override
        public Object getItem(int position) {
            return addresses.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Row ids are plain positions, so they shift when the list is reloaded.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            AddressViewHolder holder;
            // A row is inflated only when no recycled view is offered; its child views are looked
            // up once and kept in the tag for later reuse.
            if (convertView == null) {
                convertView = getLayoutInflater().inflate(R.layout.list_address_base, null);
                holder = new AddressViewHolder();
                holder.recipientView = (TextView) convertView.findViewById(R.id.ed_add_recipient);
                holder.telView = (TextView) convertView.findViewById(R.id.et_add_tel);
                holder.addressView = (TextView) convertView.findViewById(R.id.et_add_add);
                holder.defaultTag = (TextView) convertView.findViewById(R.id.address_default);
                convertView.setTag(holder);
            } else {
                holder = (AddressViewHolder) convertView.getTag();
            }

            RecipientAddress address = addresses.get(position);
            // Formatting with "%s" turns a null field into the text "null" rather than failing.
            holder.recipientView.setText(String.format("%s", address.Recipient));
            holder.telView.setText(String.format("%s", address.Contact));
            holder.addressView.setText(String.format("%s", address.Address));
            // The tag is hidden explicitly in the else branch because a recycled row may still
            // show it from an earlier default address.
            if (address.IsDefault) {
                holder.defaultTag.setVisibility(View.VISIBLE);
            } else {
                holder.defaultTag.setVisibility(View.GONE);
            }

            return convertView;
        }
    }
}
