/*
 * Static facade for the newfriends table, whose constants add message and received columns beyond
 * those of the friends table; each method forwards to the matching new-friend method of the
 * DemoDBManager singleton and keeps no state.
 */
package com.hyphenate.chatuidemo.db;

import cn.renrevik.easyencryption.bean.IMFriendInfo;

import java.util.List;

public class NewFriendDao {
    public static final String TABLE_NAME = "newfriends";
    public static final String COLUMN_NAME_ID = "id";
    public static final String COLUMN_NAME_NICK = "nick";
    public static final String COLUMN_NAME_PHONE = "phone";
    public static final String COLUMN_NAME_ICON = "icon";
    public static final String COLUMN_NAME_MESSAGE = "message";
    public static final String COLUMN_NAME_RECEIVED = "received";


	/**
	 * Hands the entire list to the manager in a single call.
	 */
	public static void saveNewFriendList(List<IMFriendInfo> contactList) {
		DemoDBManager.getInstance().saveNewFriendList(contactList);
	}


	public static List<IMFriendInfo> getNewFriendList() {
		return DemoDBManager.getInstance().getNewFriendList();

	}

	/**
	 * delete a friend
     */
	public static void deleteNewFriend(String username){
		DemoDBManager.getInstance().deleteNewFriend(username);
	}


	public static void saveNewFriend(IMFriendInfo user) {
		DemoDBManager.getInstance().saveNewFriend(user);
	}

	/**
	 * Takes full IMFriendInfo objects rather than a single key as deleteNewFriend does.
	 */
	public static void deleteAllNewFriend(List<IMFriendInfo> imFriendInfos){
		DemoDBManager.getInstance().deleteAllNewFriend(imFriendInfos);
	}

}
