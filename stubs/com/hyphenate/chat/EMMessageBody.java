/*
 * Stand-in for the Hyphenate chat SDK's message body: the content of one message, which travels as JSON
 * (the relay and Parcel forms of EMMessage).
 */
package com.hyphenate.chat;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class EMMessageBody {

    /** Writes the body; local adds what only this device knows (its file paths). */
    abstract void write(JSONObject json, boolean local) throws JSONException;

    static EMMessageBody read(EMMessage.Type type, JSONObject json, boolean local) {
        EMMessageBody body;
        switch (type) {
            case TXT:
                return new EMTextMessageBody(json.optString("text"));
            case IMAGE:
                body = new EMImageMessageBody();
                break;
            case VOICE:
                body = new EMVoiceMessageBody();
                break;
            case VIDEO:
                body = new EMVideoMessageBody();
                break;
            default:
                body = new EMNormalFileMessageBody();
                break;
        }
        EMFileMessageBody file = (EMFileMessageBody) body;
        file.fileName = json.optString("fileName");
        file.fileSize = json.optLong("fileSize");
        file.remoteUrl = json.optString("remoteUrl");
        file.localUrl = local ? json.optString("localUrl") : "";
        return body;
    }
}
