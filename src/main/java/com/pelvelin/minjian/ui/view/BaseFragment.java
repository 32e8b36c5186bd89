package com.pelvelin.minjian.ui.view;

import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.TextView;

/**
 * A main tab. The tab host hands it the shared title view each time it is shown.
 */
public class BaseFragment extends Fragment {

    protected TextView titleView;

    /** Whether the tab may only be shown to a signed-in user. */
    public boolean requiresLogin() {
        return false;
    }

    public void setTitleView(TextView titleView) {
        this.titleView = titleView;
        styleTitle(titleView);
    }

    /** Sets the tab's title; a tab without one leaves the title empty. */
    protected void styleTitle(TextView titleView) {
        titleView.setText("");
    }

    public boolean showsBackButton() {
        return false;
    }

    public View findViewById(int id) {
        return getView() == null ? null : getView().findViewById(id);
    }
}
