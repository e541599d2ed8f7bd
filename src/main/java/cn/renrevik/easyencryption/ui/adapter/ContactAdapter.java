/*
 * Shows a letter-indexed contact list in which each row's button depends on whether the contact is
 * already added, registered or unregistered. getView binds a recycled row, picks the button text
 * and style from the contact type, and shows a letter header only above the first unregistered
 * contact with a given initial. Taps are routed outward: registered contacts go to the AddUser
 * callback, unregistered ones get an SMS invitation, and added ones open SearchInfoActivity.
 * getSections builds the section labels and the two position maps that the SectionIndexer lookups
 * read, so it has to run before them.
 */
package cn.renrevik.easyencryption.ui.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.util.Log;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.SectionIndexer;
import android.widget.TextView;

import cn.renrevik.easyencryption.R;
import cn.renrevik.easyencryption.bean.ContactInfo;
import cn.renrevik.easyencryption.bean.UserInfo;
import cn.renrevik.easyencryption.ui.activity.SearchInfoActivity;
import cn.renrevik.easyencryption.ui.widgets.myview.CircleImageView;

import java.util.ArrayList;
import java.util.List;

public class ContactAdapter extends ArrayAdapter<ContactInfo> implements SectionIndexer {

    private static final String TAG = "ContactAdapter";
    /**
     * Section labels built by getSections; entry 0 is the search header and each later entry is a
     * first letter.
     */
    List<String> list;
    private Context context;
    /**
     * The constructor replaces this empty list with the caller's own list, so getCount and getItem
     * read whatever the caller later changes there.
     */
    private List<ContactInfo> contacts = new ArrayList<>();

    /**
     * Receives contacts whose button is tapped while they are registered but not yet added.
     */
    private AddUser addUser;
    public List<ContactInfo> getContacts() {
        return contacts;
    }

    public interface AddUser {
        public void addUser(ContactInfo contactInfo);
    }

    public ContactAdapter(@NonNull Context context, int resource, List<ContactInfo> objects, AddUser addUser) {
        // The base ArrayAdapter gets no items; counting and item lookup are overridden to read
        // contacts instead.
        super(context, resource);
        this.context = context;
        this.contacts = objects;
        this.addUser = addUser;
    }

    @Override
    public int getCount() {
        return contacts.size();
    }

    @Override
    public long getItemId(int i) {
        // Ids are just row positions, so they change whenever rows are inserted or removed.
        return i;
    }

    @Override
    public ContactInfo getItem(int position) {
        return contacts.get(position);
    }

    @Override
    public View getView(final int i, View view, ViewGroup parent) {

        ViewHolder viewHolder = null;
        // A new row is inflated and its views cached in the tag once; a recycled row reuses the
        // cached views instead of searching again.
        if (view == null) {
            viewHolder = new ViewHolder();
            view = LayoutInflater.from(context).inflate(R.layout.layout_contact_listitem, null);
            viewHolder.indexLetter = (TextView) view.findViewById(R.id.index_letter);
            viewHolder.headImg = (CircleImageView) view.findViewById(R.id.head_img);
            viewHolder.name = (TextView) view.findViewById(R.id.contact_name);
            viewHolder.phone = (TextView) view.findViewById(R.id.contact_phone);
            viewHolder.addBtn = (Button) view.findViewById(R.id.add_btn);
            viewHolder.click_liner = (LinearLayout) view.findViewById(R.id.click_liner);

            view.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) view.getTag();
        }


        final ContactInfo contact = contacts.get(i);
        // Each branch resets text, enabled state and background, because a recycled row still
        // carries whatever the previous contact set.
        if (contact.getContacttype() == ContactInfo.CONTACTTYPE.ISADDUSER) {
            viewHolder.addBtn.setText("已添加");
            viewHolder.addBtn.setTextColor(Color.parseColor("#ffffff"));
            viewHolder.addBtn.setEnabled(false);
            viewHolder.addBtn.setBackgroundResource(0);
        } else if (contact.getContacttype() == ContactInfo.CONTACTTYPE.ISUSER) {
            viewHolder.addBtn.setText("添加");
            viewHolder.addBtn.setEnabled(true);
            viewHolder.addBtn.setTextColor(Color.parseColor("#ffffff"));
            viewHolder.addBtn.setBackgroundResource(R.drawable.button_style_selector);
        } else if (contact.getContacttype() == ContactInfo.CONTACTTYPE.ISNOUSER) {
            viewHolder.addBtn.setText("邀请注册");
            viewHolder.addBtn.setEnabled(true);
            viewHolder.addBtn.setTextColor(Color.parseColor("#ffffff"));
            viewHolder.addBtn.setBackgroundResource(R.drawable.button_style_gray_selector);
        }


