/*
 * Starts the chat client with friend requests left for the user to accept, adds a contact
 * listener, and then serves as one shared instance. Screens register through pushActivity and
 * popActivity, and the inner Notifier reads that list to choose between a vibration and a
 * notification for each new message. The listener looks up each requester or newly added contact
 * on the app server, stores the account as an invitation or a friend in the local database, and
 * broadcasts locally so the contacts screens reload. init must run first, since the notifier and
 * the listener read the context it stores.
 */
package cn.renrevik.easyencryption.utils;

import android.app.Activity;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Vibrator;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import com.hyphenate.EMCallBack;
import com.hyphenate.EMContactListener;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMMessage;
import com.hyphenate.chat.EMOptions;
import com.android.volley.VolleyError;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

import cn.renrevik.easyencryption.application.BaseApplication;
import cn.renrevik.easyencryption.bean.IMFriendInfo;
import cn.renrevik.easyencryption.bean.InviteFriendInfo;
import cn.renrevik.easyencryption.db.DBManager;

/**
 * The app's side of the chat client: starts it, keeps the screens that are in front, tells the
 * user of a new message (a vibration while a screen is in front, a notification otherwise), turns
 * friend requests into rows of the new-friends list, keeps the local friend list in step with
 * the contacts added and removed, and logs out.
 */
public class HuanXinHelper {
    private static final String TAG = "HuanXinHelper";
    private static final HuanXinHelper instance = new HuanXinHelper();

    /**
     * Set once by init; the Notifier returns early while it is still null.
     */
    private Context context;
    /**
     * Most recently pushed screen first; non-empty means at least one registered screen has not
     * been popped.
     */
    private final List<Activity> activityList = new ArrayList<>();
    private final Notifier notifier = new Notifier();

    public static HuanXinHelper getInstance() {
        return instance;
    }

    public void init(Context context) {
        // Keeps the application context instead of the given one, so a passed-in activity is not
        // held; the given context is used only if there is no application context.
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        EMOptions options = new EMOptions();
        // A request waits in the new-friends list until the user accepts it.
        options.setAcceptInvitationAlways(false);
        // Initialise first: the contact manager used on the next line belongs to this client.
        EMClient.getInstance().init(this.context, options);
        EMClient.getInstance().contactManager().addContactListener(new InviteListener());
    }

    public void pushActivity(Activity activity) {
        // Repeated pushes of one screen add it only once and leave it where it was.
        if (!activityList.contains(activity)) {
            activityList.add(0, activity);
        }
    }

    public void popActivity(Activity activity) {
        // Removing a screen that was never pushed changes nothing.
        activityList.remove(activity);
    }

    public Notifier getNotifier() {
        return notifier;
    }

    /**
     * Logs the chat client out; callback.onSuccess once it is done.
     */
    public void logout(boolean unbindDeviceToken, final EMCallBack callback) {
        // Wraps the caller's callback so the message notification is cleared before onSuccess
        // reaches it; errors and progress pass straight through, and the callback may be null.
        EMClient.getInstance().logout(unbindDeviceToken, new EMCallBack() {
            @Override
            public void onSuccess() {
                notifier.reset();
                if (callback != null) {
                    callback.onSuccess();
                }
            }

            @Override
            public void onError(int code, String error) {
                if (callback != null) {
                    callback.onError(code, error);
                }
            }

            @Override
            public void onProgress(int progress, String status) {
                if (callback != null) {
                    callback.onProgress(progress, status);
                }
            }
        });
    }

    /**
     * Uses the outer helper's context and screen list, so it does nothing useful before init.
     */
    public class Notifier {
        /**
         * One fixed id, so each new notification replaces the previous one and reset cancels it by
         * the same id; it is also the PendingIntent request code.
         */
        private static final int NOTIFY_ID = 341;
        private static final String CHANNEL_ID = "chatmessage";

