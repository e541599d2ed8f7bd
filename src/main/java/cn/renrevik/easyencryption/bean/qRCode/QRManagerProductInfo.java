/*
 * Holds five text values for one product, each package-private and reached through a getter and
 * setter that only read or assign it.
 */
package cn.renrevik.easyencryption.bean.qRCode;

public class QRManagerProductInfo {
    /**
     * No initializers and only the implicit constructor, so every field is null on a new object
     * and toString prints null for it.
     */
    String PackingQuantity;
    /**
     * Quantities are strings, so numeric checks or sums must be done by callers after parsing.
     */
    String ProductQuantity;
    String ProductionDepartment;
    String ItemNumber;//	货号
    String ProductModel;//      产品型号


    public String getPackingQuantity() {
        return PackingQuantity;
    }

    public void setPackingQuantity(String packingQuantity) {
        PackingQuantity = packingQuantity;
    }

    public String getProductModel() {
        return ProductModel;
    }

    public void setProductModel(String productModel) {
        ProductModel = productModel;
    }

    public String getProductQuantity() {
        return ProductQuantity;
    }

    public void setProductQuantity(String productQuantity) {
        ProductQuantity = productQuantity;
    }

    public String getProductionDepartment() {
        return ProductionDepartment;
    }

    public void setProductionDepartment(String productionDepartment) {
        ProductionDepartment = productionDepartment;
    }

    public String getItemNumber() {
        return ItemNumber;
    }

    public void setItemNumber(String itemNumber) {
        ItemNumber = itemNumber;
    }

    /**
     * Prints the fields in declaration order, which differs from the accessor order, so
     * ProductModel comes last.
     */
    @Override
    public String toString() {
        return "QRManagerProductInfo{" +
                "PackingQuantity='" + PackingQuantity + '\'' +
                ", ProductQuantity='" + ProductQuantity + '\'' +
                ", ProductionDepartment='" + ProductionDepartment + '\'' +
                ", ItemNumber='" + ItemNumber + '\'' +
                ", ProductModel='" + ProductModel + '\'' +
                '}';
    }
}
