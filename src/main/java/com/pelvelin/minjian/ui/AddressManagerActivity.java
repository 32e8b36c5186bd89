/*
 * Shows the recipient addresses stored in ObjectStore under listKey and lets the user edit or
 * delete each one, reporting changes to the AddressChangeListener stored under listenerKey. init
 * resolves both objects before the adapter is attached, and every later change mutates that same
 * list in place and then calls notifyDataSetChanged. Editing opens AddressEditActivity with the
 * address and a save callback put into ObjectStore, and that callback replaces the row. Deleting
 * goes from confirmDelete through a dialog to deleteAddress, and then to onAddressDeleted on the
 * UI thread.
 */
package com.pelvelin.minjian.ui;

import android.content.DialogInterface;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.pelvelin.minjian.ApiClient;
import com.pelvelin.minjian.R;
import com.pelvelin.minjian.UserSession;
import com.pelvelin.minjian.message.RecipientAddress;
import com.pelvelin.minjian.message.response.AddressListResponse;
import com.pelvelin.minjian.message.response.BaseResponse;
import com.pelvelin.minjian.utils.ObjectStore;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;

import java.util.ArrayList;
import java.util.List;

@EActivity(R.layout.activity_manager)
public class AddressManagerActivity extends BaseToolbarActivity {
    /**
     * Contract for the screen that opened this one: onChanged fires after a new address is saved
     * or when leaving by the back icon, and onDeleted receives the index of the row removed after
     * a successful delete.
     */
    public interface AddressChangeListener {
        public void onChanged();
        public void onDeleted(int position);
    }

    /**
     * Keys into ObjectStore, read once in init; the list and listener themselves are not carried
     * in the intent.
     */
    @Extra long listKey;
    @Extra long listenerKey;

    @Bean DialogHelper dialog;
    @Bean UserSession dataClient;
    @Bean ApiClient apiClient;

    @ViewById ListView listView;

    /**
     * Reads the outer addresses field on every call, so any change to that list must be followed
     * by notifyDataSetChanged.
     */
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
            // Rows have no stable ids, so the position is used as the id.
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            AddressViewHolder holder;
            // Child views are looked up only for newly inflated rows; a recycled row reuses the
            // holder kept in its tag.
            if (convertView == null) {
                convertView = getLayoutInflater().inflate( R.layout.list_address_manager, null);
                holder = new AddressViewHolder();
                holder.nameText = (TextView)convertView.findViewById(R.id.ed_add_recipient);
                holder.telText = (TextView)convertView.findViewById(R.id.et_add_tel);
                holder.addressText = (TextView)convertView.findViewById(R.id.et_add_add);
                holder.defaultText = (TextView)convertView.findViewById(R.id.address_default);
                holder.editButton = (TextView) convertView.findViewById(R.id.btn_add_edit);
                holder.deleteButton = (TextView)convertView.findViewById(R.id.btn_add_del);
                convertView.setTag(holder);
            } else {
                holder = (AddressViewHolder) convertView.getTag();
            }

            final RecipientAddress address = addresses.get(position);
            // Formatting with %s turns a null field into the text "null" instead of throwing.
            holder.nameText.setText(String.format("%s", address.Recipient));
            holder.telText.setText(String.format("%s", address.Contact));
            holder.addressText.setText(String.format("%s", address.Address));

            // Both branches are needed because a recycled row may still show the badge from a
            // default address bound earlier.
            if (address.IsDefault) {
                holder.defaultText.setVisibility(View.VISIBLE);
            } else {
                holder.defaultText.setVisibility(View.GONE);
            }

