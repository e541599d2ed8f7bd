/*
 * Static entry points for stored encode/decode file records; each method passes its argument
 * unchanged to the DemoDBManager singleton and does no work itself.
 */
package com.hyphenate.chatuidemo.db;

import cn.renrevik.easyencryption.bean.EncodeFileInfo;

public class EncodeFileDao {
	public static final String TABLE_NAME = "encodfile";
	public static final String COLUMN_NAME_ENCODE = "encode";
	public static final String COLUMN_NAME_DECODE = "decode";
	public static final String COLUMN_NAME_ISLOCK= "isLock";

	/**
	 * Despite the name, returns an EncodeFileInfo record, not a boolean, looked up by the encode
	 * value.
	 */
	public static EncodeFileInfo isDecoded(String encode){
		return DemoDBManager.getInstance().isDecoded(encode);
	}

	public static void deleteFile(String encode){
		DemoDBManager.getInstance().deleteFile(encode);
	}

	public static void saveFile(EncodeFileInfo info){
		DemoDBManager.getInstance().saveFile(info);
	}

}
