/*
 * Holds five string values read together as one record, exposed through plain getters and setters
 * with no checks or conversions, and rendered as a single line by toString; every field starts as
 * null until its setter is called.
 */
package cn.renrevik.easyencryption.bean.qRCode;

public class QRScannerInfo {

    /**
     * 防伪时间	CounterfeitDetectionTime
     */
    String PseudoDate;
    String CounterfeitSite;
    String productid;
    String AddTime;
    /**
     * Kept apart from PseudoDate: each has its own setter, so setting one leaves the other
     * unchanged.
     */
    String CounterfeitDetectionTime;

    public String getPseudoDate() {
        return PseudoDate;
    }

    public void setPseudoDate(String pseudoDate) {
        PseudoDate = pseudoDate;
    }

    public String getCounterfeitSite() {
        return CounterfeitSite;
    }

    public void setCounterfeitSite(String counterfeitSite) {
        CounterfeitSite = counterfeitSite;
    }

    public String getProductid() {
        return productid;
    }

    public void setProductid(String productid) {
        this.productid = productid;
    }

    public String getAddTime() {
        return AddTime;
    }

    public void setAddTime(String addTime) {
        AddTime = addTime;
    }

    public String getCounterfeitDetectionTime() {
        return CounterfeitDetectionTime;
    }

    public void setCounterfeitDetectionTime(String counterfeitDetectionTime) {
        CounterfeitDetectionTime = counterfeitDetectionTime;
    }

    @Override
    public String toString() {
        // Fields never set print as 'null' inside the quotes.
        return "QRScannerInfo{" +
                "PseudoDate='" + PseudoDate + '\'' +
                ", CounterfeitSite='" + CounterfeitSite + '\'' +
                ", productid='" + productid + '\'' +
                ", AddTime='" + AddTime + '\'' +
                ", CounterfeitDetectionTime='" + CounterfeitDetectionTime + '\'' +
                '}';
    }
}
