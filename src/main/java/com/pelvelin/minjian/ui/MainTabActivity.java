/*
 * Hosts the main screen's tabs as fragments in one container, switches between them with a radio
 * group, and checks for app updates on start. Each tab fragment is found by its radio button id,
 * used as the fragment tag, and createTab builds one only when none is found, so fragments
 * restored by the FragmentManager are reused. showTab either shows the chosen fragment and hides
 * the others, or refuses and calls needsLogin. When it refuses, the listener puts the radio group
 * back on the last accepted tab. The checked id is saved under "checkId" and read back in
 * onCreate.
 */
package com.pelvelin.minjian.ui;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.Toolbar;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.pelvelin.minjian.R;
import com.pelvelin.minjian.message.response.VersionResponse;
import com.pelvelin.minjian.ui.view.BaseFragment;
import com.pelvelin.minjian.utils.VersionChecker;

import java.util.List;

public class MainTabActivity extends BaseActivity
{
    public static final String TAG = MainTabActivity.class.getSimpleName();

    DialogHelper dialogs;

    RadioGroup tabGroup;

    Toolbar toolbar;

    TextView titleView;

    Bundle savedState;

    /**
     * Id of the last tab shown successfully. It starts at home and onCreate replaces it from the
     * saved state.
     */
    int checkedId = R.id.rb_home;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        savedState = savedInstanceState;

        if (savedState != null)
        {
            // Falls back to the home tab if the bundle lacks the key.
            checkedId = savedState.getInt("checkId", R.id.rb_home);
        }
    }

    void init()
    {
        setSupportActionBar(toolbar);

        getSupportActionBar().setDisplayShowTitleEnabled(false);

        // check is called before the listener is attached, so the first tab is shown only by the
        // direct showTab call below.
        tabGroup.check(checkedId);

        showTab(checkedId);

        tabGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener()
        {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId)
            {
                if (!showTab(checkedId))
                {
                    // Re-checking the old id fires this listener again, and showTab then runs for
                    // that tab.
                    tabGroup.check(MainTabActivity.this.checkedId);
                }
                else
                {
                    MainTabActivity.this.checkedId = checkedId;
                }
            }
        });

        checkUpdate();
    }

    boolean showTab(int rid)
    {
        boolean isSuccess = true;

        FragmentManager fm = getSupportFragmentManager();

        // Tags are the radio id as a string, matching the tag used in add below. That lets a
        // fragment kept across recreation be found instead of added twice.
        BaseFragment currentFragment = (BaseFragment) fm.findFragmentByTag(String.valueOf(rid));

        if (currentFragment == null)
        {
            currentFragment = createTab(rid);
        }

        // The tab is blocked only when its fragment requires login and checkLogin returns true; in
        // every other case it is shown.
        if (!(currentFragment.requiresLogin() && appState.checkLogin()))
        {
            FragmentTransaction transaction = fm.beginTransaction();

            List<Fragment> fragments = fm.getFragments();

            // every other fragment is taken off screen before the selected one is shown
            if (fragments != null)
            {
                for (Fragment fragment : fragments)
                {
                    if (fragment != currentFragment)
                    {
                        transaction = transaction.hide(fragment);
                    }
                }
            }

            // A new fragment is added under its tag. An already visible one needs only the hides
            // committed. A hidden one is shown.
            if (!currentFragment.isAdded())
            {
                transaction.add(R.id.frame_container, currentFragment, String.valueOf(rid)).commit();
            }
            else if (currentFragment.isVisible())
            {
                transaction.commit();
            }
            else
            {
                transaction.show(currentFragment).commit();
            }

            // The fragment gets the shared title view each time it is selected.
            currentFragment.setTitleView(titleView);

            invalidateOptionsMenu();
        }
        else
        {
            appState.needsLogin();

            isSuccess = false;
        }

        return isSuccess;
    }

    @Override
    protected void onSaveInstanceState(Bundle outState)
    {
        super.onSaveInstanceState(outState);

        // Stored under the same key that onCreate reads.
        outState.putInt("checkId", tabGroup.getCheckedRadioButtonId());
    }

    private void checkUpdate()
    {
        // The build number is added to both the current and the offered version text. For example,
        // version "1.2" with build 5 gives "1.2.5", and an offered version "1.3" is shown as
        // "1.3.5".
        final String versionName = appState.getVersion() + "." + appState.getBuild();

        final int patch = appState.getBuild();

        final VersionChecker checker = new VersionChecker();

        checker.check(new VersionChecker.VersionCallback()
        {
            @Override
            public void onVersionChecked(final VersionResponse response)
            {
                // At most one dialog appears, chosen in the order force, stable, beta.
                if (checker.isForceUpdate(response))
                {
                    dialogs.showConfirm("升级", "当前版本" + versionName + ",请升级到" + response.Force.Version + "." + patch + "，否则某些功能可能无法正常使用", new DialogInterface.OnClickListener()
                    {
                        @Override
                        public void onClick(DialogInterface dialog, int which)
                        {
                            // Confirming opens the download address from the part of the response
                            // that matched.
                            checker.openDownload(response.Force.Url);
                        }
                    });
                }
                else if (!checker.isForceUpdate(response) && checker.isStableUpdate(response))
                {
                    dialogs.showConfirm("升级", "当前版本" + versionName + "升级到稳定版" + response.Stable.Version + "." + patch + "，确定要升级吗?", new DialogInterface.OnClickListener()
                    {
                        @Override
                        public void onClick(DialogInterface dialog, int which)
                        {
                            checker.openDownload(response.Stable.Url);
                        }
                    });
                }
                else if (!checker.isForceUpdate(response) && !checker.isStableUpdate(response) && checker.isBetaUpdate(response))
                {
                    dialogs.showConfirm("升级", "当前版本" + versionName + "升级到体验版" + response.Beta.Version + "." + patch + "，确定要升级吗?", new DialogInterface.OnClickListener()
                    {
                        @Override
                        public void onClick(DialogInterface dialog, int which)
                        {
                            checker.openDownload(response.Beta.Url);
                        }
                    });
                }
            }
        });
    }

    @Override
    public void onResume()
    {
        super.onResume();

        // The return value is not used here; the check just runs again each time the activity
        // resumes.
        appState.checkLogin();
    }

    BaseFragment createTab(int rid)
    {
        BaseFragment fragment = null;

        switch (rid)
        {
            // Any id other than these five leaves the fragment null.
            case R.id.rb_home:
                fragment = new HomeFragment();
                break;

            case R.id.rb_you_master:
                fragment = new MasterFragment();
                break;

            case R.id.rb_video:
                fragment = new VideoListFragmentInjected();
                break;

            case R.id.rb_chat:
                fragment = new ChatFragment();
                break;

            case R.id.rb_mine:
                fragment = new MineFragment2();
                break;
        }

        return fragment;
    }
}
