/*
 * Stand-in for the Hyphenate chat SDK's file-like message body: the original file name, the local copy and,
 * once sent through the relay, the URL of the uploaded copy on the local server.
 */
package com.hyphenate.chat;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;

public abstract class EMFileMessageBody extends EMMessageBody {
    String fileName = "";
    String localUrl = "";
    String remoteUrl = "";
    long fileSize;

    void setFile(String path) {
        File file = new File(path);
        fileName = file.getName();
        localUrl = path;
        fileSize = file.length();
    }

    public String getFileName() {
        return fileName;
    }

    public String getLocalUrl() {
        return localUrl;
    }

    public String getRemoteUrl() {
        return remoteUrl;
    }

    @Override
    void write(JSONObject json, boolean local) throws JSONException {
        json.put("fileName", fileName).put("fileSize", fileSize).put("remoteUrl", remoteUrl);
        if (local) {
            json.put("localUrl", localUrl);
        }
    }
}
