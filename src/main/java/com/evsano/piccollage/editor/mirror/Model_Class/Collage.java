package com.evsano.piccollage.editor.mirror.Model_Class;

/**
 * One collage layout: its thumbnail drawable, the layout resource of its grid and its type (1 for
 * rounded cells spaced by margins, 2 for cell RelativeLayouts spaced by padding).
 */
public class Collage {
    private final int thumb;
    private final int layout;
    private final int type;

    public Collage(int thumb, int layout, int type) {
        this.thumb = thumb;
        this.layout = layout;
        this.type = type;
    }

    public int getThumb() {
        return thumb;
    }

    public int getLayout() {
        return layout;
    }

    public int getType() {
        return type;
    }
}