            // Listeners are reattached on every bind so that the captured position matches the row
            // now shown.
            holder.deleteButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    confirmDelete(position);
                }
            });

            holder.editButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Only ObjectStore keys go into the intent; the edit screen looks up the
                    // address and the save callback with them.
                    AddressEditActivity_.intent(AddressManagerActivity.this)
                            .withAddId(ObjectStore.getInstance().put(address))
                            .withDelegateId(ObjectStore.getInstance().put(new AddressEditActivity.AddressSaveListener() {
                                        @Override
                                        public void onSaved(RecipientAddress newAddress) {
                                            // Replaces the entry at the position captured when
                                            // this row was bound.
                                            addresses.set(position, newAddress);
                                            // Keeps a single default: when the saved address is
                                            // default, every entry with a different Id loses the
                                            // flag. For example, with Ids 3 (default) and 7,
                                            // saving 7 as default leaves 7 true and sets 3 false.
                                            if (newAddress.IsDefault) {
                                                for (int i = 0; i < addresses.size(); i++) {
                                                    if (addresses.get(i).Id != newAddress.Id) {
                                                        addresses.get(i).IsDefault = false;
                                                    }
                                                }
                                            }

                                            adapter.notifyDataSetChanged();
                                        }
                                    })
                            )
                            .start();
                }
            });

            return convertView;
        }
    }

    @Override
    protected void setupNavigation(Toolbar toolbar) {
        // Tells the caller onChanged before closing even if nothing changed, so the caller can
        // refresh unconditionally.
        toolbar.setNavigationIcon(R.drawable.back);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onChanged();
                }

                finish();
            }
        });
    }

    private class AddressViewHolder {
        public TextView nameText;
        public TextView telText;
        public TextView addressText;
        public TextView defaultText;
        public TextView editButton;
        public TextView deleteButton;
    }

    /**
     * Null when nothing was stored under listenerKey, so every call site checks it.
     */
    AddressChangeListener listener;
    List<RecipientAddress> addresses = new ArrayList<RecipientAddress>();
    AddressAdapter adapter;

    @AfterViews
    public void init() {
        initToolbar(getString(R.string.add_manager_title), true);

        // Only the List type is checked by this cast; the elements are assumed to be
        // RecipientAddress.
        addresses = (List<RecipientAddress>)ObjectStore.getInstance().get(listKey);
        listener = (AddressChangeListener) ObjectStore.getInstance().get(listenerKey);

        adapter = new AddressAdapter();
        listView.setAdapter(adapter);
    }

    /**
     * Fetches the full list from the API and hands the response to onAddressesLoaded.
     */
    void loadAddresses() {
        onAddressesLoaded(apiClient.getApi().getAddresses());
    }

    /**
     * On error a toast is shown and the list is left untouched; otherwise its contents are
     * replaced with clear then addAll, so the list object the adapter reads stays the same.
     */
    @UiThread
    void onAddressesLoaded(AddressListResponse result) {
        if (BaseResponse.hasError(result)) {
            dialog.showToast(BaseResponse.getErrorMessage(result));
        } else {
            addresses.clear();
            addresses.addAll(result.DataList);
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * After the new screen reports a save, the whole list is reloaded from the server and the
     * caller is told onChanged.
     */
    void openAddAddress() {
        AddressNewActivity_.intent(this)
                .setDelegateId(ObjectStore.getInstance().put(new AddressNewActivity.AddressSavedListener() {
                    @Override
                    public void onSaved() {
                        loadAddresses();
                        if (listener != null) {
                            listener.onChanged();
                        }
                    }
                })).start();
    }

    /**
     * Any progress dialog is hidden first; the delete runs only from the confirmation dialog's
     * click callback.
     */
    void confirmDelete(final int position) {
        dialog.hideProgress();
        dialog.showConfirmById(R.string.del_bank_title, R.string.del_address_message,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        deleteAddress(position);
                    }
                });
    }

    /**
     * The server is asked to delete by the Id of the entry at this position.
     */
    void deleteAddress(final int position) {
        onAddressDeleted(apiClient.getApi().deleteAddress(addresses.get(position).Id), position);
    }

    @UiThread
    void onAddressDeleted(BaseResponse response, int position) {
        String message = BaseResponse.getErrorMessage(response);
        if (message != null) {
            dialog.showMessage(getString(R.string.del_address_error), message);
        } else {
            addresses.remove(position);
            adapter.notifyDataSetChanged();
            if (listener != null) {
                listener.onDeleted(position);
            }
        }
    }
}
