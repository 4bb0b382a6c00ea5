/*
 * Public fields for one recommendation's text, link, image and validity date strings.
 */
package com.zalrano.hydrocoach.partners.data;

public class Recommendation {
    public String id;
    public String title;
    public String description;
    public String url;
    public String image;
    public String validFrom;
    public String validTo;
}
