/*
 * Static facade for the friends table: every method fetches DemoDBManager.getInstance() on each
 * call and forwards to it, so this class keeps no state of its own.
 */
package com.hyphenate.chatuidemo.db;

import cn.renrevik.easyencryption.bean.IMFriendInfo;

import java.util.List;

public class FriendDao {
	public static final String TABLE_NAME = "friends";
	public static final String COLUMN_NAME_ID = "id";
    public static final String COLUMN_NAME_UUID = "uuid";
	public static final String COLUMN_NAME_NICK = "nick";
	public static final String COLUMN_NAME_PHONE = "phone";
    public static final String COLUMN_NAME_ICON = "icon";


    /**
     * The lookup key is the phone value, not the id or uuid column.
     */
    public static boolean isExistFriend(String phone){
      return DemoDBManager.getInstance().isExistFriend(phone);
    }

	/**
	 * Hands the entire list to the manager in a single call; any per-item handling is the
	 * manager's.
	 */
	public static void saveFriendList(List<IMFriendInfo> contactList) {
		DemoDBManager.getInstance().saveFriendList(contactList);
	}


	public static List<IMFriendInfo> getFriendList() {
		return DemoDBManager.getInstance().getFriendList();

	}

	/**
	 * get a user
     */
	public static IMFriendInfo getFriend(String num){
		return DemoDBManager.getInstance().getFriend(num);
	}

	/**
	 * delete a friend
     */
	public static void deleteFriend(String username){
		DemoDBManager.getInstance().deleteFriend(username);
	}

	public static void deleteAllNewFriend(List<IMFriendInfo> imFriendInfos){
		// Forwards to the manager's deleteAllFriend with the whole list in one call.
		DemoDBManager.getInstance().deleteAllFriend(imFriendInfos);
	}

	public static void saveFriend(IMFriendInfo user) {
		DemoDBManager.getInstance().saveFriend(user);
	}

}
