/*
 * Stand-in for the chat SDK's server: the relay behind the chat client in stubs/com/hyphenate. It keeps, in memory,
 * one queue of events per user name, the contact lists and the pending friend requests.
 * Paths (form parameters; answers in the LocalServer envelope, the payload in "resultObj"):
 *   /chat/send             msg = a message as JSON, or from, to, text (builds a text message) -> {"id"}
 *   /chat/poll             user -> array of the events queued for user (the queue is then emptied):
 *                          {"event":"message","message":{..}}, {"event":"read","from","id"},
 *                          {"event":"invited","from","reason"}, and "accepted", "declined", "added", "deleted" {"from"}
 *   /chat/ack              from (reader), to (sender), id: a read receipt for the sender
 *   /chat/upload           raw body -> {"path"}; GET <path> then serves the bytes (server.files)
 *   /chat/contacts/add     from, to, reason: a friend request
 *   /chat/contacts/accept  from (who accepts), to (who asked); /chat/contacts/decline the same
 *   /chat/contacts/delete  from, to
 *   /chat/contacts/list    user -> array of user names
 * A test acts as another account through these paths (e.g. /chat/send?from=B&to=A&text=hi), or in process through
 * ChatApi.of(server): sendText(from, to, text), invite(from, to, reason), accept(user, requester), poll(user).
 * A message is JSON {"id","from","to","chatType","type","time","body":{..},"attrs":{..}} (see EMMessage).
 */
package localserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public class ChatApi {

    private static final Map<LocalServer, ChatApi> BY_SERVER = new ConcurrentHashMap<>();

    private final Map<String, List<JsonObject>> queues = new HashMap<>();
    private final Map<String, Set<String>> contacts = new HashMap<>();
    /** Pending friend requests: the asked user -> (who asked -> reason). */
    private final Map<String, Map<String, String>> invitations = new HashMap<>();

    public ChatApi(LocalServer server) {
        BY_SERVER.put(server, this);
        server.register("/chat/send", r -> {
            JsonObject msg = r.p("msg").isEmpty() ? textMessage(r.p("from"), r.p("to"), r.p("text"))
                    : JsonParser.parseString(r.p("msg")).getAsJsonObject();
            return send(msg);
        });
        server.register("/chat/poll", r -> LocalServer.ok(poll(r.p("user"))));
        server.register("/chat/ack", r -> ack(r.p("from"), r.p("to"), r.p("id")));
        server.register("/chat/upload", r -> {
            String path = "/chat/files/" + UUID.randomUUID();
            server.files.put(path, r.body);
            JsonObject result = new JsonObject();
            result.addProperty("path", path);
            return LocalServer.ok(result);
        });
        server.register("/chat/contacts/add", r -> invite(r.p("from"), r.p("to"), r.p("reason")));
        server.register("/chat/contacts/accept", r -> accept(r.p("from"), r.p("to")));
        server.register("/chat/contacts/decline", r -> decline(r.p("from"), r.p("to")));
        server.register("/chat/contacts/delete", r -> delete(r.p("from"), r.p("to")));
        server.register("/chat/contacts/list", r -> LocalServer.ok(contactsOf(r.p("user"))));
    }

    /** The chat module of a running local server, for tests. */
    public static ChatApi of(LocalServer server) {
        return BY_SERVER.get(server);
    }

    /** A text message from one account to another; returns the answer of /chat/send. */
    public String sendText(String from, String to, String text) {
        return send(textMessage(from, to, text));
    }

    public synchronized String send(JsonObject msg) {
        String from = msg.has("from") ? msg.get("from").getAsString() : "";
        String to = msg.has("to") ? msg.get("to").getAsString() : "";
        if (from.isEmpty() || to.isEmpty()) {
            return LocalServer.fail("from and to are required");
        }
        if (!msg.has("id")) {
            msg.addProperty("id", UUID.randomUUID().toString().replace("-", ""));
        }
        JsonObject event = event("message", from);
        event.add("message", msg);
        queue(to, event);
        JsonObject result = new JsonObject();
        result.addProperty("id", msg.get("id").getAsString());
        return LocalServer.ok(result);
    }

    /** Takes every event queued for user. */
    public synchronized JsonArray poll(String user) {
        JsonArray events = new JsonArray();
        List<JsonObject> queue = queues.remove(user);
        if (queue != null) {
            for (JsonObject event : queue) {
                events.add(event);
            }
        }
        return events;
    }

    /** reader has read the message id that sender sent. */
    public synchronized String ack(String reader, String sender, String id) {
        JsonObject event = event("read", reader);
        event.addProperty("id", id);
        queue(sender, event);
        return LocalServer.ok(null);
    }

    public synchronized String invite(String from, String to, String reason) {
        if (from.isEmpty() || to.isEmpty() || from.equals(to)) {
            return LocalServer.fail("invalid user: " + to);
        }
        pending(to).put(from, reason);
        JsonObject event = event("invited", from);
        event.addProperty("reason", reason);
        queue(to, event);
        return LocalServer.ok(null);
    }

    /** user accepts the friend request of requester: both become contacts. */
    public synchronized String accept(String user, String requester) {
        if (pending(user).remove(requester) == null) {
            return LocalServer.fail("no friend request from " + requester);
        }
        contactSet(user).add(requester);
        contactSet(requester).add(user);
        queue(requester, event("accepted", user));
        queue(requester, event("added", user));
        queue(user, event("added", requester));
        return LocalServer.ok(null);
    }

    public synchronized String decline(String user, String requester) {
        if (pending(user).remove(requester) == null) {
            return LocalServer.fail("no friend request from " + requester);
        }
        queue(requester, event("declined", user));
        return LocalServer.ok(null);
    }

    public synchronized String delete(String user, String contact) {
        if (!contactSet(user).remove(contact)) {
            return LocalServer.fail(contact + " is not a contact");
        }
        contactSet(contact).remove(user);
        queue(contact, event("deleted", user));
        queue(user, event("deleted", contact));
        return LocalServer.ok(null);
    }

    public synchronized List<String> contactsOf(String user) {
        return new ArrayList<>(contactSet(user));
    }

    private static JsonObject textMessage(String from, String to, String text) {
        JsonObject msg = new JsonObject();
        msg.addProperty("id", UUID.randomUUID().toString().replace("-", ""));
        msg.addProperty("from", from);
        msg.addProperty("to", to);
        msg.addProperty("chatType", "Chat");
        msg.addProperty("type", "TXT");
        msg.addProperty("time", System.currentTimeMillis());
        JsonObject body = new JsonObject();
        body.addProperty("text", text);
        msg.add("body", body);
        msg.add("attrs", new JsonObject());
        return msg;
    }

    private static JsonObject event(String name, String from) {
        JsonObject event = new JsonObject();
        event.addProperty("event", name);
        event.addProperty("from", from);
        return event;
    }

    private void queue(String user, JsonObject event) {
        List<JsonObject> queue = queues.get(user);
        if (queue == null) {
            queue = new ArrayList<>();
            queues.put(user, queue);
        }
        queue.add(event);
    }

    private Map<String, String> pending(String user) {
        Map<String, String> pending = invitations.get(user);
        if (pending == null) {
            pending = new LinkedHashMap<>();
            invitations.put(user, pending);
        }
        return pending;
    }

    private Set<String> contactSet(String user) {
        Set<String> set = contacts.get(user);
        if (set == null) {
            set = new LinkedHashSet<>();
            contacts.put(user, set);
        }
        return set;
    }
}
