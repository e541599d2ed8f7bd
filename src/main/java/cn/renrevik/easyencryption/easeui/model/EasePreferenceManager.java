package cn.renrevik.easyencryption.easeui.model;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.HashSet;
import java.util.Set;

/**
 * Preferences of the chat UI: the ids of the groups that hold a message mentioning the user.
 */
public class EasePreferenceManager {
    private static final String PREFERENCE_NAME = "EM_SP_AT_MESSAGE";
    private static final String KEY_AT_GROUPS = "AT_GROUPS";
    private static EasePreferenceManager instance;
    private final SharedPreferences mSharedPreferences;

    private EasePreferenceManager(Context context) {
        mSharedPreferences = context.getApplicationContext().getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE);
    }

    public static synchronized EasePreferenceManager getInstance(Context context) {
        if (instance == null) {
            instance = new EasePreferenceManager(context);
        }
        return instance;
    }

    public void setAtMeGroups(Set<String> groups) {
        // a copy: the stored set must not be the caller's live set
        mSharedPreferences.edit().remove(KEY_AT_GROUPS).putStringSet(KEY_AT_GROUPS, new HashSet<>(groups)).apply();
    }

    /**
     * null when nothing was stored.
     */
    public Set<String> getAtMeGroups() {
        Set<String> groups = mSharedPreferences.getStringSet(KEY_AT_GROUPS, null);
        return groups == null ? null : new HashSet<>(groups);
    }
}
