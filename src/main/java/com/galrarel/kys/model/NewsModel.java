/*
 * Holds one article's id, title, article_avatars value, creation time, click count, image list and
 * description. Two sets of accessors read and write the same fields.
 */
package com.galrarel.kys.model;

import android.text.TextUtils;

import java.util.List;

public class NewsModel {


    private String article_id;
    private String article_title;
    private String article_avatars;
    private String article_create_time;
    private String article_click_count;
    private List<String> article_images;
    private String article_description;

    /**
     * getId/setId, getTitle/setTitle, getDesc/setDesc and getBanner/setBanner use the same fields
     * as the article_ named accessors, so either pair changes one shared value.
     */
    public String getId() {
        return article_id;
    }

    public void setId(String id) {
        this.article_id = id;
    }

    public String getTitle() {
        return article_title;
    }

    public void setTitle(String title) {
        this.article_title = title;
    }

    public String getDesc() {
        return article_description;
    }

    /**
     * Strips every "\n" before storing, so "a\nb" becomes "ab", while any "\r" stays. Null or
     * empty input is stored as given, which keeps replace from being called on null.
     */
    public void setDesc(String desc) {
        if (!TextUtils.isEmpty(desc)) {
            this.article_description = desc.replace("\n", "");
        } else {
            this.article_description = desc;
        }
    }

    public String getBanner() {
        return article_avatars;
    }

    public void setBanner(String banner) {
        this.article_avatars = banner;
    }

    public String getArticle_id() {
        return article_id;
    }

    public void setArticle_id(String article_id) {
        this.article_id = article_id;
    }

    public String getArticle_title() {
        return article_title;
    }

    public void setArticle_title(String article_title) {
        this.article_title = article_title;
    }

    public String getArticle_avatars() {
        return article_avatars;
    }

    public void setArticle_avatars(String article_avatars) {
        this.article_avatars = article_avatars;
    }

    public String getArticle_description() {
        return article_description;
    }

    /**
     * Unlike setDesc, this stores the text as given, newlines included, so which setter ran last
     * decides what getDesc returns.
     */
    public void setArticle_description(String article_description) {
        this.article_description = article_description;
    }

    public String getArticle_create_time() {
        return article_create_time;
    }

    public void setArticle_create_time(String article_create_time) {
        this.article_create_time = article_create_time;
    }

    public String getArticle_click_count() {
        return article_click_count;
    }

    public void setArticle_click_count(String article_click_count) {
        this.article_click_count = article_click_count;
    }

    /**
     * Declared as List<?>, so callers see the elements as Object and must cast them, even though
     * the setter accepts only List<String>.
     */
    public List<?> getArticle_images() {
        return article_images;
    }

    public void setArticle_images(List<String> article_images) {
        this.article_images = article_images;
    }
}
