/* Stand-in for the Hyphenate chat SDK's group manager. The app creates and joins no group, so there is none. */
package com.hyphenate.chat;

public class EMGroupManager {

    public void loadAllGroups() {
    }

    /** The group id, or null: there are no groups here. */
    public EMGroup getGroup(String groupId) {
        return null;
    }
}
