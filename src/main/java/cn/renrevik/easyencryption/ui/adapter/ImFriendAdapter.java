/*
 * Shows the friend rows and lets the EaseSidebar jump by first letter. getView binds the name, the
 * phone number and a Glide-loaded avatar for each row. getSections rebuilds the list of distinct
 * first letters from the current items, and the other two SectionIndexer methods map between that
 * list and positions. Because of this, getSectionForPosition depends on getSections having run on
 * the current items.
 */
package cn.renrevik.easyencryption.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.SectionIndexer;
import android.widget.TextView;

import cn.renrevik.easyencryption.R;
import cn.renrevik.easyencryption.bean.FriendInfo;

import com.bumptech.glide.Glide;
import com.bumptech.glide.signature.StringSignature;

import java.util.ArrayList;
import java.util.List;

/**
 * The friend list rows (name, phone, avatar). The sections are the first letters of the names,
 * in list order (the callers sort the list), for the EaseSidebar.
 */
public class ImFriendAdapter extends ArrayAdapter<FriendInfo> implements SectionIndexer {
    /**
     * Base address; the friend's phone number is appended to it to form the avatar address.
     */
    private static final String AVATAR_HOST = "http://avatars.example/";
    private final int resource;
    /**
     * Distinct first letters in list order, refilled on each getSections call.
     */
    private final List<String> sections = new ArrayList<>();

    public ImFriendAdapter(Context context, int resource, List<FriendInfo> objects) {
        super(context, resource, objects);
        this.resource = resource;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Reuses a recycled row when the list offers one and inflates a new one only when none is
        // given.
        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(resource, parent, false);
        }
        FriendInfo friendInfo = getItem(position);
        ((TextView) convertView.findViewById(R.id.name_text)).setText(friendInfo.getAdbookUsername());
        ((TextView) convertView.findViewById(R.id.number_text)).setText(friendInfo.getAdbookTelephone());
        String icon = friendInfo.getAdbookIcon();
        // The icon value is used as the Glide signature, so a changed icon value loads a fresh
        // image for the same address instead of the cached one; a null icon becomes the empty
        // signature.
        Glide.with(getContext()).load(AVATAR_HOST + friendInfo.getAdbookTelephone())
                .signature(new StringSignature(icon == null ? "" : icon))
                .placeholder(R.mipmap.ease_default_avatar)
                .into((ImageView) convertView.findViewById(R.id.user_headimg));
        return convertView;
    }

    @Override
    public Object[] getSections() {
        // Rebuilt from the current items; for example, first letters A, A, B, D give sections [A,
        // B, D].
        sections.clear();
        for (int i = 0; i < getCount(); i++) {
            String letter = getItem(i).getNameFirstLetter();
            if (!sections.contains(letter)) {
                sections.add(letter);
            }
        }
        return sections.toArray();
    }

    @Override
    public int getPositionForSection(int sectionIndex) {
        // An index outside the current sections gives -1.
        if (sectionIndex < 0 || sectionIndex >= sections.size()) {
            return -1;
        }
        String letter = sections.get(sectionIndex);
        // Returns the first item with that letter; with the example above, section 2 (D) gives
        // position 3.
        for (int i = 0; i < getCount(); i++) {
            if (letter.equals(getItem(i).getNameFirstLetter())) {
                return i;
            }
        }
        return -1;
    }

    @Override
    public int getSectionForPosition(int position) {
        // Looks up the sections from the last getSections call and returns -1 when the letter is
        // not among them, as before getSections has ever run.
        return sections.indexOf(getItem(position).getNameFirstLetter());
    }
}
