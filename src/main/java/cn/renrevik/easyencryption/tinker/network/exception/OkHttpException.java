package cn.renrevik.easyencryption.tinker.network.exception;

/**
 * A failed request: the error code (network, JSON or other) and what went wrong.
 */
public class OkHttpException extends Exception {

    public OkHttpException(int ecode, Object emsg) {
        super(ecode + ": " + emsg);
    }
}
