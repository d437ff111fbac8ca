package com.galrarel.kys.news;

import android.os.Bundle;

import com.galrarel.kys.R;
import com.galrarel.kys.WebActivity;
import com.galrarel.kys.api.ServerConfig;

/**
 * One article (extra "article_id", from NewsViewBinder). No article-detail endpoint exists, so the
 * article is shown by WebActivity as the server's web page of that id.
 */
public class NewsDetailActivity extends WebActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        getIntent().putExtra("url", ServerConfig.url("http://api.fitness.example:9928/article/detail?article_id="
                + getIntent().getStringExtra("article_id")));
        getIntent().putExtra("title", getString(R.string.title_news_detail));
        super.onCreate(savedInstanceState);
    }
}
