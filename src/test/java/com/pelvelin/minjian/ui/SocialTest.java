/*
 * Robolectric tests that drive the social screens from end to end. Each test signs in, seeds data
 * through app().getApi(), then opens the feed, detail, comment, conversation or letter screens. It
 * checks both what their list adapters render and what the API reports afterwards. Screens are
 * reached the way a user reaches them: a click or menu item fires an intent, next captures it and
 * start builds the target activity from that intent. Helpers at the end publish and upload through
 * the same API, write small PNG files, look events up by id and fire a pull-to-refresh through its
 * listener.
 */
package com.pelvelin.minjian.ui;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.ListView;

import com.pelvelin.minjian.AppTest;
import com.pelvelin.minjian.R;
import com.pelvelin.minjian.message.ChatCommentData;
import com.pelvelin.minjian.message.EventData;
import com.pelvelin.minjian.ui.view.PublishImagesGrid;
import com.pelvelin.minjian.utils.ObjectStore;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowToast;
import org.springframework.core.io.FileSystemResource;
import org.springframework.util.LinkedMultiValueMap;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import me.nereo.multi_image_selector.MultiImageSelectorActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Jobs F1-F7: event feed, publish, detail, forward, comments, conversations and chat, letters. */
public class SocialTest extends AppTest {

    @Test
    public void feedShowsThePinnedEventFirstLikesAndOpens() {
        signIn();
        // publish returns the server's event id. Rows are later found by this id, not by a fixed
        // index, because the pinned event is expected at position 0 ahead of it.
        int id = publish("今天做了一只木碗");
        ChatFragment chat = openFeed();
        ListView list = chat.getView().findViewById(R.id.chat_list);
        // A null convertView makes the adapter inflate a fresh row, so the assertions see exactly
        // what it binds for position 0.
        View top = list.getAdapter().getView(0, null, list);
        assertEquals(View.VISIBLE, top.findViewById(R.id.show_top).getVisibility());
        assertEquals("民间官方", text(top, R.id.name));

        int position = position(list, id);
        View row = list.getAdapter().getView(position, null, list);
        assertEquals("今天做了一只木碗", text(row, R.id.content));
        // The like is checked in two places: on the row's own counter after idle, without a
        // rebind, and as PlusCount read back from the API through event(id).
        row.findViewById(R.id.love).performClick();
        idle();
        assertEquals("1", text(row, R.id.love_count));
        assertEquals(1, event(id).PlusCount);

        SwipeRefreshLayout refresh = chat.getView().findViewById(R.id.swipeRefreshLayout);
        // After the pull the spinner must be off, the pinned event must still head the list, and
        // the published event must keep its position, so the reload does not shift the rows.
        pull(refresh);
        assertFalse(refresh.isRefreshing());
        assertEquals("民间官方", ((EventData) list.getAdapter().getItem(0)).NickName);
        assertEquals(position, position(list, id));

        // The position given to performItemClick adds the header count, while the last argument is
        // the adapter position. The detail screen must receive the event through ObjectStore under
        // the long extra eventExtraId.
        list.performItemClick(row, position + list.getHeaderViewsCount(), position);
        Intent detail = next(chat.getActivity(), EventDetailActivity_.class);
        assertEquals(id, ((EventData) ObjectStore.getInstance().get(detail.getLongExtra("eventExtraId", 0))).Id);

        // the row is drawn for another event while its delete prompt is open
        int other = publish("又做了一只木碗");
        pull(refresh);
        View reused = list.getAdapter().getView(position(list, id), null, list);
        // The delete prompt is opened from the row bound to id. The same View is then rebound as
        // convertView for other before confirming, and id must still be the one deleted. So the
        // prompt has to keep the event it was opened for instead of reading it back from the
        // reused row.
        reused.findViewById(R.id.btn_delete).performClick();
        list.getAdapter().getView(position(list, other), reused, list);
        confirmDialog();
        assertEquals(-1, position(list, id));
        assertTrue(position(list, other) >= 0);

        answerAfterTheScreenHasGone(R.id.rb_chat);
    }

