/* Stand-in for the Hyphenate chat SDK's chat room manager. The app joins no chat room, so there is none. */
package com.hyphenate.chat;

public class EMChatRoomManager {

    /** The room id, or null: there are no chat rooms here. */
    public EMChatRoom getChatRoom(String roomId) {
        return null;
    }
}
