package cn.renrevik.easyencryption.bean.qRCode;

/**
 * The JSON after the last "=" of a scanned product or package label, e.g. {"id":"CODE1"}.
 */
public class QRCodeScannerInfo {
    private String id;//标签编码

    public String getId() {
        return id;
    }
}
