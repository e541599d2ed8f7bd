/*
 * Wraps a list of QRCodingProductInfo objects in a single object; the field is public and null
 * until set, and the setter stores the given list without copying it.
 */
package cn.renrevik.easyencryption.bean.qRCode;

import java.util.List;

public class QRCodingProductInfos {
    public List<QRCodingProductInfo> qRCodingProductInfosTemp;

    public List<QRCodingProductInfo> getqRCodingProductInfosTemp() {
        return qRCodingProductInfosTemp;
    }

    public void setqRCodingProductInfosTemp(List<QRCodingProductInfo> qRCodingProductInfosTemp) {
        this.qRCodingProductInfosTemp = qRCodingProductInfosTemp;
    }

    @Override
    public String toString() {
        return "QRCodingProductInfos{" +
                "qRCodingProductInfosTemp=" + qRCodingProductInfosTemp +
                '}';
    }
}
