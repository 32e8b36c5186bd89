/*
 * Shows the bank cards passed in as a ResponseBank extra and lets the user edit a card, add one,
 * or mark several and delete them. response.DataList is the one list the adapter draws from, and
 * selected keeps one flag per card at the same index, so every add or remove must keep both lists
 * the same length. Edits come back through a listener passed via ObjectStore, additions through
 * onActivityResult, and deletions call the API once per marked card. The changed flag decides
 * whether leaving through the toolbar returns the whole edited list or cancels.
 */
package com.pelvelin.minjian.ui;

import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.pelvelin.minjian.ApiClient;
import com.pelvelin.minjian.R;
import com.pelvelin.minjian.UserSession;
import com.pelvelin.minjian.message.BankData;
import com.pelvelin.minjian.message.response.BaseResponse;
import com.pelvelin.minjian.message.response.ResponseBank;
import com.pelvelin.minjian.utils.ObjectStore;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.App;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.ViewById;

import java.util.LinkedList;
import java.util.List;

@EActivity(R.layout.bank_manager)
public class BankManagerActivity extends BaseToolbarActivity {

    @ViewById
    ListView listView;

    /**
     * The card list from the caller; it is changed in place and returned whole when anything
     * changed.
     */
    @Extra
    ResponseBank response;

    @Bean
    DialogHelper dialogs;

    @Bean
    UserSession userSession;

    @App
    ApiClient apiClient;

    BankAdapter adapter;

    /**
     * One mark per card, in the same order as response.DataList; true means the card is picked for
     * deletion.
     */
    List<Boolean> selected = new LinkedList<>();

    /**
     * Set by an edit, an add or a confirmed delete; read only when the toolbar back arrow is
     * pressed.
     */
    boolean changed = false;

