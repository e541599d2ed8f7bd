/* Stand-in for the Hyphenate chat SDK's multi-device listener (one device per account here: never called). */
package com.hyphenate;

import java.util.List;

public interface EMMultiDeviceListener {
    void onContactEvent(int event, String target, String ext);

    void onGroupEvent(int event, String target, List<String> usernames);
}
