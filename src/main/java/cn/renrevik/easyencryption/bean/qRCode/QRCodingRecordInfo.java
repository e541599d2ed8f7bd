/*
 * Holds a compact row of coding details, five text values plus a check flag, all package-private
 * and exposed through plain accessors.
 */
package cn.renrevik.easyencryption.bean.qRCode;

public class QRCodingRecordInfo {
    /**
     * The five strings start as "" and the flag as false, so a new object reads as empty and
     * unchecked until its setters run.
     */
    String EncodingTime = "";//		编码时间
    String ProductModel = "";//      产品型号
    String productid = "";//    产品编码
    String PackingNumber = "";//  包装编码
    String BatchNumber = "";//			生产批号
    boolean isCheck;

    public String getBatchNumber() {
        return BatchNumber;
    }

    public void setBatchNumber(String batchNumber) {
        BatchNumber = batchNumber;
    }

    /**
     * The flag uses the isX/setX accessor pattern, so it is read with isCheck and written with
     * setCheck, both acting on the isCheck field.
     */
    public boolean isCheck() {
        return isCheck;
    }

    public void setCheck(boolean check) {
        isCheck = check;
    }

    public String getEncodingTime() {
        return EncodingTime;
    }

    public void setEncodingTime(String encodingTime) {
        EncodingTime = encodingTime;
    }

    public String getProductModel() {
        return ProductModel;
    }

    public void setProductModel(String productModel) {
        ProductModel = productModel;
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

    /**
     * Prints all six fields, with the flag shown as true or false.
     */
    @Override
    public String toString() {
        return "QRCodingRecordInfo{" +
                "EncodingTime='" + EncodingTime + '\'' +
                ", ProductModel='" + ProductModel + '\'' +
                ", productid='" + productid + '\'' +
                ", PackingNumber='" + PackingNumber + '\'' +
                ", BatchNumber='" + BatchNumber + '\'' +
                ", isCheck=" + isCheck +
                '}';
    }
}
