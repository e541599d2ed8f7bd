/* Stand-in for the Hyphenate chat SDK's options, given to EMClient.init. */
package com.hyphenate.chat;

public class EMOptions {
    private boolean acceptInvitationAlways;

    /** Whether friend requests are accepted at once, without onContactInvited. */
    public void setAcceptInvitationAlways(boolean acceptInvitationAlways) {
        this.acceptInvitationAlways = acceptInvitationAlways;
    }

    boolean getAcceptInvitationAlways() {
        return acceptInvitationAlways;
    }
}
