/*
 * Page controller for a latest-news list. init reads the sort and limit parameters and calls
 * getAll, which picks the source list and cuts it to the limit stored in max. The getNewsList
 * overloads then return prefixes of that cut list.
 */
package pt.sapo.hp24.site.handler;

import java.util.Date;
import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.caudexorigo.jpt.web.HttpJptContext;
import org.caudexorigo.jpt.web.HttpJptController;

import pt.sapo.hp24.api.NewsDb;
import pt.sapo.hp24.api.NewsItem;

public class Ultimas extends HttpJptController {

    private List<NewsItem> newsList;
    private int max;

    public List<NewsItem> getAll(String sort, String count) {
        this.newsList = NewsDb.getAllArticles();

        // A limit that is empty, negative or not an integer becomes 69; "10" gives 10 and "0"
        // gives an empty list.
        if (count.isEmpty()) {
            this.max = 69;
        }
        else {
            try {
                this.max = Integer.parseInt(count);
                if (this.max < 0) {
                    this.max = 69;
                }
            }
            catch (NumberFormatException ex) {
                this.max = 69;
            }
        }

        // Only a sort of "popular", in any case, keeps the NewsDb article order; anything else
        // switches to the headlines, newest first.
        if (sort.isEmpty() || !sort.toLowerCase().equals("popular")) {
            this.newsList = NewsDb.getAllHeadlines();
            this.newsList.sort((n1, n2) -> n2.getPubDate().compareTo(n1.getPubDate()));
        }

        // Clamped so subList cannot overrun: a limit of 100 with 40 items gives 40.
        if (this.newsList.size() < this.max) {
            this.max = this.newsList.size();
        }

        this.newsList = this.newsList.subList(0, this.max);

        return this.newsList;
    }

    @Override
    public void init() {
        HttpJptContext ctx = super.getHttpContext();

        ctx.setHeader("X-Frame-Options", "DENY");

        String sort = StringUtils.trimToEmpty(ctx.getParameter("sort"));
        String count = StringUtils.trimToEmpty(ctx.getParameter("limit"));

        this.newsList = getAll(sort, count);
    }

    public List<NewsItem> getNewsList(int max) {

        if (this.newsList.size() < max) {
            max = this.newsList.size();
        }

        return this.newsList.subList(0, max);
    }

    public List<NewsItem> getNewsList() {

        if (this.newsList.size() < this.max) {
            this.max = this.newsList.size();
        }

        return this.newsList.subList(0, this.max);
    }

    public Date getLastModified() {
        return NewsDb.getLastModified();
    }
}
