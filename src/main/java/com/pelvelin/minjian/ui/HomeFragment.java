/*
 * Shows the home tab: once the layout is inflated it binds the ads banner, wires the search entry
 * to open the search screen, and asks the banner to load.
 */
package com.pelvelin.minjian.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.pelvelin.minjian.R;
import com.pelvelin.minjian.ui.view.AdsBannerView;
import com.pelvelin.minjian.ui.view.BaseFragment;

/**
 * The home tab: the ads banner (a tap on an app:// ad opens the course list) and the entry to
 * search.
 */
public class HomeFragment extends BaseFragment {

    AdsBannerView adsBanner;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.fragment_home, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        adsBanner = (AdsBannerView) view.findViewById(R.id.ads_banner);
        view.findViewById(R.id.search).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SearchActivity_.intentBuilder(getActivity()).start();
            }
        });
        // This runs on every view creation, so a tab whose view was destroyed and rebuilt reloads
        // its banner.
        adsBanner.refresh();
    }
}
