package com.evsano.piccollage.editor.mirror.Model_Class;

/**
 * One entry of the mirror editor's effect list: the drawable that pictures the effect.
 */
public class Mirror {
    int image;

    public Mirror(int image) {
        this.image = image;
    }

    public int getImage() {
        return image;
    }
}
