/*
 * A named list type for ImageGallery objects; each of its three constructors passes straight
 * through to the matching ArrayList constructor.
 */
package pt.sapo.hp24.api;

import java.util.ArrayList;
import java.util.Collection;

public class ImageGalleries extends ArrayList<ImageGallery> {
    private static final long serialVersionUID = 939320341864325096L;

    public ImageGalleries() {
        super();
    }

    public ImageGalleries(final Collection<? extends ImageGallery> c) {
        super(c);
    }

    public ImageGalleries(final int initialCapacity) {
        super(initialCapacity);
    }

}
