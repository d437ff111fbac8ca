package com.galrarel.kys.model;

/**
 * The answer of an avatar upload: the address of the stored picture.
 */
public class AvatarModel {
    private String url;

    public String getUrl() {
        return url;
    }
}
