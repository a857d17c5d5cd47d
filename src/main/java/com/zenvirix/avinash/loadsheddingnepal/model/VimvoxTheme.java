package com.zenvirix.avinash.loadsheddingnepal.model;

/**
 * One background theme: its image, an HTML caption and a button with its link.
 */
public class VimvoxTheme {
    private String imgUrl;
    private String imgCaption;
    private String buttonCaption;
    private String buttonLink;

    public String getImgUrl() {
        return imgUrl;
    }

    public String getImgCaption() {
        return imgCaption;
    }

    public String getButtonCaption() {
        return buttonCaption;
    }

    public String getButtonLink() {
        return buttonLink;
    }
}
