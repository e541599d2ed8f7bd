/*
 * Tracks @-mentions in group chat, for sending and for receiving. On the sending side it keeps the
 * usernames picked for the message being typed, and matches outgoing text against each username or
 * against nicknames found in the local friend and group-member tables. On the receiving side it
 * reads each group message's "em_at_list" attribute and records the group id when the message
 * names the current user, the stored account nickname or "ALL". That set of group ids is loaded
 * from EasePreferenceManager when the single instance is built and written back when it changes,
 * so it outlives the process. Callers reach the helper only through get(Context).
 */
package cn.renrevik.easyencryption.easeui.model;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import cn.renrevik.easyencryption.R;
import cn.renrevik.easyencryption.bean.GroupFriendInfo;
import cn.renrevik.easyencryption.bean.IMFriendInfo;
import cn.renrevik.easyencryption.bean.UserInfo;
import cn.renrevik.easyencryption.db.DBManager;
import cn.renrevik.easyencryption.utils.GSonUtil;
import cn.renrevik.easyencryption.utils.LoadUtils;
import cn.renrevik.easyencryption.utils.SharedPreferenceUtil;

import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMMessage;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.json.JSONArray;

public class EaseAtMessageHelper {
    /**
     * Usernames chosen for the message being composed, without duplicates; every access below
     * synchronizes on this list itself.
     */
    private List<String> toAtUserList = new ArrayList<String>();
    /**
     * Group ids holding an unread mention of this user; the constructor replaces a null from
     * preferences with an empty set, so later methods never see null.
     */
    private Set<String> atMeGroupList = null;
    private Context context;
    private static EaseAtMessageHelper instance = null;

    private EaseAtMessageHelper(Context context) {
        this.context = context;
        atMeGroupList = EasePreferenceManager.getInstance(context).getAtMeGroups();
        Log.d("EaseAtMessageHelper","EaseAtMessageHelper  atMeGroupList ="+atMeGroupList);
        if(atMeGroupList == null) {
            atMeGroupList = new HashSet<String>();
        }
    }

    /**
     * Synchronized so that two threads cannot build two instances; the context passed on the first
     * call is kept for the rest of the process, and later contexts are ignored.
     */
    public synchronized static EaseAtMessageHelper get(Context context) {
        if(instance == null) {
            instance = new EaseAtMessageHelper(context);
        }
        return instance;
    }

    /**
     * add username you want to @
     * @param username
     */
    public void addAtUser(String username) {
        Log.d("wty","addAtUser  username ="+username);
        // The contains check and the add run under one lock, so the same username cannot be added
        // twice even from concurrent callers.
        synchronized (toAtUserList) {
            if(!toAtUserList.contains(username)) {
                Log.d("wty","!contains");
                toAtUserList.add(username);
            }
        }
    }

    /**
     * check whether content mentions any user of the to-@ list, by username or nickname
     * @param content
     * @return
     */
    public boolean containsAtUsername(String content) {
        Log.d("wty","containsAtUsername content ="+content);
        if(!TextUtils.isEmpty(content)) {
            synchronized(toAtUserList) {
                // Returns true at the first username whose raw name or friend nickname appears
                // anywhere in content; e.g. list ["u1"], where u1's friend row has nickname
                // "Alice": content "@Alice hi" gives true, and "hello" gives false.
                for(String username:toAtUserList) {
                    String nick = username;
                    Log.d("wty","username ="+username);
                    // Only the first row returned for this username is used; with no row, only the
                    // raw username is matched.
                    List<IMFriendInfo> mListFriend = DBManager.getInstance(context).queryIMFriendListByPhone(username);
                    IMFriendInfo imFriendInfo = null;
                    if (mListFriend != null && mListFriend.size() > 0) {
                        imFriendInfo = mListFriend.get(0);
                    }
                    Log.d("wty","imFriendInfo ="+imFriendInfo);

                    if(content.contains(nick) || (imFriendInfo!=null&&content.contains(imFriendInfo.getNickName()))) {
                        return true;

                    }
                }
            }
        }
        else {
            Log.d("wty","isEmpty");
        }
        return false;
    }

    /**
     * Plain substring test for "@" plus the localized all-members label, so the token counts
     * wherever it sits in the text.
     */
    public boolean containsAtAll(String content) {
        String atAll = "@"+context.getString(R.string.all_members);
        return content.contains(atAll);
    }

    /**
     * get the usernames of the to-@ list that content mentions, by username, friend nickname or group nickname
     * @param content
     * @return
     */
    public List<String> getAtMessageUsernames(String content) {
        Log.d("wty","getAtMessageUsernames content ="+content);

        // Stays null unless at least one username matches, so an empty content or no match returns
        // null rather than an empty list, and callers must check for it.
        List<String> atUsernames = null;
        if(!TextUtils.isEmpty(content)) {
            synchronized(toAtUserList) {
                for(String username:toAtUserList){
                    String nick = username;
                    List<IMFriendInfo> mListFriend = DBManager.getInstance(context).queryIMFriendListByPhone(username);
                    IMFriendInfo imFriendInfo = null;
                    if (mListFriend != null && mListFriend.size() > 0) {
                        imFriendInfo = mListFriend.get(0);
                    }
                    List<GroupFriendInfo> mListGroupFriend = DBManager.getInstance(context).queryGroupIMFriendListByPhone(username);
                    // Holding a GroupFriendInfo in an IMFriendInfo variable compiles only because
                    // GroupFriendInfo is a subtype of IMFriendInfo.
                    IMFriendInfo imGroupFriendInfo = null;
                    if (mListGroupFriend != null && mListGroupFriend.size() > 0) {
                        imGroupFriendInfo = mListGroupFriend.get(0);
                    }
                    // The raw name and friend nickname are tried first, and the group-member
                    // nickname only when those miss; either branch adds the username once, so the
                    // result keeps list order with no repeats.
                    if (content.contains(nick) || (imFriendInfo!=null&&content.contains(imFriendInfo.getNickName()))) {
                        Log.d("wty","contains add");
                        if (atUsernames == null) {
                            atUsernames = new ArrayList<>();
                        }
                        atUsernames.add(username);
                    }else if(imGroupFriendInfo!=null&&content.contains(imGroupFriendInfo.getNickName())){
                        Log.d("wty","contains add");
                        if(atUsernames == null) {
                            atUsernames = new ArrayList<String>();
                        }
                        atUsernames.add(username);
                    }
                }
            }
        }
        return atUsernames;
    }

