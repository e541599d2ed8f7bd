package cn.renrevik.easyencryption.bean;

/**
 * One page of the first-run guide.
 */
public class ItemInfos {
    private int image;//图片资源id

    public int getImage() {
        return image;
    }

    public void setImage(int image) {
        this.image = image;
    }
}
