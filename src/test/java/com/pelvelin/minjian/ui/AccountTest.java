/*
 * Drives the account screens in Robolectric and checks each outcome twice: on screen (toasts,
 * result codes, view text, menu visibility) and on the server, through direct calls on
 * app().getApi(). Each test builds its activities from the intents the previous screen started,
 * and hands results back with receiveResult, as the system would between screens. loginAs checks
 * credentials on the server without any UI, so a test can prove an account or password exists or
 * not. pickAndCrop completes the gallery-then-crop chain by writing small PNG files where each
 * screen expects them, and wrong derives an SMS code the server must refuse.
 */
package com.pelvelin.minjian.ui;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.pelvelin.minjian.AppTest;
import com.pelvelin.minjian.R;
import com.pelvelin.minjian.message.request.CreateProductRequest;
import com.pelvelin.minjian.message.request.LoginRequest;
import com.pelvelin.minjian.message.response.LoginResponse;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Jobs B1-B10: login, third-party login, register, password reset, mine tab, settings, my info, profile, collection, city. */
public class AccountTest extends AppTest {

    /**
     * Runs before each test. The default uncaught exception handler is process-wide, so once
     * installed it stays in place for every later test in the same JVM; any exception reaching it
     * is rethrown wrapped in an AssertionError.
     */
    @org.junit.Before
    public void failOnBackgroundErrors() {
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> {
            throw new AssertionError(e);
        });
    }

    /**
     * Logs in on the server only and answers the user id, or 0 when there is no response or the
     * response carries a ResponseStatus. Tests compare against 0 to prove a login is refused, and
     * against an id to prove which password is currently valid.
     */
    private static int loginAs(String phone, String password) {
        LoginRequest request = new LoginRequest();
        request.UserName = phone;
        request.Password = password;
        LoginResponse response = app().getApi().login(request);
        return response == null || response.ResponseStatus != null ? 0 : response.UserId;
    }

    /** Picks an image from the gallery through the screen's popup and crops it, as the user does. */
    private static void pickAndCrop(Activity screen, View imageView) throws IOException {
        // The click opens a popup; the latest popup is that one, and its listener is called with
        // the gallery item as a tap on it would.
        imageView.performClick();
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(popup.getMenu().findItem(R.id.menu_gallery));
        // The screen must have started a gallery request; it is answered with a file URI to a
        // freshly written image, which in turn must make the screen start the crop activity.
        Intent gallery = shadowOf(screen).getNextStartedActivity();
        File picked = new File(RuntimeEnvironment.getApplication().getCacheDir(), "picked.png");
        writeImage(picked);
        shadowOf(screen).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        Intent crop = shadowOf(screen).getNextStartedActivity();
        assertEquals("com.soundcloud.android.crop.CropImageActivity", crop.getComponent().getClassName());
        // The crop intent names its output path in EXTRA_OUTPUT; an image is written there before
        // the crop result is returned, so the screen finds a real file at the path it chose
        // itself.
        writeImage(new File(((Uri) crop.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath()));
        shadowOf(screen).receiveResult(crop, Activity.RESULT_OK, new Intent());
        idle();
    }

    private static void writeImage(File file) throws IOException {
        // mkdirs creates any missing parent directories, so the write also works for an output
        // path whose folders do not exist yet.
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            // A 4x4 ARGB bitmap compressed to PNG at quality 100.
            android.graphics.Bitmap.createBitmap(4, 4, android.graphics.Bitmap.Config.ARGB_8888)
                    .compress(android.graphics.Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    /** Another 4-digit code than the one the SMS service sent. */
    private static String wrong(String code) {
        // Adds one modulo 10000 and pads back to four digits, so the answer always differs from a
        // four-digit input: "1234" gives "1235", and "9999" gives (9999+1)%10000 = 0, formatted as
        // "0000".
        return String.format("%04d", (Integer.parseInt(code) + 1) % 10000);
    }

    @Test
    public void b1LogsInWithPhoneAndPassword() {
        String phone = newPhone();
        int id = signIn(phone);
        // signIn leaves the account signed in; clearing the login makes the login screen start
        // signed out while the account stays on the server.
        app().clearLogin();
        LoginActivity_ login = Robolectric.buildActivity(LoginActivity_.class).setup().get();
        type(login, R.id.editAccount, phone);
        type(login, R.id.editPassword, "secret1");
        click(login, R.id.btnLogin);
        assertEquals(333, shadowOf(login).getResultCode());
        // The id stored in prefs must be the id signIn returned for this phone.
        assertEquals(id, (int) app().getPrefs().userId().get());
        // The session cookie held by the API client and the ssId kept in prefs must be the same
        // value.
        assertEquals(app().getApi().getCookie("ss-id"), app().getPrefs().ssId().get());
        // Later calls are signed in: a call that needs a session answers without an error.
        assertEquals(null, app().getApi().getWallet().ResponseStatus);
    }

    @Test
    public void b1RefusesAnEmptyAccountAndAWrongPassword() {
        LoginActivity_ login = Robolectric.buildActivity(LoginActivity_.class).setup().get();
        // Only the password is typed, so the empty-account check must stop the login before the
        // server is asked.
        type(login, R.id.editPassword, "secret1");
        click(login, R.id.btnLogin);
        assertEquals("请输入账号", ShadowToast.getTextOfLatestToast());
        // The seeded master's phone with a wrong password: the server refuses, its message shows.
        type(login, R.id.editAccount, "13800000001");
        click(login, R.id.btnLogin);
        assertEquals("用户名或密码错误", ShadowToast.getTextOfLatestToast());
        assertFalse(login.isFinishing());
        // A refused login stores no user: the id in prefs stays 0.
        assertEquals(0, (int) app().getPrefs().userId().get());
    }

    @Test
    public void b2LogsInWithWeiboAndWechat() {
        // Each pass clears the login first so both buttons start signed out; the two ids must be
        // non-zero and different, so each provider yields its own account.
        int[] users = new int[2];
        int[] buttons = {R.id.login_weibo, R.id.login_wechat};
        for (int i = 0; i < 2; i++) {
            app().clearLogin();
            LoginActivity_ login = Robolectric.buildActivity(LoginActivity_.class).setup().get();
            click(login, buttons[i]);
            assertEquals(333, shadowOf(login).getResultCode());
            users[i] = app().getPrefs().userId().get();
            assertNotEquals(0, users[i]);
        }
        assertNotEquals(users[0], users[1]);
    }

    @Test
    public void b3RegistersWithTheSmsCodeAndRefusesAWrongOne() {
        LoginActivity_ login = Robolectric.buildActivity(LoginActivity_.class).setup().get();
        click(login, R.id.register);
        Intent intent = shadowOf(login).getNextStartedActivity();
        // Built from the exact intent the login screen started, so the same intent can later carry
        // the result back to login.
        RegisterActivity_ register = Robolectric.buildActivity(RegisterActivity_.class, intent).setup().get();
        String phone = newPhone();
        type(register, R.id.editAccount, phone);
        // The send-code click is handed to smsCode as a callback.
        String code = smsCode(phone, () -> click(register, R.id.btnSendVerificationCode));
        type(register, R.id.editPassword, "secret2");
        type(register, R.id.editConfirmPassword, "secret2");
        ((android.widget.CheckBox) register.findViewById(R.id.check_agreement)).setChecked(true);
        // A code the SMS service did not send is refused by the server, with its message.
        type(register, R.id.editVerificationCode, wrong(code));
        click(register, R.id.btnConfirm);
        assertEquals("验证码错误", ShadowToast.getTextOfLatestToast());
        assertTrue(!register.isFinishing());
        // The refused code must not have created the account: loginAs answers 0.
        assertEquals(0, loginAs(phone, "secret2"));
        type(register, R.id.editVerificationCode, code);
        click(register, R.id.btnConfirm);
        assertEquals(Activity.RESULT_OK, shadowOf(register).getResultCode());
        int id = app().getPrefs().userId().get();
        // The new password logs in to the same id that registering stored in prefs.
        assertEquals(id, loginAs(phone, "secret2"));
        // Back on the login screen the registration counts as a login.
        shadowOf(login).receiveResult(intent, Activity.RESULT_OK, null);
        assertTrue(login.isFinishing());
    }

    @Test
    public void b3RefusesAnEmptyPhone() {
        RegisterActivity_ register = Robolectric.buildActivity(RegisterActivity_.class).setup().get();
        type(register, R.id.editPassword, "secret2");
        click(register, R.id.btnConfirm);
        assertEquals("请输入手机号", ShadowToast.getTextOfLatestToast());
        assertTrue(!register.isFinishing());
    }

    @Test
    public void b4ResetsThePasswordWithTheSmsCodeAndRefusesAWrongOne() {
        String phone = newPhone();
        int id = signIn(phone);
        LoginActivity_ login = Robolectric.buildActivity(LoginActivity_.class).setup().get();
        click(login, R.id.forget_password);
        PasswordActivity_ reset = Robolectric.buildActivity(PasswordActivity_.class,
                shadowOf(login).getNextStartedActivity()).setup().get();
        type(reset, R.id.editAccount, phone);
        String code = smsCode(phone, () -> click(reset, R.id.btnSendVerificationCode));
        type(reset, R.id.editPassword, "newpass");
        type(reset, R.id.editConfirmPassword, "newpass");
        type(reset, R.id.editVerificationCode, wrong(code));
        click(reset, R.id.btnConfirm);
        assertEquals("验证码错误", ShadowToast.getTextOfLatestToast());
        assertTrue(!reset.isFinishing());
        // After the wrong code the old password still logs in to the same id, so nothing changed
        // on the server.
        assertEquals(id, loginAs(phone, "secret1"));
        type(reset, R.id.editVerificationCode, code);
        click(reset, R.id.btnConfirm);
        assertTrue(reset.isFinishing());
        // Only after the right code does the new password work for that id.
        assertEquals(id, loginAs(phone, "newpass"));
    }

    @Test
    public void b5MineTabShowsTheUserAndOpensEachEntry() {
        String phone = newPhone();
        signIn(phone);
        MainActivity_ main = Robolectric.buildActivity(MainActivity_.class).setup().get();
        click(main, R.id.rb_mine);
        assertEquals(phone, ((TextView) main.findViewById(R.id.nick_name)).getText().toString());
        // Each row pairs an entry's view id with the activity class its click must start. Every
        // assertion consumes one intent from the queue, so each click is checked against its own
        // launch and not an earlier one.
        Object[][] rows = {{R.id.personal_info, ActivityMyInfo_.class}, {R.id.mine_sale_in, OrderListActivity_.class},
                {R.id.mine_tips, ActivityTipsList_.class}, {R.id.mine_concern, MyCollectionActivity_.class},
                {R.id.mine_address, AddressChoiceActivity_.class}, {R.id.mine_message, MessageActivity_.class},
                {R.id.mine_master, RequestMasterBaseActivity_.class}};
        for (Object[] row : rows) {
            click(main, (Integer) row[0]);
            assertEquals(((Class<?>) row[1]).getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        }
        answerAfterTheScreenHasGone(R.id.rb_mine);
    }

    @Test
    public void b5MineMenuFollowsALoginAndALogoutAtOnce() {
        String phone = newPhone();
        // Registering then clearing the login gives an account that exists while the main screen
        // starts signed out.
        register(phone);
        app().clearLogin();
        MainActivity_ main = Robolectric.buildActivity(MainActivity_.class).setup().get();
        click(main, R.id.rb_mine);
        Toolbar toolbar = main.findViewById(R.id.my_toolbar);
        assertTrue(toolbar.getMenu().findItem(R.id.menu_login).isVisible());

        shadowOf(main).clickMenuItem(R.id.menu_login);
        // Read with getNextStartedActivityForResult because main waits for a result; the login
        // screen's result code and intent are passed back unchanged.
        Intent loginIntent = shadowOf(main).getNextStartedActivityForResult().intent;
        LoginActivity_ login = start(LoginActivity_.class, loginIntent);
        type(login, R.id.editAccount, phone);
        type(login, R.id.editPassword, "secret1");
        click(login, R.id.btnLogin);
        shadowOf(main).receiveResult(loginIntent, shadowOf(login).getResultCode(), shadowOf(login).getResultIntent());
        idle();
        // Once the result is handled the login item is hidden and the nickname view shows the
        // phone.
        assertFalse(toolbar.getMenu().findItem(R.id.menu_login).isVisible());
        assertEquals(phone, text(main, R.id.nick_name));

        shadowOf(main).clickMenuItem(R.id.menu_setting);
        Intent settingsIntent = shadowOf(main).getNextStartedActivityForResult().intent;
        ActivitySetting_ settings = start(ActivitySetting_.class, settingsIntent);
        click(settings, R.id.login_out);
        confirmDialog();
        // The settings screen's result after logging out is handed back the same way; the login
        // item must be visible again.
        shadowOf(main).receiveResult(settingsIntent, shadowOf(settings).getResultCode(), shadowOf(settings).getResultIntent());
        idle();
        assertTrue(toolbar.getMenu().findItem(R.id.menu_login).isVisible());
    }

    @Test
    public void b6SettingsClearCacheHelpContactUpdateAndLogOut() throws IOException {
        signIn();
        // Puts a file in the cache dir so clearing has something to remove; afterwards the size
        // label must read "0B".
        writeImage(new File(RuntimeEnvironment.getApplication().getCacheDir(), "cached.png"));
        ActivitySetting_ settings = Robolectric.buildActivity(ActivitySetting_.class).setup().get();
        click(settings, R.id.clear_cache);
        confirmDialog();
        assertEquals("0B", ((TextView) settings.findViewById(R.id.clear_cache_size)).getText().toString());
        click(settings, R.id.setting_contact);
        assertEquals(ConversationActivity_.class.getName(), shadowOf(settings).getNextStartedActivity().getComponent().getClassName());
        click(settings, R.id.setting_help);
        // The help intent is read from the application's queue, not the settings screen's.
        assertEquals(Intent.ACTION_VIEW, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getAction());
        click(settings, R.id.version);
        assertEquals("升级", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
        click(settings, R.id.login_out);
        confirmDialog();
        assertEquals(777, shadowOf(settings).getResultCode());
        assertEquals(0, (int) app().getPrefs().userId().get());
    }

    @Test
    public void b7ChangesAvatarAndNickname() throws IOException {
        int id = signIn();
        ActivityMyInfo_ info = Robolectric.buildActivity(ActivityMyInfo_.class).setup().get();
        idle();
        // The nickname editor is built from the intent the info screen started; after saving, its
        // result is handed back, and the server's record must then carry the new name.
        click(info, R.id.user_nickname_lay);
        Intent edit = shadowOf(info).getNextStartedActivity();
        SettingEditActivity_ editor = Robolectric.buildActivity(SettingEditActivity_.class, edit).setup().get();
        type(editor, R.id.et_setting, "小明");
        shadowOf(editor).clickMenuItem(R.id.menu_save);
        shadowOf(info).receiveResult(edit, shadowOf(editor).getResultCode(), shadowOf(editor).getResultIntent());
        idle();
        assertEquals("小明", app().getApi().getMyInfo(id).Nickname);

        // The avatar goes through the gallery and crop chain; the server's record must then have a
        // HeadImage.
        pickAndCrop(info, info.findViewById(R.id.head_image));
        assertNotNull(app().getApi().getMyInfo(id).HeadImage);
        assertEquals(444, shadowOf(info).getResultCode());
    }

    @Test
    public void b8FollowsAUserAndChangesOwnCover() throws IOException {
        // Two accounts: the first one's profile is opened while the screens act as the second.
        int other = signIn();
        int me = signIn();
        PortraitActivity_ profile = Robolectric.buildActivity(PortraitActivity_.class,
                PortraitActivity_.intent(RuntimeEnvironment.getApplication()).userId(other).get()).setup().get();
        idle();
        // Following moves the fans label from 0 to 1, and the server reports IsFollow for the
        // followed account.
        assertEquals("粉丝 0", profile.fansCountView.getText().toString());
        profile.attentionText.performClick();
        idle();
        assertEquals("粉丝 1", profile.fansCountView.getText().toString());
        assertTrue(app().getApi().getChatInfo(other).IsFollow);
        profile.messageButton.performClick();
        // The message button must start the send-message screen.
        assertEquals(SendMessageActivity_.class.getName(), shadowOf(profile).getNextStartedActivity().getComponent().getClassName());

        PortraitActivity_ mine = Robolectric.buildActivity(PortraitActivity_.class,
                PortraitActivity_.intent(RuntimeEnvironment.getApplication()).userId(me).get()).setup().get();
        idle();
        pickAndCrop(mine, mine.coverImage);
        assertEquals("封面设置成功", ShadowToast.getTextOfLatestToast());
        // my first event arrives with a later page, while nothing is listed yet
        app().getApi().publishEvent("第一条动态", new ArrayList<>(), true, 0);
        scrollToRest(mine.listView);
        assertEquals(1, mine.events.size());
    }

    @Test
    public void b9RemovesACollectedProduct() {
        signIn();
        // A product is created on the server with the first category and added to favorites, so
        // the collection screen loads exactly one entry.
        CreateProductRequest product = new CreateProductRequest();
        product.Name = "木雕摆件";
        product.Price = 1999;
        product.Catagory = app().getApi().getCategories().DataList.get(0).Id;
        product.Label = Arrays.asList("木雕");
        int productId = app().getApi().createProduct(product).Id;
        app().getApi().addFavorite(productId);
        MyCollectionActivity_ collection = Robolectric.buildActivity(MyCollectionActivity_.class).setup().get();
        idle();
        assertEquals(1, collection.products.size());
        // The row is built straight from the adapter and its delete button clicked; after
        // confirming, the local list is empty and the server's product query returns nothing.
        collection.adapter.getView(0, null, collection.productList).findViewById(R.id.btn_delete).performClick();
        confirmDialog();
        assertEquals(0, collection.products.size());
        assertEquals(0, app().getApi().getProductList(0, 10, null, null, true, null, null).DataList.size());
    }

    @Test
    public void b10PicksACityFromMyInfo() {
        signIn();
        ActivityMyInfo_ info = Robolectric.buildActivity(ActivityMyInfo_.class).setup().get();
        idle();
        // phone_lay opens the city picker here, and the phone view shows the picked city.
        click(info, R.id.phone_lay);
        CityChooseActivity_ cities = Robolectric.buildActivity(CityChooseActivity_.class,
                shadowOf(info).getNextStartedActivity()).setup().get();
        // Clicks list position 2 with no row view; the city expected for that position is 上海,
        // which must finish the picker and land both on the info screen and in the location pref.
        cities.cityList.performItemClick(null, 2, 2);
        assertTrue(cities.isFinishing());
        assertEquals("上海", ((TextView) info.findViewById(R.id.phone)).getText().toString());
        assertEquals("上海", app().getPrefs().location().get());
    }
}
