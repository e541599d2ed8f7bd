/*
 * Wraps a list of outbound-stock records in one object. The list starts null, and the setter keeps
 * the caller's list itself rather than a copy, so later changes to that list show through the
 * getter.
 */
package cn.renrevik.easyencryption.bean.qRCode;

import java.util.List;

/*
* 出货库二维码信息集合
* */
public class QROutStockRecordInfos {
    private List<QROutStockRecordInfo> qrOutStockRecordInfoList;


    public List<QROutStockRecordInfo> getQrOutStockRecordInfoList() {
        return qrOutStockRecordInfoList;
    }

    public void setQrOutStockRecordInfoList(List<QROutStockRecordInfo> qrOutStockRecordInfoList) {
        this.qrOutStockRecordInfoList = qrOutStockRecordInfoList;
    }

    @Override
    public String toString() {
        return "QROutStockRecordInfos{" +
                "qrOutStockRecordInfoList=" + qrOutStockRecordInfoList +
                '}';
    }
}
