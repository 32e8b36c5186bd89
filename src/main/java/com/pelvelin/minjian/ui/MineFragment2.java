/*
 * Binds the views and click handlers of the profile screen on top of MineFragment, using the
 * androidannotations view-notifier API. onCreate registers the fragment on its private notifier
 * and sets up its data sources. onCreateView keeps the root view, and onViewCreated fires the
 * notifier so that onViewChanged finds the views through findViewById, attaches listeners and
 * calls refreshAll. onDestroyView drops the root and every view field, which onUserInfoLoaded
 * checks before drawing. loadUserInfo runs the parent's loading on a background executor, while
 * onUserInfoLoaded posts the parent's drawing to the UI thread.
 */
package com.pelvelin.minjian.ui;

import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.pelvelin.minjian.MyApplication_;
import com.pelvelin.minjian.R;
import com.pelvelin.minjian.message.response.MyInfo;

public final class MineFragment2 extends MineFragment
    implements org.androidannotations.api.view.HasViews, org.androidannotations.api.view.OnViewChangedListener
{

    /**
     * Casts to whatever view type the caller expects; a mismatch shows up as a ClassCastException
     * where the result is used.
     */
    @Override
    @SuppressWarnings("unchecked")
    public <T extends View> T internalFindViewById(int id) {
        return (T) findViewById(id);
    }

    /**
     * Set in onCreateView and cleared in onDestroyView; while it is null, findViewById returns
     * null and onUserInfoLoaded draws nothing.
     */
    private View rootView;
    /**
     * Notifier owned by this fragment; onCreate makes it current so the fragment registers on it,
     * and onViewCreated fires it.
     */
    private final org.androidannotations.api.view.OnViewChangedNotifier viewBinder = new org.androidannotations.api.view.OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        // Listeners registered during injection go to this fragment's own notifier
        org.androidannotations.api.view.OnViewChangedNotifier viewScope = org.androidannotations.api.view.OnViewChangedNotifier.replaceNotifier(viewBinder);
        // Must run while viewBinder is current so the registration lands on it; the notifier that
        // was current before is restored afterward for later registrations elsewhere.
        initDependencies(savedInstanceState);
        super.onCreate(savedInstanceState);
        org.androidannotations.api.view.OnViewChangedNotifier.replaceNotifier(viewScope);
    }

    @Override
    public View findViewById(int id)
    {
        View view;
        // Lookups go through the kept root and give null when the view has not been built yet or
        // was already destroyed.
        if(rootView == null)
            view = null;
        else
            view = rootView.findViewById(id);
        return view;
    }

    @Override
    public View onCreateView(android.view.LayoutInflater layoutinflater, android.view.ViewGroup viewgroup, android.os.Bundle bundle)
    {
        // The parent gets the first chance to build the view; only when it returns null is
        // fragment_mine inflated, with attachToRoot false because the container adds the returned
        // view itself.
        rootView = super.onCreateView(layoutinflater, viewgroup, bundle);
        if(rootView == null)
            rootView = layoutinflater.inflate(R.layout.fragment_mine, viewgroup, false);
        return rootView;
    }

    @Override
    public void onDestroyView()
    {
        // Every view field is nulled so no reference to the destroyed hierarchy stays behind;
        // onViewChanged sets them again when a new view is built.
        super.onDestroyView();
        rootView = null;
        titleText = null;
        headerView = null;
        headImage = null;
        nicknameText = null;
        signatureText = null;
        balanceText = null;
        sellerHintText = null;
        productEntryText = null;
        saleOutText = null;
        withdrawText = null;
        sellerPanel = null;
        buyerPanel = null;
        guestPanel = null;
    }

    private void initDependencies(Bundle savedInstanceState)
    {
        // Registers on whichever notifier is current, which onCreate has made viewBinder.
        org.androidannotations.api.view.OnViewChangedNotifier.registerOnViewChangedListener(this);
        dataManager = MyApplication_.getInstance();
        messageNotifier = MainThreadAlertDialogHelper.create(getActivity());
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);
        // Runs onViewChanged with this fragment as the root, after the parent's own handling.
        viewBinder.notifyViewChanged(this);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        // Only the login and setting items are handled here; any other item goes to the parent,
        // whose answer is returned.
        boolean handled = true;
        int itemId = item.getItemId();
        if(itemId == R.id.menu_login)
            onLoginClicked();
        else
        if(itemId == R.id.menu_setting)
            onSettingClicked();
        else
            handled = super.onOptionsItemSelected(item);
        return handled;
    }

    @Override
    public void onViewChanged(org.androidannotations.api.view.HasViews root)
    {
        // A lookup may return null if the layout lacks that id, so each listener below is attached
        // only when its view was found.
        titleText = (TextView)root.internalFindViewById(R.id.login);
        headerView = root.internalFindViewById(R.id.personal_info);
        headImage = (SimpleDraweeView)root.internalFindViewById(R.id.head_image);
        nicknameText = (TextView)root.internalFindViewById(R.id.nick_name);
        signatureText = (TextView)root.internalFindViewById(R.id.sign_nature);
        balanceText = (TextView)root.internalFindViewById(R.id.user_login);
        sellerHintText = (TextView)root.internalFindViewById(R.id.mine_master);
        productEntryText = (TextView)root.internalFindViewById(R.id.mine_product);
        saleOutText = (TextView)root.internalFindViewById(R.id.mine_sale_out);
        withdrawText = (TextView)root.internalFindViewById(R.id.mine_withdraw);
        sellerPanel = root.internalFindViewById(R.id.black_line);
        buyerPanel = root.internalFindViewById(R.id.divide_block1);
        guestPanel = root.internalFindViewById(R.id.divide_block2);
        // These six views only get click handlers and are not kept as fields.
        View mineSale = root.internalFindViewById(R.id.mine_sale);
        View mineSaleIn = root.internalFindViewById(R.id.mine_sale_in);
        View mineTips = root.internalFindViewById(R.id.mine_tips);
        View mineConcern = root.internalFindViewById(R.id.mine_concern);
        View rowAddress = root.internalFindViewById(R.id.mine_address);
        View rowMessage = root.internalFindViewById(R.id.mine_message);
        if(productEntryText != null)
            productEntryText.setOnClickListener(new android.view.View.OnClickListener() {

                @Override
                public void onClick(View v)
                {
                    openMyProducts();
                }
            });
        if(headerView != null)
            headerView.setOnClickListener(new android.view.View.OnClickListener() {

                @Override
                public void onClick(View v)
                {
                    openMyInfo();
                }
            });
        if(mineSale != null)
            mineSale.setOnClickListener(new android.view.View.OnClickListener() {

                @Override
                public void onClick(View v)
                {
                    loginIfNotLoggedIn();
                }
            });
        if(mineSaleIn != null)
            mineSaleIn.setOnClickListener(new android.view.View.OnClickListener() {

                @Override
                public void onClick(View v)
                {
                    openOrders();
                }
            });
        if(saleOutText != null)
            saleOutText.setOnClickListener(new android.view.View.OnClickListener() {

                @Override
                public void onClick(View v)
                {
                    openOrdersFiltered();
                }
            });
        if(mineTips != null)
            mineTips.setOnClickListener(new android.view.View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openTips();
            }
          });
        if(withdrawText != null)
            withdrawText.setOnClickListener(new android.view.View.OnClickListener() {

                @Override
                public void onClick(View view)
                {
                	openWithdraw();
                }
            });
        if(mineConcern != null)
            mineConcern.setOnClickListener(new android.view.View.OnClickListener() {
                @Override
                public void onClick(View v)
                {
                	openCollection();
                }
            });
        if(rowAddress != null)
            rowAddress.setOnClickListener(new android.view.View.OnClickListener() {
                @Override
                public void onClick(View v)
                {
                    openAddresses();
                }
            });
        if(rowMessage != null)
            rowMessage.setOnClickListener(new android.view.View.OnClickListener() {

                @Override
                public void onClick(View v)
                {
                    openMessages();
                }
            });
        if(sellerHintText != null)
            sellerHintText.setOnClickListener(new android.view.View.OnClickListener() {

                @Override
                public void onClick(View v)
                {
                    openMasterRequest();
                }
            });
        // Runs after all listeners are attached, once for each newly built view.
        refreshAll();
    }

    @Override
    void onUserInfoLoaded(final MyInfo userInfo)
    {
        // Deliver the result on the UI thread
        final Runnable task = new Runnable() {
            @Override
            public void run()
            {
                // An answer that arrives after the view is gone has nothing to show it in.
                if (rootView != null)
                    MineFragment2.super.onUserInfoLoaded(userInfo);
            }
        }
;
        // With an empty id and zero delay, the task is posted to the UI thread at once.
        org.androidannotations.api.UiThreadExecutor.runTask("", task, 0L);
    }

    @Override
    void loadUserInfo(final int userId)
    {
        // Load in the background; failures go to the default uncaught exception handler
        final org.androidannotations.api.BackgroundExecutor.Task task = new org.androidannotations.api.BackgroundExecutor.Task("", 0L, "") {
            @Override
            public void execute()
            {
                try
                {
                    // Runs the parent's loading on a background thread; anything it throws is
                    // passed to the default uncaught exception handler rather than lost inside the
                    // executor.
                    MineFragment2.super.loadUserInfo(userId);
                }
                catch(Throwable throwable)
                {
                    java.lang.Thread.getDefaultUncaughtExceptionHandler().uncaughtException(java.lang.Thread.currentThread(), throwable);
                }
            }
        }
;
        org.androidannotations.api.BackgroundExecutor.execute(task);
    }

}
