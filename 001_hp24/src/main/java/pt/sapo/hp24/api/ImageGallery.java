/*
 * Holds one gallery, a title and a set of images, mapped from the JSON fields Title and Images,
 * and Serializable alongside the other api types.
 */
package pt.sapo.hp24.api;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;
import java.util.LinkedHashSet;
import java.util.Set;

import org.apache.commons.lang3.StringUtils;

/**
 * JSON fields other than Images and Title are skipped instead of failing the read.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class ImageGallery implements Serializable {
    private static final long serialVersionUID = 7510707866120114303L;

    @JsonProperty(value = "Images")
    private Set<Image>        images;

    @JsonProperty(value = "Title")
    private String            title;

    public ImageGallery() {
        super();
    }

    public Set<Image> getImages() {
        return images;
    }

    /**
     * Accepts only a LinkedHashSet, so the stored set keeps insertion order even though the getter
     * exposes plain Set.
     */
    public void setImages(final LinkedHashSet<Image> images) {
        this.images = images;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(final String title) {
        this.title = title;
    }

    /**
     * False for a null, empty or whitespace-only title.
     */
    public boolean getHasTitle() {
        return StringUtils.isNotBlank(this.title);
    }

    @Override
    public String toString() {
        return String.format("ImageGallery [images=%s, title=%s]", images, title);
    }

}