        // The header appears only on the first unregistered contact with that letter; for example
        // with unregistered Bob at 3 and Ben at 4, the lookup for "B" returns 3, so row 3 shows
        // "B" and row 4 hides it. Each call scans the list from the start.
        if (i == getPositionForSection(contact.getNameFirstLetter()) && contact.getContacttype() == ContactInfo.CONTACTTYPE.ISNOUSER) {
            viewHolder.indexLetter.setVisibility(View.VISIBLE);
            viewHolder.indexLetter.setText(contact.getNameFirstLetter());
        } else {
            viewHolder.indexLetter.setVisibility(View.GONE);
        }

        contact.getBitmap();
        viewHolder.headImg.setImageBitmap(contact.getBitmap());
        viewHolder.name.setText(contact.getName());
        viewHolder.phone.setText(contact.getPhone());

        // Listeners are reassigned on every bind so the captured contact and position match the
        // row's current data.
        viewHolder.addBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.d(TAG, "onClick  contact =" + contact + "i =" + i);
                if (contact.getContacttype() == ContactInfo.CONTACTTYPE.ISUSER) {
                    addUser.addUser(contact);
                } else if (contact.getContacttype() == ContactInfo.CONTACTTYPE.ISNOUSER) {
                    // Opens the SMS composer addressed to the contact's number with the invitation
                    // text prefilled.
                    Intent it = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:" + contact.getPhone()));
                    it.putExtra("sms_body", context.getString(R.string.invite_to_use_mimimimi));
                    context.startActivity(it);
                }
            }
        });

        viewHolder.click_liner.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only already-added contacts open the details screen; the UserInfo is built from
                // the row's name and phone and passed serialized under the key "info".
                if (contact.getContacttype() == ContactInfo.CONTACTTYPE.ISADDUSER) {
                    UserInfo userInfo = new UserInfo();
                    userInfo.setAccountNickname(contact.getName());
                    userInfo.setAccountTelephone(contact.getPhone());
                    userInfo.setAccountIcon(contact.getPhone());
                    Intent intent = new Intent(context, SearchInfoActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("info", userInfo);
                    intent.putExtras(bundle);
                    context.startActivity(intent);
                }
            }
        });
        return view;
    }

    class ViewHolder {
        private TextView indexLetter;
        private CircleImageView headImg;
        private TextView name;
        private TextView phone;
        private Button addBtn;

        private LinearLayout click_liner;
    }

    /**
     * 根据分类的首字母获取非注册用户中第一次出现该首字母的位置
     */
    public int getPositionForSection(String name) {
        // Matching ignores case and skips registered contacts; -1 means no unregistered contact
        // starts with that letter.
        String sortStr = "";
        for (int i = 0, len = contacts.size(); i < len; i++) {
            sortStr = contacts.get(i).getNameFirstLetter();
            //注意字母到名字的对应关系，防止应为名字不同而多加字母
            if (name.equalsIgnoreCase(sortStr) && contacts.get(i).getContacttype() == ContactInfo.CONTACTTYPE.ISNOUSER) {
                return i;
            }
        }

        return -1;
    }

    private SparseIntArray positionOfSection;// 用来存放每个分类第一次出现的位置 position
    private SparseIntArray sectionOfPosition;//用来存放每个位置所属的分类
    /**
     * Both lookups read maps that getSections creates, so getSections must have run first.
     */
    @Override
    public int getPositionForSection(int sectionIndex) {
        return positionOfSection.get(sectionIndex);
    }

    @Override
    public int getSectionForPosition(int position) {
        return sectionOfPosition.get(position);
    }

    @Override
    public Object[] getSections() {

        // The maps and labels are rebuilt on every call, so they follow the current contacts.
        positionOfSection = new SparseIntArray();
        sectionOfPosition = new SparseIntArray();
        int count = getCount();


        list = new ArrayList<String>();
        list.add(getContext().getString(R.string.search_header));
        // Position 0 is always section 0, the search header, whatever its contact's letter; the
        // loop therefore starts at 1.
        positionOfSection.put(0, 0);
        sectionOfPosition.put(0, 0);

        for (int i = 1; i < count; i++) {
            String letter = getItem(i).getNameFirstLetter();
            // A new section starts whenever the letter differs from the last label; for letters A,
            // A, B at positions 1 to 3, sections are 1, 1, 2 and positionOfSection maps 1 to 1 and
            // 2 to 3. A letter that returns after a different one gets a second section.
            int section = list.size() - 1;
            if (list.get(section) != null && !list.get(section).equals(letter)) {
                list.add(letter);
                section++;
                positionOfSection.put(section, i);
            }
            sectionOfPosition.put(i, section);
        }

        return list.toArray(new String[list.size()]);
    }
}
