/* Stand-in for the Hyphenate chat SDK's chat room (none is ever joined here; see EMChatRoomManager). */
package com.hyphenate.chat;

public class EMChatRoom {
    private final String name;

    EMChatRoom(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
