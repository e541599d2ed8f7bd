package cn.renrevik.easyencryption.tinker.network.listener;

/**
 * What a request reports to: the listener, with the class to parse the answer into (JSON
 * requests) or the file to save it as (downloads).
 */
public class DisposeDataHandle {
    public DisposeDataListener mListener;
    public Class<?> mClass;
    public String mSource;

    public DisposeDataHandle(DisposeDataListener listener, Class<?> clazz) {
        this.mListener = listener;
        this.mClass = clazz;
    }

    public DisposeDataHandle(DisposeDataListener listener, String source) {
        this.mListener = listener;
        this.mSource = source;
    }
}
