/*
 * Writes a plain-text list of thumbnail URLs, one per line, for every article and headline. Items
 * in the "opinião" category get two square sizes and the rest get five sizes, and each gallery
 * image adds a 320×240 thumb. Only URLs containing thumbs.web.sapo.io are kept.
 */
package pt.sapo.hp24.site.handler;

import io.netty.channel.ChannelHandlerContext;
import io.netty.handler.codec.http.FullHttpRequest;
import io.netty.handler.codec.http.FullHttpResponse;

import java.nio.charset.Charset;
import java.util.List;
import java.util.Set;

import org.caudexorigo.http.netty4.HttpAction;

import pt.sapo.hp24.api.Image;
import pt.sapo.hp24.api.NewsDb;
import pt.sapo.hp24.api.NewsItem;
import pt.sapo.hp24.tools.Articles;

public class ImageLinks extends HttpAction
{

	private static final Charset UTF_8 = Charset.forName("utf-8");

	@Override
	public void service(ChannelHandlerContext ctx, FullHttpRequest request, FullHttpResponse response)
	{

		// Headlines are appended to the list returned by getAllArticles, so that list must accept
		// addAll.
		List<NewsItem> docs = NewsDb.getAllArticles();
		docs.addAll(NewsDb.getAllHeadlines());

		response.headers().set("X-Frame-Options", "DENY");

		response.headers().set("Content-Type", "text/plain; charset=UTF-8");
		StringBuilder sb = new StringBuilder();
		for (NewsItem ni : docs)
		{
			if (ni.getCategories().contains("opinião"))
			{
				append(sb, ni, 190, 190);
				append(sb, ni, 240, 240);
			}
			else
			{
				append(sb, ni, 960, 540);
				append(sb, ni, 640, 360);
				append(sb, ni, 480, 270);
				append(sb, ni, 320, 240);
				append(sb, ni, 640, 480);
				
			}
			if(ni.getHasImageGallery()) {
				Set<Image> imgs = ni.getImageGallery().getImages();
				for(Image img : imgs){
					append(sb, img,  320, 240);
				}
			}
		}

		response.content().writeBytes(sb.toString().getBytes(UTF_8));
	}

	private void append(StringBuilder sb, NewsItem ni, int w, int h)
	{
		String u = ni.getThumbnail(w, h);
		doAppend(sb, u);
	}

	private void append(StringBuilder sb, Image img, int w, int h)
	{
		String u = Articles.getThumb(img.getUrl(), w, h, 70);
		doAppend(sb, u);
	}

	/**
	 * URLs without thumbs.web.sapo.io are dropped without notice; a null URL throws
	 * NullPointerException here.
	 */
	private void doAppend(StringBuilder sb, String u)
	{
		if (u.contains("thumbs.web.sapo.io"))
		{
			sb.append(u);
			sb.append("\n");
		}
		
	}
}
