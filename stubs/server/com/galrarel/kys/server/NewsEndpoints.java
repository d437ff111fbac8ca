// Stand-in for the app's server: the news endpoints (the article list a page at a time, the article page).
package com.galrarel.kys.server;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Articles are the same for every user (no login needed), newest first, kept in memory; the start command and
 * tests add them with {@link #addArticle}. Each is kept as the app's NewsModel reads it (article_id,
 * article_title, article_description, article_avatars, article_create_time, article_click_count,
 * article_images) plus its text, which the article page shows.
 */
public class NewsEndpoints {

    public static void register(AppServer server) {
        // get/article/list?page&pageSize: page (from 1) of the articles, with maxPage, the number of pages
        server.getOpen("get/article/list", call -> {
            List<Map<String, Object>> all = articles(server);
            int size = Math.max(1, call.intParam("pageSize", 20));
            int from = Math.min(all.size(), (Math.max(1, call.intParam("page", 1)) - 1) * size);
            List<Map<String, Object>> page = new ArrayList<>();
            for (Map<String, Object> article : all.subList(from, Math.min(all.size(), from + size))) {
                Map<String, Object> row = new LinkedHashMap<>(article);
                row.remove("content");
                page.add(row);
            }
            return Envelope.ok(page).with("maxPage", (all.size() + size - 1) / size);
        });
        // article/detail?article_id: the article as a web page (NewsDetailActivity); each view counts a click
        server.getOpen("article/detail", call -> {
            Map<String, Object> article = article(server, call.param("article_id"));
            if (article == null) {
                return new Raw(404, "text/html; charset=utf-8",
                        "<html><body>文章不存在</body></html>".getBytes(java.nio.charset.StandardCharsets.UTF_8));
            }
            article.put("article_click_count",
                    String.valueOf(Integer.parseInt((String) article.get("article_click_count")) + 1));
            return Raw.html("<html><head><meta charset=\"utf-8\"><title>" + escape(article.get("article_title"))
                    + "</title></head><body><h3>" + escape(article.get("article_title")) + "</h3><p>"
                    + escape(article.get("article_create_time")) + "</p><p>"
                    + escape(article.get("content")).replace("\n", "<br>") + "</p></body></html>");
        });
    }

    /** Adds an article (as the newest); cover is an image path on the server ("" for none). Returns its id. */
    public static String addArticle(AppServer server, String title, String description, String cover, String content) {
        List<Map<String, Object>> all = articles(server);
        int[] next = server.data("news.nextId", () -> new int[]{1});
        String id = String.valueOf(next[0]++);
        Map<String, Object> article = new LinkedHashMap<>();
        article.put("article_id", id);
        article.put("article_title", title);
        article.put("article_description", description);
        article.put("article_avatars", cover);
        article.put("article_create_time", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date()));
        article.put("article_click_count", "0");
        article.put("article_images", new ArrayList<String>());
        article.put("content", content);
        all.add(0, article);
        return id;
    }

    private static List<Map<String, Object>> articles(AppServer server) {
        return server.data("news.articles", ArrayList::new);
    }

    private static Map<String, Object> article(AppServer server, String id) {
        for (Map<String, Object> article : articles(server)) {
            if (article.get("article_id").equals(id)) {
                return article;
            }
        }
        return null;
    }

    private static String escape(Object text) {
        return String.valueOf(text).replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }
}
