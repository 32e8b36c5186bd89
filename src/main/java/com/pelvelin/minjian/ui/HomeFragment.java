package com.pelvelin.minjian.ui;

import com.pelvelin.minjian.ui.view.BaseFragment;

/**
 * The home tab.
 */
public class HomeFragment extends BaseFragment {
}