    @AfterViews
    void init(){
        initToolbar(getString(R.string.bank_manager),true);
        // Every card starts unmarked, so selected lines up with DataList.
        for (int i = 0; i < response.DataList.size(); i++)
        {
            selected.add(false);
        }

        adapter = new BankAdapter();
        listView.setAdapter(adapter);
        // Tapping a card opens its edit form; the edited copy replaces the entry at that position.
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
                // The card and the callback are put in ObjectStore, and only the keys it returns
                // travel as extras.
                startActivity(new Intent(BankManagerActivity.this, BankEditActivity_.class)
                        .putExtra("BankId", ObjectStore.getInstance().put(response.DataList.get(position)))
                        .putExtra("delegateId", ObjectStore.getInstance().put(new BankEditActivity.BankEditedListener() {
                            @Override
                            public void onEdited(BankData newData) {
                                changed = true;
                                // The edited card replaces the old one at the position captured
                                // when the row was tapped.
                                response.DataList.set(position, newData);
                                adapter.notifyDataSetChanged();
                            }
                        })));
            }
        });
    }

    @Override
    protected void setupNavigation(final Toolbar mToolbar) {
        mToolbar.setNavigationIcon(R.drawable.back);
        mToolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(changed) {
                    // Sends the updated list under "back_from_manager" with code 10007; with no
                    // change the caller gets RESULT_CANCELED.
                    setResult(10007, getIntent().putExtra("back_from_manager", response));
                }
                else
                    setResult(RESULT_CANCELED);
                finish();
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        // 10002 is the request code from openAddBank, and 10006 is the success code the add screen
        // sets along with "add_address". Any other result, such as a cancelled add, is ignored.
        if(requestCode == 10002 && resultCode == 10006) {
            changed = true;
            BankData bank = (BankData) data.getSerializableExtra("add_address");
            response.DataList.add(bank);
            // selected grows with the list, so the new card starts unmarked.
            selected.add(false);
            adapter.notifyDataSetChanged();
        }
    }

    @Click(R.id.new_button)
    void openAddBank()
    {
        // The request code must match the 10002 that onActivityResult checks.
        BankNewActivity_.intent(this).startForResult(10002);
    }

    void toggleSelected(int position)
    {
        // Flips the mark and redraws, so the row's check image swaps.
        Boolean select = !selected.get(position);
        selected.set(position,select);
        adapter.notifyDataSetChanged();
    }

    @Click(R.id.ddd)
    void confirmDelete()
    {
        dialogs.hideProgress();
        dialogs.showConfirmById(R.string.del_bank_title, R.string.del_banks,  new DialogInterface.OnClickListener() {
            @Override
            public void onClick ( DialogInterface dialog,int which){
                // walk backwards so removing an entry does not shift the ones still to delete
                for( int i = selected.size() - 1; i >= 0; i--)
                {
                    // Example: with 5 cards and marks at 1 and 3, removing 3 first leaves card 1
                    // at index 1; going forwards would shift the old card 3 to index 2 and delete
                    // the wrong one.
                    if(selected.get(i)) {
                        deleteBank(i);
                    }
                }
                changed = true;
                selected.clear();
                // The marks are rebuilt as all false for whatever cards remain, because a failed
                // delete leaves its card in DataList.
                for (int i = 0; i < response.DataList.size(); i++)
                {
                    selected.add(false);
                }
            }
        });
    }

    void deleteBank(int position)
    {
        // Finds the card's server Id by position, so the position must still match DataList when
        // this runs.
        onDeleteResult(apiClient.getApi().deleteBankCard(response.DataList.get(position).Id),position);
    }

    /**
     * The parameter response hides the field of the same name, so the list is reached through
     * this.response. An error keeps the card and shows a message.
     */
    void onDeleteResult(BaseResponse response, int position) {
        String error = BaseResponse.getErrorMessage(response);
        if (error != null) {
            dialogs.showMessage(getString(R.string.bank_del_error), error);
        }
        else {
            this.response.DataList.remove(position);
            adapter.notifyDataSetChanged();
        }
    }

    private class BankViewHolder {
        ImageView checkBox;
        TextView bankName;
        TextView owner;
        TextView bankId;
    }

    public class BankAdapter extends BaseAdapter {


        @Override
        public int getCount() {
            return response.DataList.size();
        }

        @Override
        public Object getItem(int i) {
            return response.DataList.get(i);
        }

        @Override
        public long getItemId(int i) {
            // The row position doubles as the item id.
            return i;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            BankViewHolder holder;
            if(convertView == null){
                // The holder caches the four child views in the view tag, so a recycled row skips
                // findViewById.
                convertView = getLayoutInflater().inflate(R.layout.list_bank_manager,null);


                holder = new BankViewHolder();

                holder.checkBox=(ImageView)convertView.findViewById(R.id.im_del);
                holder.bankName = (TextView)convertView.findViewById(R.id.bank_name);
                holder.owner = (TextView)convertView.findViewById(R.id.et_owner);
                holder.bankId=(TextView)convertView.findViewById(R.id.bank_id);
                convertView.setTag(holder);

            }
            else
                holder=(BankViewHolder)convertView.getTag();

            final BankData bank = response.DataList.get(position);
            holder.bankName.setText(String.format("%s",bank.BankName));
            holder.owner.setText(String.format("%s",bank.Name));

            // group the card number in blocks of four digits
            String groupedNumber="";
            // Inserts a space before every fifth character, counting any character. Example:
            // "6222021234567" (13 characters) becomes "6222 0212 3456 7".
            int digitsInGroup=0;
            for (int i=0;i< bank.CardNumber.length();i++)
            {
                if(digitsInGroup==4) {
                    groupedNumber = groupedNumber + ' ';
                    digitsInGroup = 0;
                }
                groupedNumber=groupedNumber+bank.CardNumber.charAt(i);
                digitsInGroup++;
            }
            holder.bankId.setText(groupedNumber);
            // The check image reflects this position's mark; it is set on every bind because rows
            // are recycled.
            holder.checkBox.setBackgroundResource(selected.get(position) ? R.drawable.address_seleted_image : R.drawable.address_image);
            // A fresh listener is attached on each bind so a recycled view toggles the row it now
            // shows, not its old one.
            holder.checkBox.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    toggleSelected(position);
                }
            });
            return convertView;
        }
    }
}
