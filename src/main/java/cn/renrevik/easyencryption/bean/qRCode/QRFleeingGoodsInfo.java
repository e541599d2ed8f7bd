/*
 * Plain record of eight text values keyed by product and packing identifiers, each with a getter
 * and setter that only read or assign the field, with nothing computed from them.
 */
package cn.renrevik.easyencryption.bean.qRCode;

public class QRFleeingGoodsInfo {
    /**
     * No field has an initializer and no constructor sets them, so every value is null on a new
     * object, unlike the "" defaults in the other product records; null checks belong in callers.
     */
    String TransregionalCoding;
    String DeliveryArea;
    String NowIn;
    String productid;
    String PackingNumber;
    /**
     * Date and time are two separate strings that are never combined or parsed here, so keeping
     * them consistent is up to whoever sets them.
     */
    String TransregionalDate;
    String TransregionalTime;
    String AddlTime;

    public String getTransregionalCoding() {
        return TransregionalCoding;
    }

    public void setTransregionalCoding(String transregionalCoding) {
        TransregionalCoding = transregionalCoding;
    }

    public String getDeliveryArea() {
        return DeliveryArea;
    }

    public void setDeliveryArea(String deliveryArea) {
        DeliveryArea = deliveryArea;
    }

    public String getNowIn() {
        return NowIn;
    }

    public void setNowIn(String nowIn) {
        NowIn = nowIn;
    }

    public String getProductid() {
        return productid;
    }

    public void setProductid(String productid) {
        this.productid = productid;
    }

    public String getPackingNumber() {
        return PackingNumber;
    }

    public void setPackingNumber(String packingNumber) {
        PackingNumber = packingNumber;
    }

    public String getTransregionalDate() {
        return TransregionalDate;
    }

    public void setTransregionalDate(String transregionalDate) {
        TransregionalDate = transregionalDate;
    }

    public String getTransregionalTime() {
        return TransregionalTime;
    }

    public void setTransregionalTime(String transregionalTime) {
        TransregionalTime = transregionalTime;
    }

    public String getAddlTime() {
        return AddlTime;
    }

    public void setAddlTime(String addlTime) {
        AddlTime = addlTime;
    }

    /**
     * Concatenates all eight fields, so an unset field appears as the text null, e.g.
     * NowIn='null'.
     */
    @Override
    public String toString() {
        return "QRFleeingGoodsInfo{" +
                "TransregionalCoding='" + TransregionalCoding + '\'' +
                ", DeliveryArea='" + DeliveryArea + '\'' +
                ", NowIn='" + NowIn + '\'' +
                ", productid='" + productid + '\'' +
                ", PackingNumber='" + PackingNumber + '\'' +
                ", TransregionalDate='" + TransregionalDate + '\'' +
                ", TransregionalTime='" + TransregionalTime + '\'' +
                ", AddlTime='" + AddlTime + '\'' +
                '}';
    }
}
