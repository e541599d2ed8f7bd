/*
 * Holds one packing record as plain text: an id, packing number, packing-code time, references to
 * package and label pictures, wrapper tags, an app key and a quantity. Every field starts as ""
 * and is package-private. Each accessor stores or returns its value unchanged, with no parsing or
 * checks.
 */
package cn.renrevik.easyencryption.bean.qRCode;

/*
* 产品包装二维码信息类
* */
public class QRPackingRecordInfo {

    String id = "";
    String PackingNumber="";
    String PackagingcodeTime="";
    String PackagePicture="";
    String PackageLabelPicture="";
    /**
     * Here WrapperTagarray is a single String, while QRPackingProductInfo holds a list of integer
     * lists under the same name. Nothing in this class converts between the two forms.
     */
    String WrapperTagarray="";

    /*
    * 客户端->名称软件->软件服务
    * */
    String AppKey="";

    /**
     * 数量
     */
    String number="";

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getPackingNumber() {
        return PackingNumber;
    }

    public void setPackingNumber(String packingNumber) {
        PackingNumber = packingNumber;
    }

    public String getPackagingcodeTime() {
        return PackagingcodeTime;
    }

    public void setPackagingcodeTime(String packagingcodeTime) {
        PackagingcodeTime = packagingcodeTime;
    }

    public String getPackagePicture() {
        return PackagePicture;
    }

    public void setPackagePicture(String packagePicture) {
        PackagePicture = packagePicture;
    }

    public String getPackageLabelPicture() {
        return PackageLabelPicture;
    }

    public void setPackageLabelPicture(String packageLabelPicture) {
        PackageLabelPicture = packageLabelPicture;
    }

    public String getWrapperTagarray() {
        return WrapperTagarray;
    }

    public void setWrapperTagarray(String wrapperTagarray) {
        WrapperTagarray = wrapperTagarray;
    }

    public String getAppKey() {
        return AppKey;
    }

    public void setAppKey(String appKey) {
        AppKey = appKey;
    }

    /**
     * number is text, so an empty or non-numeric value is stored and returned as is.
     */
    public String getNumber() {
        return number;
    }

    public void setNumber(String number) {
        this.number = number;
    }

    @Override
    public String toString() {
        // Prints all eight fields in declaration order, each in single quotes.
        return "QRPackingRecordInfo{" +
                "id='" + id + '\'' +
                ", PackingNumber='" + PackingNumber + '\'' +
                ", PackagingcodeTime='" + PackagingcodeTime + '\'' +
                ", PackagePicture='" + PackagePicture + '\'' +
                ", PackageLabelPicture='" + PackageLabelPicture + '\'' +
                ", WrapperTagarray='" + WrapperTagarray + '\'' +
                ", AppKey='" + AppKey + '\'' +
                ", number='" + number + '\'' +
                '}';
    }
}
