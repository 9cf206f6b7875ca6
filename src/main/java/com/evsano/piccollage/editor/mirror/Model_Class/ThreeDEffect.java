package com.evsano.piccollage.editor.mirror.Model_Class;

/**
 * One entry of the mirror editor's 3D list: the frame drawable laid over the picture, also shown
 * as its thumbnail.
 */
public class ThreeDEffect {
    int image;

    public ThreeDEffect(int image) {
        this.image = image;
    }

    public int getImage() {
        return image;
    }
}
