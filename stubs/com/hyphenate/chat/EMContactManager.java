/*
 * Stand-in for the Hyphenate chat SDK's contact manager: friend requests and contact lists through the relay
 * (ChatApi on the local server) while the "server" setting is on; with it off, a contact list in memory.
 * The calls block; the listeners hear on the main thread what happens (also what other accounts do).
 */
package com.hyphenate.chat;

import com.hyphenate.EMContactListener;
import com.hyphenate.EMError;
import com.hyphenate.exceptions.HyphenateException;

import org.json.JSONArray;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

public class EMContactManager {
    private final EMClient client;
    private volatile EMContactListener contactListener;
    private final List<EMContactListener> listeners = new CopyOnWriteArrayList<>();
    /** The contacts while the relay is off. */
    private final Set<String> localContacts = Collections.synchronizedSet(new LinkedHashSet<String>());

    EMContactManager(EMClient client) {
        this.client = client;
    }

    /** The one listener set here (a later call replaces it); addContactListener adds others beside it. */
    public void setContactListener(EMContactListener listener) {
        contactListener = listener;
    }

    public void addContactListener(EMContactListener listener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void removeContactListener(EMContactListener listener) {
        listeners.remove(listener);
        if (contactListener == listener) {
            contactListener = null;
        }
    }

    /** Sends user a friend request. */
    public void addContact(String user, String reason) throws HyphenateException {
        String me = client.requireUser();
        if (user == null || user.isEmpty() || user.equals(me)) {
            throw new HyphenateException(EMError.INVALID_USER_NAME, "invalid user: " + user);
        }
        if (client.relay().on()) {
            client.relay().post("/chat/contacts/add", "from", me, "to", user, "reason", reason == null ? "" : reason);
        }
    }

    /** Accepts the friend request of user: both become contacts. */
    public void acceptInvitation(String user) throws HyphenateException {
        String me = client.requireUser();
        if (client.relay().on()) {
            client.relay().post("/chat/contacts/accept", "from", me, "to", user);
        } else if (localContacts.add(user)) {
            onEvent("added", user, "");
        }
    }

    public void deleteContact(String user) throws HyphenateException {
        String me = client.requireUser();
        if (client.relay().on()) {
            client.relay().post("/chat/contacts/delete", "from", me, "to", user);
        } else if (localContacts.remove(user)) {
            onEvent("deleted", user, "");
        }
    }

    /** The user names of all contacts. */
    public List<String> getAllContactsFromServer() throws HyphenateException {
        String me = client.requireUser();
        if (!client.relay().on()) {
            synchronized (localContacts) {
                return new ArrayList<>(localContacts);
            }
        }
        JSONArray names = (JSONArray) client.relay().post("/chat/contacts/list", "user", me);
        List<String> contacts = new ArrayList<>();
        for (int i = 0; i < names.length(); i++) {
            contacts.add(names.optString(i));
        }
        return contacts;
    }

    /** A contact event for this user (invited, accepted, declined, added, deleted) from the other user. */
    void onEvent(final String event, final String other, final String reason) {
        if (event.equals("invited") && client.options().getAcceptInvitationAlways()) {
            try {
                acceptInvitation(other);
            } catch (HyphenateException e) {
                // the request stays unanswered
            }
            return;
        }
        client.post(() -> {
            List<EMContactListener> all = new ArrayList<>(listeners);
            EMContactListener set = contactListener;
            if (set != null) {
                all.add(0, set);
            }
            for (EMContactListener listener : all) {
                switch (event) {
                    case "invited":
                        listener.onContactInvited(other, reason);
                        break;
                    case "accepted":
                        listener.onFriendRequestAccepted(other);
                        break;
                    case "declined":
                        listener.onFriendRequestDeclined(other);
                        break;
                    case "added":
                        listener.onContactAdded(other);
                        break;
                    case "deleted":
                        listener.onContactDeleted(other);
                        break;
                    default:
                        break;
                }
            }
        });
    }

    void reset(boolean listenersToo) {
        localContacts.clear();
        if (listenersToo) {
            contactListener = null;
            listeners.clear();
        }
    }
}
