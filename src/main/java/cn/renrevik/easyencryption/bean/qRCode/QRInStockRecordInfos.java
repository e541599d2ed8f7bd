/*
 * Wraps a list of QRInStockRecordInfo entries; the private list is null until set, and the getter
 * returns the exact reference the setter received, so both sides share one list.
 */
package cn.renrevik.easyencryption.bean.qRCode;

import java.util.List;

public class QRInStockRecordInfos {
    private List<QRInStockRecordInfo> qrInStockRecordInfos;

    public List<QRInStockRecordInfo> getQrInStockRecordInfos() {
        return qrInStockRecordInfos;
    }

    public void setQrInStockRecordInfos(List<QRInStockRecordInfo> qrInStockRecordInfos) {
        this.qrInStockRecordInfos = qrInStockRecordInfos;
    }

    @Override
    public String toString() {
        return "QRInStockRecordInfos{" +
                "qrInStockRecordInfos=" + qrInStockRecordInfos +
                '}';
    }
}
