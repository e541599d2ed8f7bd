/*
 * Describes one packed product: a batch number, remote and local references to the package and
 * label pictures, a packing code, and a nested list of integers in WrapperTagarray. Each field is
 * public and also has accessors, so code can change it either way. Text fields start as "" and
 * WrapperTagarray starts null. QRPackingProductInfos groups these entries into a list.
 */
package cn.renrevik.easyencryption.bean.qRCode;

import java.util.List;

public class QRPackingProductInfo {

    public String BatchNumber = "";
    public String PackagePicture = "";
    public String LocalPackagePicture = "";
    public String PackageLabelPicture = "";
    public String locaclPackageLabelPicture = "";
    /**
     * Has no initializer, so it is null until set. The getter returns and the setter stores the
     * caller's outer list without copying, so edits made to it through either side change this
     * object.
     */
    public List<List<Integer>> WrapperTagarray;

    /**
     * 包装码
     */
    public String Packing_codeid = "";


    public List<List<Integer>> getWrapperTagarray() {
        return WrapperTagarray;
    }

    public void setWrapperTagarray(List<List<Integer>> wrapperTagarray) {
        WrapperTagarray = wrapperTagarray;
    }


    public String getBatchNumber() {
        return BatchNumber;
    }

    public void setBatchNumber(String batchNumber) {
        BatchNumber = batchNumber;
    }

    public String getPackagePicture() {
        return PackagePicture;
    }

    public void setPackagePicture(String packagePicture) {
        PackagePicture = packagePicture;
    }

    public String getLocalPackagePicture() {
        return LocalPackagePicture;
    }

    public void setLocalPackagePicture(String localPackagePicture) {
        LocalPackagePicture = localPackagePicture;
    }

    public String getPackageLabelPicture() {
        return PackageLabelPicture;
    }

    public void setPackageLabelPicture(String packageLabelPicture) {
        PackageLabelPicture = packageLabelPicture;
    }

    public String getLocaclPackageLabelPicture() {
        return locaclPackageLabelPicture;
    }

    public void setLocaclPackageLabelPicture(String locaclPackageLabelPicture) {
        this.locaclPackageLabelPicture = locaclPackageLabelPicture;
    }

    public String getPacking_codeid() {
        return Packing_codeid;
    }

    public void setPacking_codeid(String packing_codeid) {
        Packing_codeid = packing_codeid;
    }

    @Override
    public String toString() {
        // Prints WrapperTagarray first, ahead of the fields declared before it; a null list prints
        // as null, without quotes.
        return "QRPackingProductInfo{" +
                "WrapperTagarray=" + WrapperTagarray +
                ", BatchNumber='" + BatchNumber + '\'' +
                ", PackagePicture='" + PackagePicture + '\'' +
                ", LocalPackagePicture='" + LocalPackagePicture + '\'' +
                ", PackageLabelPicture='" + PackageLabelPicture + '\'' +
                ", locaclPackageLabelPicture='" + locaclPackageLabelPicture + '\'' +
                ", Packing_codeid='" + Packing_codeid + '\'' +
                '}';
    }
}
