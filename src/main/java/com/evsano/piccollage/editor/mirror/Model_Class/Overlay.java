package com.evsano.piccollage.editor.mirror.Model_Class;

/**
 * One light overlay: its id, thumbnail and image paths, whether the image is downloaded, and
 * the state of its download in the library (file name, url, status, size text, progress).
 */
public class Overlay {
    int id;
    String thumb;
    String image;
    boolean downloaded;
    String name;
    String url;
    int status;
    String downloadPerSize;
    int progress;

    public Overlay() {
    }

    public Overlay(int id, String thumb, String image, boolean downloaded) {
        this.id = id;
        this.thumb = thumb;
        this.image = image;
        this.downloaded = downloaded;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getThumb() {
        return thumb;
    }

    public void setThumb(String thumb) {
        this.thumb = thumb;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public boolean isDownloaded() {
        return downloaded;
    }

    public void setDownloaded(boolean downloaded) {
        this.downloaded = downloaded;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public void setDownloadPerSize(String downloadPerSize) {
        this.downloadPerSize = downloadPerSize;
    }

    public int getProgress() {
        return progress;
    }

    public void setProgress(int progress) {
        this.progress = progress;
    }
}
