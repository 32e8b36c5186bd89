/*
 * Runs a chat thread for referenceId: it loads the newest messages, pages in older ones on a
 * pull-down, and sends new text. messages is kept newest first, with index 0 holding the latest,
 * while MessageAdapter reads it backwards so the screen shows the oldest message at the top and
 * the newest at the bottom. setup builds the adapter and calls loadLatest, which replaces the list
 * with the first 8 messages. A pull calls loadOlderMessages, which asks for 8 more from offset
 * messages.size() and appends them through onNewMessages. When that page overlaps what is already
 * held, onNewMessages drops the overlap and loadNewer fetches as many newest messages to put in
 * front.
 */
package com.pelvelin.minjian.ui;

import android.net.Uri;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.pelvelin.minjian.ApiClient;
import com.pelvelin.minjian.R;
import com.pelvelin.minjian.api.UrlBuilder;
import com.pelvelin.minjian.message.MessageData;
import com.pelvelin.minjian.message.request.SendRequest;
import com.pelvelin.minjian.message.response.BaseResponse;
import com.pelvelin.minjian.message.response.ResponseMessage;
import com.pelvelin.minjian.utils.CommonUtils;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class MessageActivity extends BaseToolbarActivity {
    /**
     * Together with chatName, decides between sendMessage and sendReply.
     */
    boolean feedBack;
    int referenceId;
    String chatName;
    ApiClient app;
    EditText inputField;

    TextView sendButton;

    SwipeRefreshLayout refreshLayout;
    ListView messageList;
    MessageAdapter adapter;
    /**
     * Messages with this UserId are drawn on the own-message side of a row.
     */
    int myUserId;
    List<MessageData> messages = new ArrayList<>();
    DialogHelper notifier;

    void setup() {
        myUserId = app.getPrefs().userId().get();
        if (chatName != null) {
            initToolbar(chatName, true);
        }
        adapter = new MessageAdapter();
        messageList.setAdapter(adapter);
        loadLatest(true);
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // onNewMessages reads the last entry of messages, so the older-page request is
                // only made when the list is non-empty.
                if (messages.size() > 0) {
                    notifier.showToast("刷新中");
                    // Waits 1000 ms before fetching, then ends the refresh spinner once the load
                    // call returns.
                    refreshLayout.postDelayed(new Runnable() {

                        @Override
                        public void run() {
                            loadOlderMessages();
                            refreshLayout.setRefreshing(false);
                        }
                    }, 1000);
                } else {
                    notifier.showToast("没有消息");
                    refreshLayout.setRefreshing(false);
                }
            }
        });
    }

    void loadOlderMessages() {
        int count = messages.size();
        // The offset equals the number of messages held, so with 8 loaded the request starts at
        // offset 8, the next 8 older ones if nothing new has arrived.
        ResponseMessage response = app.getApi().getMessage(referenceId, count, 8);
        onNewMessages(response);
    }

    void scrollToBottom() {
        // Selecting position messages.size(), one past the last index, aims at the bottom of the
        // list, where the newest message is drawn.
        messageList.setSelection(messages.size());
        adapter.notifyDataSetChanged();
    }

    void sendFromInput() {
        String content = inputField.getText().toString();
        if (content.isEmpty()) {
            inputField.requestFocus();
            notifier.showToast("请输入发送内容");
        } else {

            // Feedback chats and the customer-service chat send Type 1 with no reference; other
            // chats send a Type 0 reply tied to referenceId.
            if (feedBack || "客服".equals(chatName)) {
                sendMessage(content);
            } else {
                sendReply(content);
            }
        }
    }

    void sendMessage(String content) {
        SendRequest request = new SendRequest();
        request.Type = 1;
        request.Body = content;
        // A null or refused result counts as failure. On success the message is inserted locally at index 0
        // as the newest, without waiting for a reload.
        if (BaseResponse.hasError(app.getApi().sendMessage(request))) {
            notifier.showToast("发送失败");
        } else {
            MessageData data = new MessageData();
            data.UserId = myUserId;
            data.Body = content;
            data.CreateTime = CommonUtils.formatDate(new Date());
            System.out.println(data.CreateTime);
            messages.add(0, data);
            resetInput();
        }
    }

    void sendReply(String content) {
        SendRequest request = new SendRequest();
        request.Type = 0;
        // The reply is tied to this thread through Reference; sendMessage sets no Reference.
        request.Reference = referenceId;
        request.Body = content;
        if (BaseResponse.hasError(app.getApi().sendMessage(request))) {
            notifier.showToast("发送失败");
        } else {
            MessageData data = new MessageData();
            data.UserId = myUserId;
            data.Body = content;
            data.CreateTime = CommonUtils.formatDate(new Date());
            System.out.println(data.CreateTime);
            messages.add(0, data);
            resetInput();
        }
    }

    /**
     * Refreshes the list, moves to the bottom where the new message is drawn, then empties the
     * input.
     */
    void resetInput() {
        adapter.notifyDataSetChanged();
        messageList.setSelection(messages.size());
        inputField.setText("");
    }

    void onNewMessages(ResponseMessage response) {
        if (BaseResponse.hasError(response)) {
            notifier.showToast(BaseResponse.getErrorMessage(response));
        } else {
            if (response.DataList.size() > 0) {
                int duplicates = 0;
                // Compares the page's first entry with the oldest held message. Equal Ids mean the
                // page starts one entry too early, so that repeat is dropped and one newest
                // message is fetched to make up for it.
                if (response.DataList.get(0).Id == messages.get(messages.size() - 1).Id) {
                    response.DataList.remove(0);
                    duplicates = 1;
                } else if (response.DataList.get(0).Id < messages.get(messages.size() - 1).Id) {
                    duplicates = 0;
                } else {
                    // 去掉开头不早于已加载最后一条的消息，并计数
                    int nums = response.DataList.size();
                    duplicates = 0;
                    // Each pass looks at the current head and removes it only while its Id is at
                    // least the oldest held Id; once a smaller Id reaches the head, later passes
                    // leave the list alone. With Ids 12, 11, 9 against an oldest of 11, two are
                    // removed and duplicates is 2.
                    for (int i = 0; i < nums; i++) {
                        if (response.DataList.get(0).Id >= messages.get(messages.size() - 1).Id) {
                            duplicates++;
                            response.DataList.remove(0);
                        }
                    }
                }
                messages.addAll(response.DataList);
                adapter.notifyDataSetChanged();
                if (duplicates > 0) {
                    // As many newest messages as were dropped are fetched from offset 0 and put in
                    // front, catching up with the messages that shifted the offsets.
                    loadNewer(duplicates);
                }
            } else {
                notifier.showToast("没有更多记录了");
            }
        }
    }

    void loadNewer(int count) {
        ResponseMessage response = app.getApi().getMessage(referenceId, 0, count);
        prependMessages(response);
    }

    void prependMessages(ResponseMessage response) {
        if (BaseResponse.hasError(response)) {
            notifier.showToast(BaseResponse.getErrorMessage(response));
        } else {
            // Inserts from the end of the response backwards so the response keeps its order at
            // the front: for a response C, B, A the list becomes C, B, A followed by the old
            // entries.
            for (int i = 0; i < response.DataList.size(); i++) {
                messages.add(0, response.DataList.get(response.DataList.size() - i - 1));
            }
            adapter.notifyDataSetChanged();
        }
    }

    void loadLatest(boolean fromBegin) {
        ResponseMessage response = app.getApi().getMessage(referenceId, 0, 8);
        replaceMessages(response);
    }

    void close() {
        setResult(RESULT_CANCELED);
        finish();
    }

    void replaceMessages(ResponseMessage response) {
        if (BaseResponse.hasError(response)) {
            notifier.showToast(BaseResponse.getErrorMessage(response));
        } else {
            if (messages.size() > 0) {
                lastType = messages.get(0).Type;
                clearPreviousChat();
            }
            // Replaces rather than merges, so locally inserted sends stay only if the response
            // includes them.
            messages.clear();
            messages.addAll(response.DataList);
            adapter.notifyDataSetChanged();
            // Moves to the newest message at the bottom after the reload.
            messageList.setSelection(messages.size());
        }
    }


    void clearPreviousChat() {
        switch (lastType) {
            case 0:
                if (UrlBuilder.userHeadImageUrl(app.getApi(), referenceId) != null && chatName != null) {
                }
                break;
            default:
                break;
        }
    }

    private int lastType;

    public class MessageAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return messages.size();
        }

        @Override
        public Object getItem(int i) {
            return messages.get(i);
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            MessageViewHolder viewHolder;
            if (view == null) {
                view = getLayoutInflater().inflate(R.layout.list_message, null);
                viewHolder = new MessageViewHolder();
                viewHolder.timeView = (TextView) view.findViewById(R.id.post_time);
                viewHolder.otherAvatar = (SimpleDraweeView) view.findViewById(R.id.other_head_image);
                viewHolder.otherText = (TextView) view.findViewById(R.id.post_othert);
                viewHolder.myText = (TextView) view.findViewById(R.id.post_mine);
                viewHolder.myAvatar = (SimpleDraweeView) view.findViewById(R.id.my_head_image);
                view.setTag(viewHolder);
            } else {
                viewHolder = (MessageViewHolder) view.getTag();
            }
            // Row i reads from the end of messages, so row 0 is the oldest held message and the
            // last row is index 0, the newest.
            MessageData data = messages.get(messages.size() - i - 1);

            if (data.UserId == myUserId) {
                viewHolder.otherAvatar.setVisibility(View.GONE);
                viewHolder.myAvatar.setVisibility(View.VISIBLE);
                // Own messages use the avatar built from myUserId; the other side's avatar comes
                // from each message's UserId.
                viewHolder.myAvatar.setImageURI(Uri.parse(UrlBuilder.userHeadImageUrl(app.getApi(), myUserId)));
                viewHolder.myText.setVisibility(View.VISIBLE);
                viewHolder.myText.setText(data.Body);
                viewHolder.otherText.setVisibility(View.GONE);
            } else {
                viewHolder.otherAvatar.setVisibility(View.VISIBLE);
                viewHolder.myAvatar.setVisibility(View.GONE);
                viewHolder.otherAvatar.setImageURI(Uri.parse(UrlBuilder.userHeadImageUrl(app.getApi(), data.UserId)));
                viewHolder.otherText.setVisibility(View.VISIBLE);
                viewHolder.otherText.setText(data.Body);
                viewHolder.myText.setVisibility(View.GONE);
            }

            // The top row always shows its full time. Each later row i compares its time with row
            // i-1, stored at index messages.size() - i, and shows a label only when timeLabel
            // returns one.
            if (i == 0) {
                viewHolder.timeView.setVisibility(View.VISIBLE);
                viewHolder.timeView.setText(CommonUtils.toDisplayTime(data.CreateTime));
            } else {
                viewHolder.timeView.setVisibility(View.GONE);
                String timeText = CommonUtils.timeLabel(data.CreateTime, messages.get(messages.size() - i).CreateTime);
                if (timeText != null) {
                    viewHolder.timeView.setVisibility(View.VISIBLE);
                    viewHolder.timeView.setText(timeText);
                }
            }
            return view;
        }

        public final class MessageViewHolder {

            SimpleDraweeView otherAvatar;
            SimpleDraweeView myAvatar;
            TextView timeView;
            TextView otherText;
            TextView myText;

        }
    }
}
