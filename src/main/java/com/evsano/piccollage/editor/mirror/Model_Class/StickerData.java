package com.evsano.piccollage.editor.mirror.Model_Class;

/**
 * A sticker pack: the folder its images are in (in assets or downloaded), its icon and its name.
 */
public class StickerData {

    private final String stickerDirectoryName;
    private final String stickerIcon;
    private final String stickerName;

    public StickerData(String stickerDirectoryName, String stickerIcon, String stickerName) {
        this.stickerDirectoryName = stickerDirectoryName;
        this.stickerIcon = stickerIcon;
        this.stickerName = stickerName;
    }

    public String getStickerDirectoryName() {
        return stickerDirectoryName;
    }

    public String getStickerIcon() {
        return stickerIcon;
    }

    public String getStickerName() {
        return stickerName;
    }
}
