/*
 * Robolectric tests of app start and tab navigation. The first test follows the splash screen to
 * the guide, pages to its last page, enters the main tabs, then starts the splash again and
 * expects it to go on to the main tabs after two seconds. The second test clicks each bottom tab
 * in turn and checks both the radio group's choice and the visibility of the fragment tagged with
 * that tab's id.
 */
package com.pelvelin.minjian.ui;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.RadioGroup;

import com.pelvelin.minjian.AppTest;
import com.pelvelin.minjian.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class StartTest extends AppTest {

    @Test
    public void firstRunShowsTheGuideThenTheMainTabs() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // On the first start the splash must start GuideActivity_ at once, with no idling.
        Intent guide = shadowOf(splash).getNextStartedActivity();
        assertEquals(GuideActivity_.class.getName(), guide.getComponent().getClassName());

        GuideActivity_ guideScreen = Robolectric.buildActivity(GuideActivity_.class, guide).setup().get();
        ViewPager pager = guideScreen.findViewById(R.id.guide_pager);
        pager.setCurrentItem(2);
        idle();
        // The enter button is looked up in the pager's last child after moving to page 2 and
        // idling, so that page must be laid out by then.
        View enter = pager.getChildAt(pager.getChildCount() - 1).findViewById(R.id.enter);
        enter.performClick();
        Intent main = shadowOf(guideScreen).getNextStartedActivity();
        assertEquals(MainActivity_.class.getName(), main.getComponent().getClassName());

        // The guide is shown once per version: the next start opens the main tabs after 2 s.
        SplashActivity again = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // Without this two-second idle, the second splash would not have started any activity yet.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(MainActivity_.class.getName(), shadowOf(again).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void theTabsSwitch() {
        ActivityController<MainActivity_> controller = Robolectric.buildActivity(MainActivity_.class).setup();
        MainActivity_ main = controller.get();
        RadioGroup tabs = main.findViewById(R.id.tab_group);
        // Home comes last, so the loop also checks a return to a tab after others were shown. Each
        // fragment is found by its button id as its tag.
        for (int tab : new int[] {R.id.rb_you_master, R.id.rb_chat, R.id.rb_mine, R.id.rb_home}) {
            click(main, tab);
            assertEquals(tab, tabs.getCheckedRadioButtonId());
            assertTrue(main.getSupportFragmentManager().findFragmentByTag(String.valueOf(tab)).isVisible());
        }
    }
}