    @Test
    public void publishRefusesAnEmptyPostThenSendsTextAndImages() throws IOException {
        signIn();
        ChatFragment chat = openFeed();
        // Selecting the publish item on the fragment must start PublishMessageActivity_, and the
        // screen is then built from that very intent.
        chat.onOptionsItemSelected(new RoboMenuItem(R.id.menu_publish));
        PublishMessageActivity_ screen = start(PublishMessageActivity_.class, next(chat.getActivity(), PublishMessageActivity_.class));
        // Read permission is granted before the grid is touched, so the tile tap can go on to the
        // image selector.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);

        // With no text and no image, submitting must only show the say_something toast.
        shadowOf(screen).clickMenuItem(R.id.menu_submit);
        assertEquals(screen.getString(R.string.say_something), ShadowToast.getTextOfLatestToast());

        PublishImagesGrid grid = screen.findViewById(R.id.imageGrid);
        // Tapping the first grid tile must start MultiImageSelectorActivity. Its result is faked
        // with two real PNG paths in EXTRA_RESULT, and the grid must then hold both.
        grid.getChildAt(0).performClick();
        Intent pick = next(screen, MultiImageSelectorActivity.class);
        shadowOf(screen).receiveResult(pick, Activity.RESULT_OK, new Intent().putStringArrayListExtra(
                MultiImageSelectorActivity.EXTRA_RESULT, new ArrayList<>(Arrays.asList(png("a"), png("b")))));
        assertEquals(2, grid.getImagePathes().size());

        type(screen, R.id.content, "新做的刺绣");
        shadowOf(screen).clickMenuItem(R.id.menu_submit);
        idle();
        assertEquals(screen.getString(R.string.publish_message_success), ShadowToast.getTextOfLatestToast());
        assertTrue(screen.isFinishing());
        // events().get(0) is taken as the new post, so the recommended list must put it first,
        // with its text and both images.
        EventData published = events().get(0);
        assertEquals("新做的刺绣", published.Content);
        assertEquals(2, published.Images.size());
        // The feed reloads through the callback.
        ListView list = chat.getView().findViewById(R.id.chat_list);
        // The check is greater than 0, not >= 0, because position 0 is held by the pinned event.
        assertTrue(position(list, published.Id) > 0);
    }

    @Test
    public void detailShowsTheEventPostsACommentAndOpensTheImage() throws IOException {
        signIn();
        // The event carries one uploaded image id, so the detail header shows a single image
        // through event_image_single.
        int id = publish("看看这件陶瓷", upload(png("c")));
        ChatFragment chat = openFeed();
        ListView list = chat.getView().findViewById(R.id.chat_list);
        int position = position(list, id);
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
        EventDetailActivity_ screen = start(EventDetailActivity_.class, next(chat.getActivity(), EventDetailActivity_.class));
        ListView comments = screen.findViewById(R.id.comment_list);
        // Index 0 of the comment adapter is the event header. Comment rows follow after
        // getHeaderViewsCount() entries.
        View header = comments.getAdapter().getView(0, null, comments);
        assertEquals("看看这件陶瓷", text(header, R.id.content));
        // a comment posted meanwhile comes with the next page, while none is listed
        app().getApi().commentEvent(id, "先到一步");
        // scrollToRest must request the next page even though no comment is listed yet. That page
        // brings the comment posted through the API, which leaves 1 row after the headers.
        scrollToRest(comments);
        assertEquals(1, comments.getAdapter().getCount() - comments.getHeaderViewsCount());

        type(screen, R.id.edit_message, "真漂亮");
        screen.findViewById(R.id.btn_send).performClick();
        idle();
        // Sending takes the row count from 1 to 2. The new comment sits at the first index after
        // the headers, so the newest comment is listed first.
        assertEquals(2, comments.getAdapter().getCount() - comments.getHeaderViewsCount());
        View row = comments.getAdapter().getView(comments.getHeaderViewsCount(), null, comments);
        assertEquals("真漂亮", text(row, R.id.post_comment));
        assertEquals(View.GONE, row.findViewById(R.id.btn_delete).getVisibility());
        assertEquals("1", text(header, R.id.comment_count));
        // comments(id) reads the server's first page, which must start with the comment just sent.
        assertEquals("真漂亮", comments(id).get(0).Content);

        header.findViewById(R.id.event_image_single).performClick();
        Intent full = next(screen, ViewPagerActivity_.class);
        // Tapping the single image must start ViewPagerActivity_ with a long key, eventStringId,
        // under which ObjectStore holds a list of exactly one URL. The activity is then started
        // from that intent to check that it opens.
        List<?> urls = (List<?>) ObjectStore.getInstance().get(full.getLongExtra("eventStringId", 0));
        assertEquals(1, urls.size());
        start(ViewPagerActivity_.class, full);
    }

