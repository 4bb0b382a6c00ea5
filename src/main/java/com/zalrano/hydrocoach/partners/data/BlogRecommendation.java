/*
 * Public fields for one blog entry's text, image, link, color strings and validity dates.
 */
package com.zalrano.hydrocoach.partners.data;

public class BlogRecommendation {
    public String id;
    public String title;
    public String description;
    public String image;
    public String url;
    public String backgroundColor;
    public String titleColor;
    public String subtitleColor;
    public String validFrom;
    public String validTo;
}
