package sticker;

import android.graphics.Bitmap;

/**
 * Position, size and content of one sticker on the drawing area. x and y are the top-left corner
 * of the unrotated box in the parent's pixels; rotation is in degrees around the box centre.
 * StickerComponent keeps these values up to date while the sticker is moved.
 */
public class StickerInfo {
    private float x;
    private float y;
    private float width;
    private float height;
    private float rotation;
    private int layer;
    private Bitmap bitmap;
    private String tag;
    private String kind;

    public float getX() {
        return x;
    }

    public void setX(float x) {
        this.x = x;
    }

    public float getY() {
        return y;
    }

    public void setY(float y) {
        this.y = y;
    }

    public float getWidth() {
        return width;
    }

    public void setWidth(float width) {
        this.width = width;
    }

    public float getHeight() {
        return height;
    }

    public void setHeight(float height) {
        this.height = height;
    }

    public float getRotation() {
        return rotation;
    }

    public void setRotation(float rotation) {
        this.rotation = rotation;
    }

    public void setLayer(int layer) {
        this.layer = layer;
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public void setKind(String kind) {
        this.kind = kind;
    }
}
