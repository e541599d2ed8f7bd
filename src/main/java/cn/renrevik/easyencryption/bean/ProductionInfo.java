/*
 * Describes one membership product from the product list: id, name, description, price, creation
 * time and an ownership flag. The creation time has a setter but no getter here. comMeg has no
 * setter and defaults to false.
 */
package cn.renrevik.easyencryption.bean;

/**
 * One membership product of appProduction/queryProduction. comMeg picks the row layout.
 */
public class ProductionInfo {
    private int id;
    private String productionName;
    private String productionDescription;
    /**
     * An int rather than a boolean, so ownership checks must compare it with 1 instead of testing
     * truth.
     */
    private int productionValid;//1 已拥有
    /**
     * A double can't hold every decimal price exactly; for example, 0.1 + 0.2 gives
     * 0.30000000000000004. Sums of prices may need rounding before they are shown.
     */
    private double productionPrice;
    private String productionCreatetime;
    /**
     * There is no setter, so the row layout picked through isComMeg is false unless the JSON sets
     * it.
     */
    private boolean comMeg;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getProductionName() {
        return productionName;
    }

    public void setProductionName(String productionName) {
        this.productionName = productionName;
    }

    public String getProductionDescription() {
        return productionDescription;
    }

    public void setProductionDescription(String productionDescription) {
        this.productionDescription = productionDescription;
    }

    public int getProductionValid() {
        return productionValid;
    }

    public void setProductionValid(int productionValid) {
        this.productionValid = productionValid;
    }

    public double getProductionPrice() {
        return productionPrice;
    }

    public void setProductionPrice(double productionPrice) {
        this.productionPrice = productionPrice;
    }

    public void setProductionCreatetime(String productionCreatetime) {
        this.productionCreatetime = productionCreatetime;
    }

    public boolean isComMeg() {
        return comMeg;
    }
}