        /**
         * A short vibration while one of the app's screens is in front, a notification otherwise.
         */
        public void onNewMsg(EMMessage message) {
            if (context == null) {
                return;
            }
            // Any registered screen counts as the app being in front, so no notification is posted
            // then.
            if (!activityList.isEmpty()) {
                Vibrator vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
                if (vibrator != null) {
                    // Pattern in milliseconds: wait 0, vibrate 180, pause 80, vibrate 120; -1
                    // plays it once without repeating.
                    vibrator.vibrate(new long[]{0, 180, 80, 120}, -1);
                }
                return;
            }
            NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            if (Build.VERSION.SDK_INT >= 26) {
                // Channels are required from API 26; creating a channel that already exists with
                // this id changes nothing, so this can run on every message.
                manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, "消息", NotificationManager.IMPORTANCE_DEFAULT));
            }
            NotificationCompat.Builder builder = new NotificationCompat.Builder(context, CHANNEL_ID)
                    .setSmallIcon(android.R.drawable.stat_notify_chat)
                    .setContentTitle("新消息")
                    .setContentText(message.getFrom() + "给你发来一条消息")
                    .setAutoCancel(true);
            // Tapping opens the app's launch screen; without a launch intent the notification is
            // posted with no tap action.
            Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
            if (launch != null) {
                // FLAG_UPDATE_CURRENT reuses the pending intent for this request code and replaces
                // its extras.
                builder.setContentIntent(PendingIntent.getActivity(context, NOTIFY_ID, launch,
                        PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
            }
            manager.notify(NOTIFY_ID, builder.build());
        }

        /**
         * Takes the message notification away.
         */
        public void reset() {
            // Does nothing before init.
            if (context != null) {
                ((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).cancel(NOTIFY_ID);
            }
        }
    }

    /**
     * A friend request: the sender's account is looked up and saved as a new-friends row, then the
     * contacts screens are told (pref "new" and the broadcasts they listen for). A contact added
     * (a request accepted) joins the local friend list, a contact removed leaves it.
     */
    private class InviteListener implements EMContactListener {

        @Override
        public void onContactInvited(String username, String reason) {
            // A request's reason, unless null, sends saveAccount down the invitation path.
            saveAccount(username, reason);
        }

        /**
         * Looks the account up and saves it: as an invitation (reason not null) or, once a request
         * is accepted, as a friend.
         */
        private void saveAccount(final String username, final String reason) {
            // Without a logged-in user there is no id or phone to send with the lookup, so the
            // event is dropped.
            if (BaseApplication.curUser == null) {
                return;
            }
            VolleyUtil volleyUtil = new VolleyUtil(context, new VolleyUtil.NetWorkCallback() {
                @Override
                public void onResponse(JSONObject jsonObject, boolean isSuccess, String json) {
                    // A failed lookup drops the event: nothing is stored or broadcast.
                    if (!isSuccess) {
                        return;
                    }
                    try {
                        // A missing resultObj, accountTelephone or id throws JSONException and is
                        // only logged; the opt fields fall back to empty strings.
                        JSONObject account = jsonObject.getJSONObject("resultObj");
                        DBManager dbManager = DBManager.getInstance(context);
                        // A null reason means a contact was added, so the account is stored as a
                        // friend.
                        if (reason == null) {
                            // an empty list is fetched from the server by the contacts tab on the broadcast
                            if (!dbManager.queryIMFriendList().isEmpty() && dbManager.queryIMFriendListByPhone(username).isEmpty()) {
                                IMFriendInfo friend = new IMFriendInfo();
                                friend.setPhone(account.getString("accountTelephone"));
                                friend.setId(account.getString("id"));
                                friend.setUuid(account.optString("accountAppuuid"));
                                friend.setNickName(account.optString("accountNickname"));
                                friend.setIcon("http://icons.example/" + account.optString("accountIcon"));
                                dbManager.insertIMFriend(friend);
                            }
                            // Sent even when nothing was inserted, so the contacts tab reloads
                            // either way.
                            LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent(Constant.ACTION_CONTACT_CHANAGED));
                            return;
                        }
                        // A pending invitation (isReceived 0) from the same phone already exists,
                        // so a repeated request adds no second row; handled ones don't block a new
                        // row.
                        for (InviteFriendInfo old : dbManager.queryInviteFriendListByPhone(username)) {
                            if (old.getIsReceived() == 0) {
                                return;
                            }
                        }
                        InviteFriendInfo invite = new InviteFriendInfo();
                        invite.setPhone(account.getString("accountTelephone"));
                        invite.setId(account.getString("id"));
                        invite.setUuid(account.optString("accountAppuuid"));
                        invite.setNickName(account.optString("accountNickname"));
                        invite.setIcon("http://files.storage.example/" + account.optString("accountIcon"));
                        invite.setMessage(reason);
                        // 0 marks the row pending, the value the duplicate check above looks for.
                        invite.setIsReceived(0);
                        dbManager.insertInviteFriend(invite);
                        // Flags an unseen request for the contacts screens, together with the two
                        // broadcasts that follow.
                        SharedPreferenceUtil.setSharedPreference(context, "new", "1");
                        LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent(Constant.ACTION_RECEIVE_INITED));
                        LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent(Constant.ACTION_CONTACT_CHANAGED));
                    } catch (JSONException e) {
                        Log.d(TAG, "bad account of " + username + ": " + e);
                    }
                }

                @Override
                public void onErrorResponse(VolleyError volleyError) {
                    Log.d(TAG, "account lookup failed: " + volleyError);
                }
            });
            // The contact's username is sent as the phone number to look up, along with the
            // current user's id and telephone.
            volleyUtil.getFromService("phoneNumber=" + username + "&userid=" + BaseApplication.curUser.getId()
                            + "&telephone=" + BaseApplication.curUser.getAccountTelephone(),
                    "http://app.service.example/appAccount/querySingleAccount", null, null, false, false);
        }

        @Override
        public void onContactAdded(String username) {
            // Reuses the lookup with a null reason, so the account is stored as a friend rather
            // than an invitation.
            saveAccount(username, null);
        }

        @Override
        public void onContactDeleted(String username) {
            DBManager dbManager = DBManager.getInstance(context);
            // Removes every friend and invitation row with that phone, so an old pending row
            // cannot block a later request from the same person.
            dbManager.deleteIMFriendList(dbManager.queryIMFriendListByPhone(username));
            dbManager.deleteInviteFriendList(dbManager.queryInviteFriendListByPhone(username));
            LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent(Constant.ACTION_CONTACT_CHANAGED));
        }

        /**
         * Left empty: the friend row is written from onContactAdded.
         */
        @Override
        public void onFriendRequestAccepted(String username) {
        }

        @Override
        public void onFriendRequestDeclined(String username) {
        }
    }
}
