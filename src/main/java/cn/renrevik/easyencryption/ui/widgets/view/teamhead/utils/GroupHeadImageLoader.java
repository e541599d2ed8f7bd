package cn.renrevik.easyencryption.ui.widgets.view.teamhead.utils;

import android.content.Context;

import cn.renrevik.easyencryption.R;
import cn.renrevik.easyencryption.ui.widgets.view.teamhead.view.SynthesizedImageView;

import com.hyphenate.chat.EMGroup;

/**
 * Puts a group's head on a SynthesizedImageView. The chat service tells nothing of a group's
 * members, so there are no member avatars to combine: every group shows the group icon.
 */
public class GroupHeadImageLoader {
    private static GroupHeadImageLoader instance;

    private GroupHeadImageLoader() {
    }

    /**
     * threadCount and context are for loading member avatars, which there are none of.
     */
    public static synchronized GroupHeadImageLoader getInstance(int threadCount, Context context) {
        if (instance == null) {
            instance = new GroupHeadImageLoader();
        }
        return instance;
    }

    public void loadImage(String key, SynthesizedImageView imageView, int type, EMGroup group) {
        imageView.setImageResource(R.mipmap.ease_group_icon);
    }
}
