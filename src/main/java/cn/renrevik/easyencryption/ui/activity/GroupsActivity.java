/*
 * Lists the group chats found among the local conversations and opens ChatActivity for the tapped
 * one. onResume fills the two lists together, the ArrayAdapter shows groupNames directly, and a
 * tap uses the same position to read groupIds. Because of this the two lists must keep the same
 * length and order.
 */
package cn.renrevik.easyencryption.ui.activity;

import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import cn.renrevik.easyencryption.R;
import cn.renrevik.easyencryption.bean.ChatInfo;
import cn.renrevik.easyencryption.utils.EaseConstant;
import cn.renrevik.easyencryption.utils.GSonUtil;

import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMConversation;
import com.hyphenate.chat.EMGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * The user's group chats (from the contacts list): one row per group conversation, by the
 * group's name; a row opens the chat.
 */
public class GroupsActivity extends BaseActivity {
    /**
     * groupIds holds the conversation id of row i at index i, and groupNames holds the text shown
     * in that row.
     */
    private final List<String> groupIds = new ArrayList<>();
    private final List<String> groupNames = new ArrayList<>();
    /**
     * Backed by the groupNames list itself, so changing that list and then calling
     * notifyDataSetChanged redraws the rows.
     */
    private ArrayAdapter<String> adapter;

    @Override
    protected void initTitleBar() {
        titleBar.setVisibility(View.VISIBLE);
        titleBar.setMasterTitle(getString(R.string.group_chats));
    }

    @Override
    protected View createContentView(ViewGroup parent) {
        View contentView = LayoutInflater.from(this).inflate(R.layout.activity_groups, parent);
        ListView listView = (ListView) contentView.findViewById(R.id.group_list);
        // empty_text is shown instead of the list while there is no group conversation.
        listView.setEmptyView(contentView.findViewById(R.id.empty_text));
        adapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, groupNames);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                ChatInfo chatInfo = new ChatInfo();
                chatInfo.setChatType(EaseConstant.CHATTYPE_GROUP);
                // The position indexes groupIds because that list follows the same order as the
                // shown names.
                chatInfo.setToChatUsername(groupIds.get(position));
                Intent intent = new Intent(GroupsActivity.this, ChatActivity.class);
                // ChatActivity receives the ChatInfo as a JSON string under "chatInfo", with the
                // group chat type and the group id as the target.
                intent.putExtra("chatInfo", GSonUtil.createGSon().toJson(chatInfo));
                startActivity(intent);
            }
        });
        return contentView;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Rebuilt on every resume, so conversations added or removed while another screen was open
        // show up on return.
        groupIds.clear();
        groupNames.clear();
        for (EMConversation conversation : EMClient.getInstance().chatManager().getAllConversations().values()) {
            if (conversation.getType() == EMConversation.EMConversationType.GroupChat) {
                EMGroup group = EMClient.getInstance().groupManager().getGroup(conversation.conversationId());
                groupIds.add(conversation.conversationId());
                // getGroup returns null when the group is not in the local group data; the
                // conversation id is then shown as the name.
                groupNames.add(group != null ? group.getGroupName() : conversation.conversationId());
            }
        }
        // Called after both lists are filled, so the rows and the tap lookup agree.
        adapter.notifyDataSetChanged();
    }
}
