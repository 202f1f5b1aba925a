/*
 * Describes one related video and builds its playback and picture URLs from a host prefix and
 * randName. The prefix is fixed when the object is constructed: the short constructor always uses
 * the rd3 host. The longer constructor switches to the pro host when one of the listed interfaces
 * equals pro.videos.sapo.pt. All fields are final, so the URLs do not change during the object's
 * life.
 */
package pt.sapo.hp24.api;

import java.io.Serializable;
import java.util.ArrayList;

import org.apache.commons.lang3.StringUtils;

public class RelatedVideo implements Serializable {

	private static final long serialVersionUID = -8723438563601772343L;
	
	private final String randName;
	private final String userName;
	private final String title;
	private final String urlInterface;
	private final float score;
	public RelatedVideo(final String randName, final String userName, final String title, final float score) {
		this.randName = randName;
		this.userName = userName;
		this.title = title;		
		this.score = score;
		urlInterface = "http://rd3.videos.sapo.pt";
	}

	public RelatedVideo(final String randName, final String userName, final String title, final float score , final ArrayList<String> interfacs) {
		this.randName = randName;
		this.userName = userName;
		this.title = title;		
		this.score = score;
		
		String interF = "http://rd3.videos.sapo.pt";
		// Stops at the first exact match. Empty entries are skipped and any other value leaves the
		// rd3 default in place; interfacs must be non-null.
		for (String intf : interfacs)
		{
			if (StringUtils.isNotEmpty(intf))
			{
				if (intf.equals("pro.videos.sapo.pt"))
				{
					interF = "http://pro.videos.sapo.pt";
					break;
				}
			}
		}
		
		urlInterface= interF;	
	}
	
	/**
	 * @return the randName
	 */
	public String getRandName() {
		return randName;
	}

	/**
	 * @return the userName
	 */
	public String getUserName() {
		return userName;
	}

	/**
	 * @return the title
	 */
	public String getTitle() {
		return title;
	}

	/**
	 * @return the score
	 */
	public float getScore() {
		return score;
	}



	
	public String getUrlInterface()
	{
		return urlInterface;
	}



	/**
	 * A randName of abc gives the prefix followed by /abc/mov/1.
	 */
	public String getVideoUrl()
	{
	
		return String.format("%s/%s/mov/1", urlInterface,randName);
	}
	
	/**
	 * Uses 1280x960 as the picture size; the overload below inserts dim exactly as given, such as
	 * "640x480".
	 */
	public String getVideoPic()
	{
		return String.format("%s/%s/pic/1280x960", urlInterface,randName);
	}
	
	public String getVideoPic(String dim)
	{
		return String.format("%s/%s/pic/%s", urlInterface, randName, dim);
	}
	
	@Override
	public String toString()
	{
		return String.format("RelatedVideo [randName=%s, userName=%s, title=%s, urlInterface=%s, score=%s, getUrlInterface()=%s, getVideoUrl()=%s, getVideoPic()=%s]",
				randName, userName, title, urlInterface, score, getUrlInterface(), getVideoUrl(), getVideoPic());
	}
	
}
