/*
 * Four text fields describe one step in a scanned product's circulation history: when, where, by
 * which company and with what detail. There is no parsing or validation, so empty or null values
 * pass through unchanged.
 */
package cn.renrevik.easyencryption.bean;

/**
 * One circulation record of a scanned product.
 */
public class ProductRecordInfo {
    /**
     * Kept as a string, so ordering records by time is left to whoever builds the list.
     */
    private String time;
    private String address;
    private String company;
    private String detail;

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getCompany() {
        return company;
    }

    public void setCompany(String company) {
        this.company = company;
    }

    public String getDetail() {
        return detail;
    }

    public void setDetail(String detail) {
        this.detail = detail;
    }
}
