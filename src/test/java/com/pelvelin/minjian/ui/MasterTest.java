/*
 * Drives the home, master and video tabs and the master-application and course sign-up flows in
 * Robolectric, checking texts shown from the server and the intents each tap starts. tab finds a
 * tab's fragment by the string form of its button id, and row and tapRow shift list indexes past
 * header rows so index 0 is the first data row. The two-step application and the course sign-up
 * pass each screen's started intent to the next, then read the saved result back from the server.
 * The master shop gets its master through ObjectStore, with only the store's long key in the
 * intent.
 */
package com.pelvelin.minjian.ui;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListView;

import com.pelvelin.minjian.AppTest;
import com.pelvelin.minjian.R;
import com.pelvelin.minjian.message.response.GetMasterListResponse;
import com.pelvelin.minjian.message.response.MasterResponse;
import com.pelvelin.minjian.utils.ObjectStore;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Base64;

import me.nereo.multi_image_selector.MultiImageSelectorActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class MasterTest extends AppTest {

    /**
     * Each call consumes one queued launch, so two calls check two different starts; it answers
     * null when nothing was started, which the empty-name test relies on.
     */
    private static Intent next(Activity a) {
        return shadowOf(a).getNextStartedActivity();
    }

    /** Opens a main tab and answers its fragment's root view. */
    private static View tab(MainActivity_ main, int tab) {
        // The fragment is looked up by the tab id written as a decimal string tag; if no fragment
        // carries that tag, f is null and getView throws.
        click(main, tab);
        Fragment f = main.getSupportFragmentManager().findFragmentByTag(String.valueOf(tab));
        return f.getView();
    }

    private static View row(ListView list, int index) {
        // The position given to the adapter includes header rows: with one header, index 0 asks
        // for position 1.
        return list.getAdapter().getView(list.getHeaderViewsCount() + index, null, list);
    }

    private static void tapRow(ListView list, int index) {
        int position = list.getHeaderViewsCount() + index;
        // Passes the built row, the header-shifted position and the adapter's id for it, the same
        // values a real tap delivers.
        list.performItemClick(row(list, index), position, list.getAdapter().getItemId(position));
        idle();
    }

    @Test
    public void homeTabShowsTheAdsAndACourseAdOpensTheCourses() {
        MainActivity_ main = Robolectric.buildActivity(MainActivity_.class).setup().get();
        idle();
        View home = tab(main, R.id.rb_home);
        ViewPager pager = home.findViewById(R.id.view_pager);
        // The home pager must hold exactly two ads; page 0 is built with instantiateItem, without
        // scrolling, and its click must open the course list.
        assertEquals(2, pager.getAdapter().getCount());
        View page = (View) pager.getAdapter().instantiateItem(pager, 0);
        assertEquals("跟高手学手艺", text(page, R.id.content));
        page.performClick();
        assertEquals(CourseInfoActivity_.class.getName(), next(main).getComponent().getClassName());
        home.findViewById(R.id.search).performClick();
        assertEquals(SearchActivity_.class.getName(), next(main).getComponent().getClassName());
    }

    @Test
    public void masterTabListsMastersAndOpensTheChosenShop() {
        MainActivity_ main = Robolectric.buildActivity(MainActivity_.class).setup().get();
        View masters = tab(main, R.id.rb_you_master);
        ListView list = masters.findViewById(R.id.list_view);
        assertEquals("民间官方", text(row(list, 0), R.id.nick_name));
        tapRow(list, 0);
        Intent shop = next(main);
        assertEquals(MasterDetailActivity_.class.getName(), shop.getComponent().getClassName());
        // The intent carries only a long key; the chosen master itself is fetched from ObjectStore
        // by that key, with -1 when the extra is missing.
        GetMasterListResponse.MasterInfo chosen = (GetMasterListResponse.MasterInfo) ObjectStore.getInstance()
                .get(shop.getLongExtra(MasterDetailActivity_.EXTRA_MASTER_ID, -1));
        assertEquals("民间官方", chosen.Nickname);
    }

    @Test
    public void applyToBecomeAMasterInTwoSteps() throws Exception {
        signIn();
        RequestMasterBaseActivity_ form = start(RequestMasterBaseActivity_.class,
                new Intent(RuntimeEnvironment.getApplication(), RequestMasterBaseActivity_.class));
        type(form, R.id.et_name, "张三");
        type(form, R.id.et_profession, "剪纸");
        type(form, R.id.et_phone, "13800000000");
        type(form, R.id.et_city, "西安");
        type(form, R.id.et_time, "5");
        type(form, R.id.et_label, "窗花");
        // Adding the typed label must show it in label1.
        form.findViewById(R.id.add_label).performClick();
        idle();
        assertEquals("窗花", text(form.getWindow().getDecorView(), R.id.label1));
        form.findViewById(R.id.btn_next).performClick();

        RequestMasterAdvActivity_ profile = start(RequestMasterAdvActivity_.class, next(form));
        // Storage permission is granted before the add-image tap so the image picker is started.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        profile.findViewById(R.id.btn_add_image).performClick();
        Intent picker = next(profile);
        assertEquals(MultiImageSelectorActivity.class.getName(), picker.getComponent().getClassName());
        File cover = new File(RuntimeEnvironment.getApplication().getCacheDir(), "cover.png");
        // Bytes decoded from the embedded string are written to cover.png, which the picker result
        // then names.
        try (FileOutputStream out = new FileOutputStream(cover)) {
            out.write(Base64.getDecoder().decode("iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mP8z8DwHwAFBQIAX8jx0gAAAABJRU5ErkJggg=="));
        }
        ArrayList<String> paths = new ArrayList<>();
        paths.add(cover.getPath());
        // The picker answers with a path list under EXTRA_RESULT, as the selector library does.
        shadowOf(profile).receiveResult(picker, Activity.RESULT_OK,
                new Intent().putStringArrayListExtra(MultiImageSelectorActivity.EXTRA_RESULT, paths));
        type(profile, R.id.introduce, "剪纸二十年");
        type(profile, R.id.experience, "县文化馆");
        profile.findViewById(R.id.btn_next).performClick();
        idle();

        RequestMasterStatusActivity_ status = start(RequestMasterStatusActivity_.class, next(profile));
        assertEquals("正在审核", text(status.getWindow().getDecorView(), R.id.tv_status));
        // The server's saved application must carry the typed name, the first label, the
        // introduction, status 1 and an uploaded head image with a positive id.
        MasterResponse saved = app().getApi().getMaster();
        assertEquals("张三", saved.RequestInfo.Name);
        assertEquals("窗花", saved.RequestInfo.Labels.get(0));
        assertEquals("剪纸二十年", saved.RequestInfo.Introduce);
        assertEquals(1, saved.RequestInfo.Status);
        assertTrue(saved.RequestInfo.HeadImage.Id > 0);
    }

    @Test
    public void masterApplicationRefusesAnEmptyName() {
        signIn();
        RequestMasterBaseActivity_ form = start(RequestMasterBaseActivity_.class,
                new Intent(RuntimeEnvironment.getApplication(), RequestMasterBaseActivity_.class));
        type(form, R.id.et_phone, "13800000000");
        form.findViewById(R.id.btn_next).performClick();
        idle();
        assertEquals("请输入你的真实姓名", ShadowToast.getTextOfLatestToast());
        // A refused form starts no next screen.
        assertNull(next(form));
    }

    @Test
    public void masterShopFollowsChatsAndShares() {
        signIn();
        GetMasterListResponse.MasterInfo master = app().getApi().getMasters(0, 20).DataList.get(0);
        MasterDetailActivity_ shop = start(MasterDetailActivity_.class,
                MasterDetailActivity_.intent(RuntimeEnvironment.getApplication())
                        .masterId(ObjectStore.getInstance().put(master)).get());
        View root = shop.getWindow().getDecorView();
        assertEquals(master.Nickname, text(root, R.id.nick_name));

        root.findViewById(R.id.follow).performClick();
        idle();
        assertEquals("已关注", text(root, R.id.follow));
        // The follow is checked on the server's master list, not only on the button text.
        assertTrue(app().getApi().getMasters(0, 20).DataList.get(0).IsFollow);

        root.findViewById(R.id.chat).performClick();
        Intent chat = next(shop);
        assertEquals(ConversationActivity_.class.getName(), chat.getComponent().getClassName());
        // The chat intent must carry the master's Id as memberId.
        assertEquals(master.Id, chat.getIntExtra("memberId", -1));

        shadowOf(shop).clickMenuItem(R.id.menu_share);
        assertEquals(Intent.ACTION_CHOOSER, next(shop).getAction());
    }

    @Test
    public void signUpForACourse() {
        signIn();
        CourseInfoActivity_ courses = start(CourseInfoActivity_.class,
                new Intent(RuntimeEnvironment.getApplication(), CourseInfoActivity_.class));
        ListView list = courses.findViewById(R.id.list_view);
        assertEquals("木雕入门", text(row(list, 0), R.id.tv_simple_introduce));
        tapRow(list, 0);

        // Kept as a controller so the detail screen can be paused and resumed after signing up.
        ActivityController<CourseDetailActivity_> detail = Robolectric.buildActivity(CourseDetailActivity_.class, next(courses)).setup();
        idle();
        View root = detail.get().getWindow().getDecorView();
        assertEquals("199.00元/期", text(root, R.id.tv_price));
        root.findViewById(R.id.btn_request).performClick();

        CourseRequestActivity_ request = start(CourseRequestActivity_.class, next(detail.get()));
        type(request, R.id.et_name, "李四");
        type(request, R.id.et_phone, "13700000000");
        shadowOf(request).clickMenuItem(R.id.menu_submit);
        idle();
        assertEquals("报名成功", ShadowToast.getTextOfLatestToast());
        assertTrue(request.isFinishing());

        // After submitting, the detail is paused and resumed before checking: the request label
        // reads 已报名, the button is disabled and content_layout holds one child.
        detail.pause().resume();
        idle();
        assertEquals("已报名", text(root, R.id.tv_request));
        assertFalse(root.findViewById(R.id.btn_request).isEnabled());
        assertEquals(1, ((android.view.ViewGroup) root.findViewById(R.id.content_layout)).getChildCount());
    }

    @Test
    public void videoTabPlaysAndSharesAVideo() {
        MainActivity_ main = Robolectric.buildActivity(MainActivity_.class).setup().get();
        View videos = tab(main, R.id.rb_video);
        ListView list = videos.findViewById(R.id.list_view);
        View first = row(list, 0);
        assertEquals("木雕的一天", text(first, R.id.tv_title));
        tapRow(list, 0);
        Intent play = next(main);
        assertEquals(Intent.ACTION_VIEW, play.getAction());
        // Tapping the row starts ACTION_VIEW with a URL ending in the video file path.
        assertTrue(play.getDataString().endsWith("/videos/file/1.mp4"));

        // The share button is clicked on the row built by row(), not a laid-out list child; it
        // must start a chooser whose wrapped intent has the video title as subject.
        first.findViewById(R.id.tv_share).performClick();
        idle();
        Intent share = next(main);
        assertEquals(Intent.ACTION_CHOOSER, share.getAction());
        assertEquals("木雕的一天", share.<Intent>getParcelableExtra(Intent.EXTRA_INTENT).getStringExtra(Intent.EXTRA_SUBJECT));

        answerAfterTheScreenHasGone(R.id.rb_video);
    }
}
