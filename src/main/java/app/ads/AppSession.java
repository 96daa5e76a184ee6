/*
 * Created once, with plain getters and setters that neither check nor convert anything. Each value
 * stays as set until some caller overwrites it, so a value left by one screen is still there for a
 * later one.
 */
package app.ads;

import android.graphics.Bitmap;
import android.graphics.MaskFilter;
import android.graphics.Shader;
import android.graphics.Typeface;
import android.net.Uri;

import java.io.File;

/**
 * One shared instance holding what one screen leaves for the next: the text and its style from
 * the add-text screen, the text's start position from the editor, and the saved image's file and
 * URI for the preview.
 */
public class AppSession {
    /**
     * Built when the class loads, so getInstance never returns null and every caller shares these
     * fields.
     */
    private static AppSession instance = new AppSession();

    /**
     * Null means no text; hasSavedText tests exactly that.
     */
    private String savedText;
    private Typeface typeface;
    private Shader shader;
    private MaskFilter maskFilter;
    /**
     * These are 0 until set.
     */
    private int shadowOffset, shadowRadius, shadowColor;
    private boolean shadowPending;
    private int x, y;
    /**
     * The scale starts at 1, meaning unscaled, and the rotation starts at 0.
     */
    private float textScale = 1f, textRotation;
    private File imageFile;
    private Uri imageUri;
    private boolean openedForResult;
    /**
     * Keeping this reference keeps the bitmap in memory until it is replaced with another bitmap
     * or null.
     */
    private Bitmap savedImage;

    public static AppSession getInstance() {
        return instance;
    }

    public String getSavedText() {
        return savedText;
    }

    public void setSavedText(String text) {
        savedText = text;
    }

    /**
     * An empty string still counts as saved text; only null counts as none.
     */
    public boolean hasSavedText() {
        return savedText != null;
    }

    public Typeface getTypeface() {
        return typeface;
    }

    public void setTypeface(Typeface typeface) {
        this.typeface = typeface;
    }

    public Shader getShader() {
        return shader;
    }

    /**
     * The getter for this is named getShader; both use the same field.
     */
    public void setSavedShader(Shader shader) {
        this.shader = shader;
    }

    public MaskFilter getMaskFilter() {
        return maskFilter;
    }

    public void setMaskFilter(MaskFilter maskFilter) {
        this.maskFilter = maskFilter;
    }

    public int getShadowOffset() {
        return shadowOffset;
    }

    public void setShadowOffset(int shadowOffset) {
        this.shadowOffset = shadowOffset;
    }

    public int getShadowRadius() {
        return shadowRadius;
    }

    public void setShadowRadius(int shadowRadius) {
        this.shadowRadius = shadowRadius;
    }

    public int getShadowColor() {
        return shadowColor;
    }

    public void setShadowColor(int shadowColor) {
        this.shadowColor = shadowColor;
    }

    public boolean isShadowPending() {
        return shadowPending;
    }

    public void setShadowPending(boolean shadowPending) {
        this.shadowPending = shadowPending;
    }

    public int getX() {
        return x;
    }

    public void setX(int x) {
        this.x = x;
    }

    public int getY() {
        return y;
    }

    public void setY(int y) {
        this.y = y;
    }

    public float getTextScale() {
        return textScale;
    }

    /**
     * No range check is made, so 0 or a negative value is stored as given.
     */
    public void setTextScale(float textScale) {
        this.textScale = textScale;
    }

    public float getTextRotation() {
        return textRotation;
    }

    public void setTextRotation(float textRotation) {
        this.textRotation = textRotation;
    }

    public File getImageFile() {
        return imageFile;
    }

    public void setImageFile(File file) {
        imageFile = file;
    }

    public Uri getImageUri() {
        return imageUri;
    }

    public void setImageUri(Uri uri) {
        imageUri = uri;
    }

    public boolean isOpenedForResult() {
        return openedForResult;
    }

    public void setOpenedForResult(boolean openedForResult) {
        this.openedForResult = openedForResult;
    }

    public void setSavedImage(Bitmap bitmap) {
        savedImage = bitmap;
    }
}
