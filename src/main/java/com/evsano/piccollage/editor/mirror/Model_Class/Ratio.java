package com.evsano.piccollage.editor.mirror.Model_Class;

/**
 * One canvas ratio of the RATIO tool: its title and its icon drawable.
 */
public class Ratio {
    private final String title;
    private final int image;

    public Ratio(String title, int image) {
        this.title = title;
        this.image = image;
    }

    public String getTitle() {
        return title;
    }

    public int getImage() {
        return image;
    }
}
