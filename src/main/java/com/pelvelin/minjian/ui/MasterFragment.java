package com.pelvelin.minjian.ui;

import com.pelvelin.minjian.ui.view.BaseFragment;

/**
 * The masters tab.
 */
public class MasterFragment extends BaseFragment {
}
