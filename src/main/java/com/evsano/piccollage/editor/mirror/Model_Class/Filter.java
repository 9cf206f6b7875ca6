package com.evsano.piccollage.editor.mirror.Model_Class;

/**
 * One entry of the filter list: its preview drawable and its name.
 */
public class Filter {
    private final int imgFilterID;
    private final String filterName;

    public Filter(int imgFilterID, String filterName) {
        this.imgFilterID = imgFilterID;
        this.filterName = filterName;
    }

    public int getImgFilterID() {
        return imgFilterID;
    }

    public String getFilterName() {
        return filterName;
    }
}
