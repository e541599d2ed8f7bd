/*
 * Wraps a public list of packed-product entries that starts null. The setter stores the caller's
 * list rather than a copy, and the field can also be replaced directly without the setter.
 */
package cn.renrevik.easyencryption.bean.qRCode;

import java.util.List;

public class QRPackingProductInfos {
    public List<QRPackingProductInfo> qrPackingProductInfoList;


    public List<QRPackingProductInfo> getQrPackingProductInfoList() {
        return qrPackingProductInfoList;
    }

    public void setQrPackingProductInfoList(List<QRPackingProductInfo> qrPackingProductInfoList) {
        this.qrPackingProductInfoList = qrPackingProductInfoList;
    }

    @Override
    public String toString() {
        return "QRPackingProductInfos{" +
                "qrPackingProductInfoList=" + qrPackingProductInfoList +
                '}';
    }
}
