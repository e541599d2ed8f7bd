package cn.renrevik.easyencryption.bean.qRCode;

/**
 * One row of Warehouse/GetStorageOutParameters; JSON keys = field names.
 */
public class QRStockParamters {
    private String ParameterName;
    private String ParameterValue;

    public String getParameterName() {
        return ParameterName;
    }

    public String getParameterValue() {
        return ParameterValue;
    }
}
