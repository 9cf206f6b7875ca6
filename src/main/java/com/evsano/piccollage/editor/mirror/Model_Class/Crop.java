package com.evsano.piccollage.editor.mirror.Model_Class;

/**
 * One crop option: its icon, its name and the aspect ratio left:right it fixes.
 */
public class Crop {
    private final int image;
    private final String text;
    private final int left;
    private final int right;

    public Crop(int image, String text, int left, int right) {
        this.image = image;
        this.text = text;
        this.left = left;
        this.right = right;
    }

    public int getImage() {
        return image;
    }

    public String getText() {
        return text;
    }

    public int getLeft() {
        return left;
    }

    public int getRight() {
        return right;
    }
}
