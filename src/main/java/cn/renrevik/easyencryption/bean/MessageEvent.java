package cn.renrevik.easyencryption.bean;

import java.util.Map;

/**
 * EventBus event: an action name with its parameters, e.g. "comment" with the typed comment.
 */
public class MessageEvent {
    private String action;
    private Map<String, Object> pras;

    public MessageEvent(String action, Map<String, Object> pras) {
        this.action = action;
        this.pras = pras;
    }

    public String getAction() {
        return action;
    }

    public Map<String, Object> getPras() {
        return pras;
    }
}
