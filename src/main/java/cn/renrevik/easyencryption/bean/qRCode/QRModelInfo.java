/*
 * Pairs a product model text with a boxed _id; the no-argument constructor leaves _id null and the
 * model "", while the two-argument one assigns both from its arguments, nulls included.
 */
package cn.renrevik.easyencryption.bean.qRCode;

public class QRModelInfo {
    Long _id;
    private String ProductModel = "";//      产品型号

    public QRModelInfo() {
    }

    public QRModelInfo(Long _id, String productModel) {
        this._id = _id;
        ProductModel = productModel;
    }

    public Long get_id() {
        return _id;
    }

    public void set_id(Long _id) {
        this._id = _id;
    }

    public String getProductModel() {
        return ProductModel;
    }

    public void setProductModel(String productModel) {
        ProductModel = productModel;
    }

    @Override
    public String toString() {
        return "QRModelInfo{" +
                "_id=" + _id +
                ", ProductModel='" + ProductModel + '\'' +
                '}';
    }
}