    @Test
    public void forwardSendsTheEventWithAMessage() {
        signIn();
        int id = publish("一把竹编椅子");
        ChatFragment chat = openFeed();
        ListView list = chat.getView().findViewById(R.id.chat_list);
        View row = list.getAdapter().getView(position(list, id), null, list);
        // The forward button on the feed row starts EventForwardActivity_. Its event_content block
        // must show the original text.
        row.findViewById(R.id.forward).performClick();
        EventForwardActivity_ screen = start(EventForwardActivity_.class, next(chat.getActivity(), EventForwardActivity_.class));
        assertEquals("一把竹编椅子", text(screen.findViewById(R.id.event_content), R.id.content));

        type(screen, R.id.editContent, "推荐给大家");
        shadowOf(screen).clickMenuItem(R.id.menu_forward);
        idle();
        assertTrue(screen.isFinishing());
        // The row built before forwarding must show forward_count 1 without being rebound. The
        // API's newest event is the forward, with RefEventId pointing at the original, and the
        // original's RefCount is 1.
        assertEquals("1", text(row, R.id.forward_count));
        EventData forward = events().get(0);
        assertEquals("推荐给大家", forward.Content);
        assertEquals(id, forward.RefEventId);
        assertEquals(1, event(id).RefCount);
    }

