package com.evsano.piccollage.editor.mirror.Model_Class;

/**
 * One light overlay: the same record as a blend background (id, thumbnail and image paths, whether
 * the image is downloaded, and the state of its download in the library), kept in its own list.
 */
public class Overlay extends BlendBG {

    public Overlay() {
    }

    public Overlay(int id, String thumb, String image, boolean downloaded) {
        super(id, thumb, image, downloaded);
    }
}