    /**
     * check whether a group message mentions you or all members
     * if is, add the group id to list
     * @param messages
     */
    public void parseMessages(List<EMMessage> messages) {

        Log.d("wty"," messagehelper   parseMessages");
        // Captured once before the loop, so after the first new group id is added, every later
        // group message in the same batch also triggers a save.
        int oldCount = atMeGroupList.size();
        // The loop walks an array copy of the list rather than the list itself.
        EMMessage[] tmpArray = messages.toArray(new EMMessage[messages.size()]);
        for(EMMessage message:tmpArray){
            if(message.getChatType() == EMMessage.ChatType.GroupChat){
                Log.d("wty"," messagehelper   ChatType.GroupChat");

                // For a group message the recipient is the group id, which is the key stored in
                // the set.
                String groupId = message.getTo();
                boolean isAtMeMsg = false;
                String username = "";
                try {
                    // A mention list is expected as a JSON array of names; if reading it that way
                    // throws, the catch block reads the same attribute as a single string instead.
                    JSONArray jsonArray = message.getJSONArrayAttribute("em_at_list");
                    for(int j=0;j<jsonArray.length();j++){

                        username = jsonArray.getString(j);
                        Log.d("wty"," username =   "+username);
                        // The saved profile is read again and parsed with Gson for each name, so
                        // that a name equal to the user's account nickname also counts as a
                        // mention.
                        UserInfo userInfo = GSonUtil.createGSon().fromJson(SharedPreferenceUtil.getSahrePreference(LoadUtils.context,UserInfo.localStorageKey),UserInfo.class);
                        Log.d("wty"," userInfo =   "+userInfo);
                        // The scan stops at the first name that equals the logged-in username or
                        // the stored account nickname.
                        if (EMClient.getInstance().getCurrentUser().equals(username)||(userInfo!=null&&userInfo.getAccountNickname().equals(username))) {
                            Log.d("wty"," equals ");
                            isAtMeMsg = true;
                            break;
                        }

                    }

                } catch (Exception e) {
                    String atName = message.getStringAttribute("em_at_list", null);
                    Log.d("wty"," usernameStr =" + atName);

                    // Case-insensitive, so "all", "All" and "ALL" all mark a mention of every
                    // member.
                    if(atName!= null && atName.toUpperCase().equals("ALL")){
                        Log.d("wty"," equals ");
                        isAtMeMsg = true;
                    }
                }
                if(isAtMeMsg) {
                    if(!atMeGroupList.contains(groupId)) {
                        Log.d("wty"," !contains ");
                        atMeGroupList.add(groupId);
                    }

                }
                if(atMeGroupList.size() != oldCount) {
                    EasePreferenceManager.getInstance(context).setAtMeGroups(atMeGroupList);
                }
            }
        }
    }

    /**
     * Returns the live set itself, so any change a caller makes skips the save to preferences.
     */
    public Set<String> getAtMeGroups() {
        return atMeGroupList;
    }
    /**
     * Changes and saves the set only when the id is present; removing an absent id does nothing.
     */
    public void removeAtMeGroup(String groupId){
        Log.d("EaseAtMessageHelper","removeAtMeGroup  groupId ="+groupId);

        if(atMeGroupList.contains(groupId)) {
            Log.d("EaseAtMessageHelper","removeAtMeGroup  contains groupId ="+groupId);

            atMeGroupList.remove(groupId);
            EasePreferenceManager.getInstance(context).setAtMeGroups(atMeGroupList);
        }
    }

    public boolean hasAtMeMsg(String groupId) {
        Log.d("EaseAtMessageHelper","hasAtMeMsg  groupId ="+groupId);
        Log.d("EaseAtMessageHelper","atMeGroupList ="+atMeGroupList);

        return atMeGroupList.contains(groupId);
    }

    /**
     * Looks only at the logged-in username, not at the account nickname that parseMessages also
     * accepts, and reads the string form only when the array read throws.
     */
    public boolean isAtMeMsg(EMMessage message){
        try {
            JSONArray jsonArray = message.getJSONArrayAttribute("em_at_list");
            for(int j=0;j<jsonArray.length();j++){
                String username = jsonArray.getString(j);
                if (username.equals(EMClient.getInstance().getCurrentUser())) {
                    return true;
                }
            }
            return false;
        } catch (Exception e) {
            String usernameStr = message.getStringAttribute("em_at_list", null);
            return usernameStr != null && usernameStr.toUpperCase().equals("ALL");
        }
    }

    /**
     * Copies the names in list order into a new JSONArray, the shape that parseMessages and
     * isAtMeMsg try to read first.
     */
    public JSONArray atListToJsonArray(List<String> atList){
        JSONArray jArray = new JSONArray();
        for(int i=0;i<atList.size();i++){
            String username = atList.get(i);
            jArray.put(username);
        }
        return jArray;
    }

    /**
     * Empties the to-@ list under the same lock the other readers and writers use.
     */
    public void cleanToAtUserList() {
        synchronized(toAtUserList) {
            toAtUserList.clear();
        }
    }
}