    @Test
    public void commentsOpenFromTheDetailDeleteOnlyOwnOnesAndWriteOne() {
        String mine = newPhone();
        // The account on phone mine publishes and comments, and signIn() switches to another
        // account that adds a second comment. login(mine) switches back, so the screens show one
        // own comment and one foreign comment.
        signIn(mine);
        int id = publish("剪纸作品");
        app().getApi().commentEvent(id, "我的评论");
        signIn();
        app().getApi().commentEvent(id, "路人评论");
        login(mine);

        EventDetailActivity_ detail = start(EventDetailActivity_.class,
                EventDetailActivity_.intent(app()).eventId(ObjectStore.getInstance().put(event(id))).get());
        ListView detailList = detail.findViewById(R.id.comment_list);
        View header = detailList.getAdapter().getView(0, null, detailList);
        assertEquals("2", text(header, R.id.comment_count));
        header.findViewById(R.id.comment).performClick();
        // The header's comment button opens ChatCommentActivity_. Its toolbar title carries the
        // comment count, 评论(2).
        ChatCommentActivity_ screen = start(ChatCommentActivity_.class, next(detail, ChatCommentActivity_.class));
        assertEquals("评论(2)", text(screen.findViewById(R.id.my_toolbar), R.id.toolbar_title));
        ListView list = screen.findViewById(R.id.comment_list);
        View other = list.getAdapter().getView(0, null, list);
        View own = list.getAdapter().getView(1, null, list);
        // The newest comment comes first: index 0 is the other account's later comment and index 1
        // the signed-in user's own. Only the own row may show btn_delete.
        assertEquals("路人评论", text(other, R.id.post_comment));
        assertEquals(View.GONE, other.findViewById(R.id.btn_delete).getVisibility());

        own.findViewById(R.id.btn_delete).performClick();
        confirmDialog();
        // One confirmed delete must update three places: the comment screen's title, the server's
        // list, and the detail screen behind it. The detail screen must update both its header
        // count and its rows without being restarted.
        assertEquals("评论(1)", text(screen.findViewById(R.id.my_toolbar), R.id.toolbar_title));
        assertEquals(1, comments(id).size());
        assertEquals("1", text(header, R.id.comment_count));
        assertEquals(1, detailList.getAdapter().getCount() - detailList.getHeaderViewsCount());

        shadowOf(screen).clickMenuItem(R.id.menu_publish_comment);
        PublishCommentActivity_ write = start(PublishCommentActivity_.class, next(screen, PublishCommentActivity_.class));
        shadowOf(write).clickMenuItem(R.id.menu_publish_comment);
        // The comment editor refuses empty content with the same say_something toast as the
        // publish screen.
        assertEquals(write.getString(R.string.say_something), ShadowToast.getTextOfLatestToast());
        type(write, R.id.content, "再评一条");
        shadowOf(write).clickMenuItem(R.id.menu_publish_comment);
        idle();
        // Once sent, the editor finishes and both earlier screens show 2 again, with the new
        // comment first on the server.
        assertTrue(write.isFinishing());
        assertEquals("评论(2)", text(screen.findViewById(R.id.my_toolbar), R.id.toolbar_title));
        assertEquals("再评一条", comments(id).get(0).Content);
        assertEquals("2", text(header, R.id.comment_count));

        // an event with no comments: the first one comes with a page asked for once while it loads
        int quiet = publish("竹编");
        EventDetailActivity_ quietDetail = start(EventDetailActivity_.class,
                EventDetailActivity_.intent(app()).eventId(ObjectStore.getInstance().put(event(quiet))).get());
        ListView quietList = quietDetail.findViewById(R.id.comment_list);
        quietList.getAdapter().getView(0, null, quietList).findViewById(R.id.comment).performClick();
        ChatCommentActivity_ none = start(ChatCommentActivity_.class, next(quietDetail, ChatCommentActivity_.class));
        ListView noneList = none.findViewById(R.id.comment_list);
        app().getApi().commentEvent(quiet, "第一条");
        // holdBackgroundWork keeps background tasks from running, so both scrolls happen while the
        // first page request is still pending. held must contain exactly one task, so a second
        // scroll must not queue another request while one is in flight.
        List<Runnable> held = holdBackgroundWork();
        scrollToRest(noneList);
        scrollToRest(noneList);
        assertEquals(1, held.size());
        runBackgroundWorkAtOnce();
        // The held task is run by hand after runBackgroundWorkAtOnce, and idle then lets its
        // answer show 第一条 as the only row.
        held.get(0).run();
        idle();
        assertEquals(1, noneList.getAdapter().getCount());
    }

