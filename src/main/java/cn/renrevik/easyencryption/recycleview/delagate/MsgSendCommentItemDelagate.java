package cn.renrevik.easyencryption.recycleview.delagate;

import cn.renrevik.easyencryption.R;
import cn.renrevik.easyencryption.bean.CommentInfo;
import cn.renrevik.easyencryption.recycleview.base.ItemViewDelegate;
import cn.renrevik.easyencryption.recycleview.base.ViewHolder;
import cn.renrevik.easyencryption.utils.StringUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

/**
 * Renders comments whose isComMeg() is false into the comment layout. convert masks the
 * commenter's phone, URL-decodes and trims the name, then writes the name line, comment text and
 * time into the holder.
 */
public class MsgSendCommentItemDelagate implements ItemViewDelegate<CommentInfo> {
	public MsgSendCommentItemDelagate(){
		
	}

	public int getItemViewLayoutId() {
			return R.layout.item_comment;
	}

	public boolean isForViewType(CommentInfo item, int position) {
		return !item.isComMeg();
	}

	public void convert(ViewHolder holder, CommentInfo commentInfo, int position) {
		String phone = commentInfo.getAccountTelephone();
		StringBuffer stringBuffer = new StringBuffer();
		// Masking happens only for 11-character numbers: indexes 3 to 6 become asterisks, so
		// 12345678901 turns into 123****8901. Any other length leaves the buffer empty.
		if(phone.length() == 11){
			for(int i=0; i<phone.length(); i++){
				if (i==3|| i == 4 || i == 5 || i ==6  ) {
					stringBuffer.append("*");	
				}else {
					stringBuffer.append(phone.charAt(i));		
				}
			}	
		}
		
		String name = commentInfo.getName();
		try {
			// If the charset is rejected, the exception is only printed and the raw, still-encoded
			// name is kept.
			name = URLDecoder.decode(name, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		// Names longer than 10 characters keep their first 10 plus "...", so a 14-character name
		// shows as 10 characters and the ellipsis.
		if (!StringUtils.isEmpty(name) && name.length() > 10) {
			name = name.substring(0,10) +"...";
		}
		
		// An 11-character buffer means masking ran. Otherwise the phone is shown exactly as
		// stored.
		if(stringBuffer.toString().length() == 11){
			holder.setText(R.id.name_text, name+"("+stringBuffer.toString()+")");
		}else {
			holder.setText(R.id.name_text, name+"("+phone+")");
		}
		holder.setText(R.id.comment_text, commentInfo.getCommentContent());
		holder.setText(R.id.time_text, commentInfo.getTime());
	}
}
