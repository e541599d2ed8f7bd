/* Stand-in for the Hyphenate chat SDK's file message body (the image, voice and video bodies extend it). */
package com.hyphenate.chat;

public class EMNormalFileMessageBody extends EMFileMessageBody {

    public long getFileSize() {
        return fileSize;
    }

    public String displayName() {
        return fileName;
    }
}
