/*
 * Builds resized-image URLs on the thumbs.web.sapo.io service. The source image URL is encoded
 * with ThumbsEpic.create, and width, height, quality and optional flags go in as query arguments.
 * The NewsItem overloads choose the source in order: the item's own thumbnail if it is big enough,
 * then a highlight image, then the host's default image, then a fixed placeholder. The class also
 * classifies an item as opinion by its sections.
 */
package pt.sapo.hp24.tools;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import pt.sapo.hp24.api.NewsItem;

public class Articles {
	private static Logger log = LoggerFactory.getLogger(Articles.class);
	
	public static boolean isOpinion(NewsItem ni) {
		try {
			// Any failure, such as a null item or null sections, is swallowed and reported as not
			// opinion.
			return ni.getSections().contains("opiniao");
	    } catch ( Throwable t ) {}
	    return false;
	}
	
	public static String headlineThumb(NewsItem ni, int w, int h, int q) {
		return getThumb(ni, w, h, q);
	}
	
	public static String getThumb(String url, int w, int h, int q) {
		return getThumb(url, w, h, q, false);
	}
	
	public static String getThumb(String url, int w, int h, int q, boolean isTransparentErrorPics) {
		return getThumb(url, w, h, q, isTransparentErrorPics, "ffffff");
	}
	
	/**
	 * Each option becomes "&key=value" after delay_optim=1. For example, true with "ffffff"
	 * appends "&errorpic=transparent&bgColor=ffffff", while false with a null or empty colour
	 * appends nothing.
	 */
	public static String getThumb(String url, int w, int h, int q, boolean isTransparentErrorPics, String bgColor) {
		String epic = ThumbsEpic.create(url);
		
		List<String> lstArgs = new ArrayList<String>();
		if (isTransparentErrorPics) {
			lstArgs.add("errorpic=transparent");
		}
		if (bgColor != null && !bgColor.isEmpty()) {
			lstArgs.add(String.format("bgColor=%s", bgColor));
		}
		
		StringBuilder sb = new StringBuilder();
		for (String s : lstArgs) {
			sb.append("&");
			sb.append(s);
		}
		
		return String.format("http://thumbs.web.sapo.io/?epic=%s&tv=2&W=%s&H=%s&Q=%s&delay_optim=1%s", 
				epic, 
				w, h, q,
				sb.toString()
				);
	}
	
	// width-only thumb; the background colour is not sent
	public static String getThumb(String url, int w, int q) {
		return getThumb(url, w, q, "ffffff");
	}
	
	public static String getThumb(String url, int w, int q, String bgcolor) {
		// A URL already on thumbs.sapo.pt is returned as is. Any other URL, including null, goes
		// to ThumbsEpic.create.
		if (url != null && url.startsWith("http://thumbs.sapo.pt")) {
			return url;
		}
		String epic = ThumbsEpic.create(url);
		return String.format("http://thumbs.web.sapo.io/?epic=%s&W=%s&Q=%s&delay_optim=1", 
				epic,
				w,
				q
				);
	}
	
	public static String getThumb(NewsItem ni, int w, int h) {
		// Quality defaults to 70.
		return getThumb(ni, w, h, 70);
	}
	
	public static String getThumb(NewsItem ni, int w, int h,  int q) {
		return getThumb(ni, w, h, q, "ffffff");
	}
	
	public static String getThumb(NewsItem ni, int w, int h,  int q, String bgcolor) {
		//Thumb?
		boolean isThumb = ni.getHasThumbs() && ni.isImageBigger(ni.getThumbs().get(0), 100,100);
		
		//--- Returning image
		if (isThumb) {
			// Used only when the item has thumbs and the first one passes isImageBigger at
			// 100x100.
			return ni.getThumbnail(w,h, q);
		} else if (ni.getHasHighlightThumbs()) {
			Set<String> lstImg = ni.getHighlightImages();
			// Takes the first element in the set's iteration order.
			String photo =  (String) lstImg.toArray()[0];
			// Rebuilds the URL the first highlight thumb would have if it came from this photo and
			// bgcolor. $WIDTH, $HEIGHT and $QUALITY stay literal.
			String photoThumb = String.format(
					  "http://thumbs.web.sapo.io/?epic=%s&crop=face&tv=2&errorpic=transparent&delay_optim=1&W=$WIDTH&H=$HEIGHT&Q=$QUALITY&bgcolor=%s"
					, ThumbsEpic.create(photo)
					, bgcolor
				);
			
			// When the highlight thumb matches that template, the photo must also pass the 100x100
			// check. Otherwise the host default image, or the placeholder, replaces it.
			if (photo != null && ni.getHighlightThumbs().get(0).equals(photoThumb)) {
				if (ni.isImageBigger(photo, 100,100)) {
				    return ni.getHighlightThumbnail(w, h, q, true);
				}
				String defImg = Host.defaultImage(ni.getHost());
				if (defImg != null) {
					return getThumb(defImg, w, h, q);
				} else {
					//Missing host mapping logger
					log.warn("No default image for host: {}", ni.getHost());
					// The placeholder asks for transparent error pictures.
					return getThumb("http://www.sapo.pt/pt/img/icon_placeholder_image.svg", w, h, q, true);
				}
			}
			
			// A highlight thumb that does not match the template is used without a size check.
			return ni.getHighlightThumbnail(w, h, q, true);
		} else {
			// With no usable image, the host default is resized with the white background.
			String defImg = Host.defaultImage(ni.getHost());
			if (defImg != null) {
				return getThumb(defImg, w, h, q);
			} else {
				//Missing host mapping logger
				log.warn("No default image for host: {}", ni.getHost());
				return getThumb("http://www.sapo.pt/pt/img/icon_placeholder_image.svg", w, h, q, true);
			}
		}
	}
}
