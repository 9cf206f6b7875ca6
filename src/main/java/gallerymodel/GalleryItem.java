package gallerymodel;

import com.evsano.piccollage.editor.mirror.scrollgalleryview.ImageLoader;

/**
 * One picture of the scroll gallery: the loader that draws its page and its thumbnail.
 */
public class GalleryItem {
    private final ImageLoader imageLoader;

    private GalleryItem(ImageLoader imageLoader) {
        this.imageLoader = imageLoader;
    }

    public static GalleryItem fromLoader(ImageLoader imageLoader) {
        return new GalleryItem(imageLoader);
    }

    public ImageLoader getImageLoader() {
        return imageLoader;
    }
}