    @Test
    public void conversationsOpenAChatThatSendsAndRefusesWhatTheServerRefuses() {
        String me = newPhone();
        signIn(me);
        // myId is read from prefs right after signing in as me. It is later used as the message
        // Reference and as the id of the conversation with oneself.
        int myId = app().getPrefs().userId().get();
        // The list opens empty; a pull asks again and lists the conversation that has come since.
        MessageActivity_ dialogs = start(MessageActivity_.class, new Intent());
        ListView list = dialogs.findViewById(R.id.dialog_list);
        assertEquals(0, list.getAdapter().getCount());
        signIn();
        int partner = app().getPrefs().userId().get();
        // Sent from the second account with Type 0 and Reference myId, so after login(me) the
        // first account has exactly one conversation.
        app().getApi().sendMessage(request(0, myId, "你好，在吗"));
        login(me);
        SwipeRefreshLayout pulled = dialogs.findViewById(R.id.swipeRefreshLayout);
        pull(pulled);
        idle();
        assertFalse(pulled.isRefreshing());
        // After the pull the spinner must be off and the single row must show the received body in
        // post_comment.
        assertEquals(1, list.getAdapter().getCount());
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("你好，在吗", text(row, R.id.post_comment));
        list.performItemClick(row, 0, 0);
        ConversationActivity_ chat = start(ConversationActivity_.class, next(dialogs, ConversationActivity_.class));
        ListView messages = chat.findViewById(R.id.conversation_list);
        // Opening the row must start ConversationActivity_ listing the one received message.
        assertEquals(1, messages.getAdapter().getCount());

        type(chat, R.id.edit_message, "在的");
        chat.findViewById(R.id.btn_send).performClick();
        idle();
        // Sending appends the message locally, giving 2 rows. The server's first message with
        // partner, read as a page of 8 from offset 0, must be the reply.
        assertEquals(2, messages.getAdapter().getCount());
        assertEquals("在的", app().getApi().getMessage(partner, 0, 8).DataList.get(0).Body);

        // Writing to oneself is refused by the server: the message is not shown as sent.
        ConversationActivity_ self = start(ConversationActivity_.class,
                ConversationActivity_.newIntentBuilder(dialogs).withMemberId(myId).withMemberName("我").get());
        SwipeRefreshLayout refresh = self.findViewById(R.id.swipeRefreshLayout);
        pull(refresh);
        // A pull on an empty conversation must still end with the spinner off.
        assertFalse(refresh.isRefreshing());
        type(self, R.id.edit_message, "自言自语");
        self.findViewById(R.id.btn_send).performClick();
        idle();
        assertEquals("发送失败", ShadowToast.getTextOfLatestToast());
        // After the failure toast, the message must not be left in the list, so the list has zero
        // rows.
        assertEquals(0, ((ListView) self.findViewById(R.id.conversation_list)).getAdapter().getCount());

        // The feedback chat sends to customer service.
        ConversationActivity_ feedback = start(ConversationActivity_.class,
                ConversationActivity_.newIntentBuilder(dialogs).withFeedBack(true).get());
        type(feedback, R.id.edit_message, "建议加个搜索");
        feedback.findViewById(R.id.btn_send).performClick();
        idle();
        assertEquals(1, ((ListView) feedback.findViewById(R.id.conversation_list)).getAdapter().getCount());
        // The feedback message is read back with member id 0.
        assertEquals("建议加个搜索", app().getApi().getMessage(0, 0, 8).DataList.get(0).Body);
    }

    @Test
    public void lettersFromAnOrderAndFromAProfileReachTheUser() {
        signIn();
        // partner is the first account, kept as the letters' recipient. The second signIn()
        // switches to another account, which sends both letters.
        int partner = app().getPrefs().userId().get();
        signIn();

        PrivateLetterActivity_ letter = start(PrivateLetterActivity_.class,
                PrivateLetterActivity_.intent(RuntimeEnvironment.getApplication()).memberId(partner).get());
        type(letter, R.id.content, "请问什么时候发货");
        shadowOf(letter).clickMenuItem(R.id.menu_send);
        idle();
        // Sending a letter finishes the screen with send_message_success, and the server's newest
        // message with partner is the letter.
        assertTrue(letter.isFinishing());
        assertEquals(letter.getString(R.string.send_message_success), ShadowToast.getTextOfLatestToast());
        assertEquals("请问什么时候发货", app().getApi().getMessage(partner, 0, 8).DataList.get(0).Body);

        SendMessageActivity_ message = start(SendMessageActivity_.class,
                SendMessageActivity_.intentBuilder(RuntimeEnvironment.getApplication()).withSendId(partner).get());
        // The recipient comes in through withSendId. Empty content is refused with say_something
        // before any request is made.
        shadowOf(message).clickMenuItem(R.id.menu_send);
        assertEquals(message.getString(R.string.say_something), ShadowToast.getTextOfLatestToast());
        type(message, R.id.content, "作品很棒");
        shadowOf(message).clickMenuItem(R.id.menu_send);
        idle();
        assertTrue(message.isFinishing());
        assertEquals("作品很棒", app().getApi().getMessage(partner, 0, 8).DataList.get(0).Body);
    }

