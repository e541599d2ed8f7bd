/*
 * One class serves both the scanned label's JSON and the product rows of the server lookup. For
 * either source only part of the fields are filled, and the rest stay null. All values, counts and
 * times included, are stored as strings. Only productname has a setter, so the other fields can't
 * be changed in code after parsing.
 */
package cn.renrevik.easyencryption.bean;

/**
 * Product data of a QR label: the label's own JSON (productid, code_type) and the rows of
 * Product/GetQRCodeInfo. JSON keys = field names.
 */
public class QRcodeDataInfo {
    private String productid;//签名串
    private String code_type;
    private String productname;
    private String specs;
    private String orgname;
    /**
     * verifycount is text, so convert it before any comparison. As strings, "10" sorts before "9".
     */
    private String verifycount;
    private String firstverifytime;
    /**
     * The last verify time is a string like the first one; working out a gap between the two means
     * parsing both.
     */
    private String lastverifytime;
    private String soldtime;
    private String description;
    /**
     * The image link and its description are separate fields, so showing a caption with the image
     * relies on both being present.
     */
    private String imglink;
    private String imgdescription;

    public String getProductid() {
        return productid;
    }

    public String getCode_type() {
        return code_type;
    }

    public String getProductname() {
        return productname;
    }

    public void setProductname(String productname) {
        this.productname = productname;
    }

    public String getSpecs() {
        return specs;
    }

    public String getOrgname() {
        return orgname;
    }

    public String getVerifycount() {
        return verifycount;
    }

    public String getFirstverifytime() {
        return firstverifytime;
    }

    public String getLastverifytime() {
        return lastverifytime;
    }

    public String getSoldtime() {
        return soldtime;
    }

    public String getDescription() {
        return description;
    }

    public String getImglink() {
        return imglink;
    }

    public String getImgdescription() {
        return imgdescription;
    }
}
