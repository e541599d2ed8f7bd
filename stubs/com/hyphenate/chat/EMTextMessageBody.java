/* Stand-in for the Hyphenate chat SDK's text message body. */
package com.hyphenate.chat;

import org.json.JSONException;
import org.json.JSONObject;

public class EMTextMessageBody extends EMMessageBody {
    private final String message;

    /**
     * Package-private here; the SDK's constructor is public.
     */
    EMTextMessageBody(String message) {
        this.message = message;
    }

    public String getMessage() {
        return message;
    }

    @Override
    void write(JSONObject json, boolean local) throws JSONException {
        json.put("text", message);
    }
}