    // ---- helpers

    private static int publish(String content, Integer... images) {
        // The true and 0 arguments are the same for every event these tests publish. Only the new
        // event's Id is returned.
        return app().getApi().publishEvent(content, Arrays.asList(images), true, 0).Id;
    }

    private static int upload(String path) {
        LinkedMultiValueMap<String, Object> files = new LinkedMultiValueMap<>();
        // The file is placed under the part name files as a FileSystemResource. The returned Id is
        // the image id that publish accepts.
        files.add("files", new FileSystemResource(path));
        return app().getApi().uploadEventImage(files).Id;
    }

    private static String png(String name) throws IOException {
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), name + ".png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            // Writes a real 40 by 30 PNG so code that reads the picked or uploaded file finds
            // actual image data. PNG is lossless, so the quality argument of 100 is ignored.
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file.getAbsolutePath();
    }

    private static List<EventData> events() {
        // Only the first 50 recommended events are read, so event(id) fails for any event outside
        // that page.
        return app().getApi().getRecommendedEvents(0, 50).DataList;
    }

    private static EventData event(int id) {
        for (EventData e : events()) if (e.Id == id) return e;
        // Throws instead of returning null, so a missing event fails the test at the lookup
        // itself.
        throw new AssertionError("no event " + id);
    }

    private static List<ChatCommentData> comments(int eventId) {
        // Reads the first page of up to 20 comments, starting at offset 0.
        return app().getApi().getChatComments(eventId, 0, 20).DataList;
    }

    private static com.pelvelin.minjian.message.request.SendRequest request(int type, int to, String body) {
        com.pelvelin.minjian.message.request.SendRequest r = new com.pelvelin.minjian.message.request.SendRequest();
        // The tests pass the recipient's user id as Reference.
        r.Type = type;
        r.Reference = to;
        r.Body = body;
        return r;
    }

    /** The main tabs with the chat tab chosen, as the user opens the feed. */
    private static ChatFragment openFeed() {
        // setup() takes the activity through create, start and resume. The fragment is then found
        // by the tab button's id in string form, which serves as its tag.
        MainActivity_ main = Robolectric.buildActivity(MainActivity_.class).setup().get();
        click(main, R.id.rb_chat);
        return (ChatFragment) main.getSupportFragmentManager().findFragmentByTag(String.valueOf(R.id.rb_chat));
    }

    private static int position(ListView list, int eventId) {
        // The scan includes header entries, which fail the instanceof check. It returns -1 when no
        // row holds the id.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            Object item = list.getAdapter().getItem(i);
            if (item instanceof EventData && ((EventData) item).Id == eventId) return i;
        }
        return -1;
    }

    /** Pulls the list down as the user does: the spinner starts and the refresh listener runs. */
    private static void pull(SwipeRefreshLayout layout) {
        try {
            // mListener is private and has no getter, so it is read by reflection.
            // setRefreshing(true) turns the spinner on without calling the listener, so onRefresh
            // is called by hand. If the field is absent, the test fails with an AssertionError.
            Field f = SwipeRefreshLayout.class.getDeclaredField("mListener");
            f.setAccessible(true);
            layout.setRefreshing(true);
            ((SwipeRefreshLayout.OnRefreshListener) f.get(layout)).onRefresh();
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
        // Two seconds of simulated time let posted and delayed main-thread work run before the
        // caller checks isRefreshing.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(2));
    }
}
