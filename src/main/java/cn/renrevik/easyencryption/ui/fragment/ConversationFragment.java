/*
 * Lists the chat SDK's conversations that hold at least one message, the most recent last message
 * first, and narrows them to the query field's text through ConversationAdapter.search. The list
 * is rebuilt from the SDK on each resume, or whenever refresh is called, and the current query is
 * applied again. Tapping a row builds a ChatInfo from the conversation and opens ChatActivity with
 * it as JSON under "chatInfo", the key ChatFragment reads.
 */
package cn.renrevik.easyencryption.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import cn.renrevik.easyencryption.R;
import cn.renrevik.easyencryption.bean.ChatInfo;
import cn.renrevik.easyencryption.callback.OnItemClickListener;
import cn.renrevik.easyencryption.ui.activity.ChatActivity;
import cn.renrevik.easyencryption.ui.adapter.ConversationAdapter;
import cn.renrevik.easyencryption.utils.EaseConstant;
import cn.renrevik.easyencryption.utils.GSonUtil;

import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMConversation;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * The conversation list (page 0 of the home screen): every conversation with messages, the latest
 * first, filtered by the search field. A row opens its chat.
 */
public class ConversationFragment extends BaseFragment implements OnItemClickListener {
    /**
     * Null until onCreateView, which refresh checks for.
     */
    private ConversationAdapter adapter;
    private EditText queryView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_conversation, container, false);
        RecyclerView listView = (RecyclerView) rootView.findViewById(R.id.list);
        listView.setLayoutManager(new LinearLayoutManager(getActivity()));
        adapter = new ConversationAdapter(getActivity(), this);
        listView.setAdapter(adapter);
        queryView = (EditText) rootView.findViewById(R.id.query);
        queryView.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Filters again on every keystroke.
                adapter.search(s.toString());
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Rebuilt each time the page comes back, so messages that arrived in the meantime show.
        refresh();
    }

    /**
     * Reloads the conversations, keeping the current search.
     */
    public void refresh() {
        if (adapter == null) {
            return;
        }
        List<EMConversation> conversations = new ArrayList<>();
        for (EMConversation conversation : EMClient.getInstance().chatManager().getAllConversations().values()) {
            // Conversations with no messages are left out, which also gives getLastMessage below a
            // message to read.
            if (conversation.getAllMsgCount() > 0) {
                conversations.add(conversation);
            }
        }
        Collections.sort(conversations, new Comparator<EMConversation>() {
            @Override
            public int compare(EMConversation a, EMConversation b) {
                // Comparing b before a gives descending order: last messages at times 200 and 100
                // put the 200 one first.
                return Long.compare(b.getLastMessage().getMsgTime(), a.getLastMessage().getMsgTime());
            }
        });
        adapter.setList(conversations);
        // After setList the adapter holds every conversation, so the query is applied again to
        // keep the filter.
        adapter.search(queryView.getText().toString());
    }

    @Override
    public void onItemClick(int position, View v) {
        // The position is looked up in the adapter's own list.
        EMConversation conversation = adapter.getItemInfos().get(position);
        ChatInfo chatInfo = new ChatInfo();
        // 1 one-to-one, 2 group, 3 chat room
        EMConversation.EMConversationType type = conversation.getType();
        // Types other than Chat and GroupChat fall to 3.
        chatInfo.setChatType(type == EMConversation.EMConversationType.Chat ? EaseConstant.CHATTYPE_SINGLE : type == EMConversation.EMConversationType.GroupChat ? EaseConstant.CHATTYPE_GROUP : 3);
        chatInfo.setToChatUsername(conversation.conversationId());
        Intent intent = new Intent(getActivity(), ChatActivity.class);
        intent.putExtra("chatInfo", GSonUtil.createGSon().toJson(chatInfo));
        startActivity(intent);
    }

    @Override
    public void onItemLongClick(int position, View v) {
    }
}
