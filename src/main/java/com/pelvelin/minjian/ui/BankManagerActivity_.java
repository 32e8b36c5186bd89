/*
 * Runs the bank management list. Injection builds a UserSession as userSession, takes the
 * application instance as apiClient and a dialog helper as dialogs, and copies any ResponseBank in
 * the "ExtraBankData" extra into response. Setting the layout binds the list, wires the new-bank
 * button to openAddBank and calls init(). The options menu adds a delete entry that calls
 * confirmDelete(). deleteBank runs on a background task, while onDeleteResult and toggleSelected
 * post their superclass bodies to the main thread, each passing the list index through unchanged.
 */
package com.pelvelin.minjian.ui;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.pelvelin.minjian.MyApplication_;
import com.pelvelin.minjian.R;
import com.pelvelin.minjian.UserSession;
import com.pelvelin.minjian.message.response.BaseResponse;
import com.pelvelin.minjian.message.response.ResponseBank;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.builder.PostActivityStarter;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class BankManagerActivity_ extends BankManagerActivity implements HasViews, OnViewChangedListener {

    @Override
    @SuppressWarnings("unchecked")
    public <T extends View> T internalFindViewById(int id) {
        return (T) findViewById(id);
    }

    /**
     * Notifier that every setContentView overload fires, so the list binding and init() follow
     * each content change.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        initInjection(savedInstanceState);
        // super.onCreate runs with userSession, apiClient, dialogs and response already assigned.
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // This call triggers onViewChanged, so listView is bound before init() uses it.
        setContentView(R.layout.activity_bank_manager);
    }

    private void initInjection(Bundle savedInstanceState) {
        userSession = new UserSession(this);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        apiClient = MyApplication_.getInstance();
        dialogs = MainThreadAlertDialogHelper.create(this);
        loadExtras();
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        super.setContentView(view, params);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    @Override
    public void setContentView(View view) {
        super.setContentView(view);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static BankManagerBuilder intent(Context context) {
        return new BankManagerBuilder(context);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // listView stays null if the layout lacks bank_list; init() is still called.
        listView = ((ListView) hasViews.internalFindViewById(R.id.bank_list));
        View view_btn_new = hasViews.internalFindViewById(R.id.btn_new);
        if (view_btn_new!= null) {
            view_btn_new.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    // The new-bank button is only wired when the layout contains it.
                    BankManagerActivity_.this.openAddBank();
                }

            });
        }
        init();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The delete menu is inflated before delegating, and the superclass result decides whether
        // it appears.
        getMenuInflater().inflate(R.menu.delete, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result;
        switch(item.getItemId()) {
            // Only the delete entry is consumed and answered with true; any other item goes to the
            // superclass.
            case R.id.menu_delete:
                confirmDelete();
                result = true;
                break;
            default:
                result = super.onOptionsItemSelected(item);
                break;
        }
        return result;
    }

    private void loadExtras() {
        Bundle extras_ = getIntent().getExtras();
        if (extras_!= null) {
            if (extras_.containsKey("ExtraBankData")) {
                // The serializable extra is cast to ResponseBank, so a value of another type under
                // this key throws ClassCastException. A missing key leaves response unchanged.
                response = ((ResponseBank) extras_.getSerializable("ExtraBankData"));
            }
        }
    }

    @Override
    public void setIntent(Intent newIntent) {
        super.setIntent(newIntent);
        // A replacement intent re-reads the bank data, so response follows the newest intent that
        // carries it.
        loadExtras();
    }

    public static class BankManagerBuilder
        extends ActivityIntentBuilder<BankManagerBuilder>
    {

        private android.support.v4.app.Fragment supportFragment;
        private Fragment fragment;

        public BankManagerBuilder(Context context) {
            super(context, BankManagerActivity_.class);
        }

        /**
         * Stores bankData under "ExtraBankData", the key loadExtras reads back into response.
         */
        public BankManagerBuilder setBankData(ResponseBank bankData) {
            return super.extra("ExtraBankData", bankData);
        }

        @Override
        public PostActivityStarter startForResult(int requestCode) {
            if (supportFragment!= null) {
                supportFragment.startActivityForResult(intent, requestCode);
            } else {
                if (fragment!= null) {
                    fragment.startActivityForResult(intent, requestCode, lastOptions);
                } else {
                    if (context instanceof Activity) {
                        ActivityCompat.startActivityForResult(((Activity) context), intent, requestCode, lastOptions);
                    } else {
                        context.startActivity(intent, lastOptions);
                    }
                }
            }
            return new PostActivityStarter(context);
        }

    }

    @Override
    void toggleSelected(final int position) {
        // The position is captured and the superclass toggle runs on the main thread, so list
        // state changes stay on that thread.
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                BankManagerActivity_.super.toggleSelected(position);
            }

        }
, 0);
    }

    @Override
    void onDeleteResult(final BaseResponse response, final int index) {
        // Both the response and the index reach the superclass handler unchanged. For example, a
        // delete of row 2 reports back with index 2.
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                BankManagerActivity_.super.onDeleteResult(response, index);
            }

        }
, 0);
    }

    @Override
    void deleteBank(final int index) {
        // The caller returns immediately and the superclass delete runs on a background task. Its
        // outcome returns through onDeleteResult carrying the same index. The deletes share one
        // serial, so they run one after another in the backwards order confirmDelete asks for.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "deleteBank") {


            @Override
            public void execute() {
                try {
                    BankManagerActivity_.super.deleteBank(index);
                } catch (final Throwable e) {
                    // A failure while deleting goes to the default uncaught handler of the worker
                    // thread.
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        }
);
    }

}
