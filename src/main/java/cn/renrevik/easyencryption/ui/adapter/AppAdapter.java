/*
 * Shows a swipeable contact list, one row per FriendInfo, with name, phone number and a network
 * avatar. getView puts a letter header above a row only when that row is the first in the list
 * whose name-initial matches its own; getPositionForSection finds that first row.
 */
package cn.renrevik.easyencryption.ui.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.renrevik.easyencryption.R;
import cn.renrevik.easyencryption.application.BaseApplication;
import cn.renrevik.easyencryption.bean.FriendInfo;
import cn.renrevik.easyencryption.ui.widgets.myview.CircleNetworkImage;

import com.baoyz.swipemenulistview.BaseSwipListAdapter;

import java.util.List;

public class AppAdapter extends BaseSwipListAdapter {

	private Context context;
	/**
	 * The caller's list itself is held, not a copy, so later changes to it appear after the
	 * adapter is notified.
	 */
	private List<FriendInfo> mDatas;

	public AppAdapter(Context context, List<FriendInfo> mDatas) {
		this.mDatas = mDatas;
		this.context = context;
	}

	public int getCount() {
		return mDatas.size();
	}

	public FriendInfo getItem(int position) {
		return mDatas.get(position);
	}

	public long getItemId(int position) {
		// The position doubles as the id, so ids are not stable when the list changes.
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = View.inflate(context, R.layout.item_user, null);
			// The holder is not kept here because its constructor attaches itself to the view as
			// the tag, which getTag reads back below.
			new ViewHolder(convertView);
		}
		ViewHolder holder = (ViewHolder) convertView.getTag();
		FriendInfo item = getItem(position);
		holder.tv_name.setText(item.getAdbookUsername());
		holder.tv_num.setText(item.getAdbookTelephone());
		BaseApplication.app.loadNetImage(context,holder.iv_icon,item.getAdbookIcon());
		FriendInfo contact = mDatas.get(position);
		// The header shows only on the first row of its letter. For initials A, A, B, rows 0 and 2
		// show headers and row 1 hides it. This gives one header per group only if the list is
		// grouped by letter.
		if (position == getPositionForSection(contact.getNameFirstLetter())) {
			holder.indexLetter.setVisibility(View.VISIBLE);
			holder.indexLetter.setText(contact.getNameFirstLetter());
		} else {
			holder.indexLetter.setVisibility(View.GONE);
		}
		return convertView;
	}


	public int getPositionForSection(String letter) {
		int len = mDatas.size();
		for (int i = 0; i < len; i++) {
			String sortStr = mDatas.get(i).getNameFirstLetter();
			// The match ignores case, and -1 comes back when no row matches.
			if (letter.equalsIgnoreCase(sortStr)) {
				return i;
			}
		}
		return -1;
	}

	@Override
	public boolean getSwipEnableByPosition(int position) {
		// Every row can be swiped.
		return true;
	}

	class ViewHolder {
		TextView indexLetter;
		CircleNetworkImage iv_icon;
		TextView tv_name;
		TextView tv_num;

		public ViewHolder(View view) {
			indexLetter = (TextView) view.findViewById(R.id.index_letter);
			iv_icon = (CircleNetworkImage) view.findViewById(R.id.user_headimg);

			tv_name = (TextView) view.findViewById(R.id.name_text);
			tv_num = (TextView) view.findViewById(R.id.number_text);
			view.setTag(this);
		}
	}
}
