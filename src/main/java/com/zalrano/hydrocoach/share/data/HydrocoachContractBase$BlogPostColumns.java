/*
 * Column names for locally stored blog posts, with read and favorite flags, language and image
 * size; the nested BlogPostColumns holds identical strings, so the two must change together.
 */
package com.zalrano.hydrocoach.share.data;

public interface HydrocoachContractBase$BlogPostColumns {
    String TITLE = "title";
    String POSTED_AT = "posted_at";
    String CATEGORIES = "category";
    String AUTHOR = "author";
    String CONTENT = "content";
    String IMG_URL = "img_url";
    String IMG_LOCAL_PATH = "img_path";
    String LINK_TO_POST = "link_to_post";
    String LINK_TO_RSS_COMMENTS = "link_to_rss_comments";
    String IS_READ = "is_read";
    String IS_FAVORITE = "is_favorite";
    String LANGUAGE = "language";
    String IMAGE_WIDTH = "image_width";
    String IMAGE_HEIGHT = "image_height";
}
