/*
 * Column list, matching column indexes, selections and sort order for reading stored blog posts
 * through the content provider; BlogUtils reads the cursors it builds with PROJECTION by these
 * indexes.
 */
package com.zalrano.hydrocoach.blog.util;

interface BlogPostsQuery {
    int _TOKEN = 899;

    String[] PROJECTION = {
            "_id",
            "link_to_post",
            "title",
            "content",
            "img_url",
            "img_path",
            "category",
            "author",
            "posted_at",
            "is_read",
            "is_favorite",
            "link_to_rss_comments",
            "client_created_at",
            "image_width",
            "image_height",
            "language",
    };

    /**
     * Each constant is the position of its column in PROJECTION, so the array and these numbers
     * must change together.
     */
    int ID = 0;
    int LINK_TO_POST = 1;
    int TITLE = 2;
    int CONTENT = 3;
    int IMG_URL = 4;
    int IMG_LOCAL_PATH = 5;
    int CATEGORIES = 6;
    int AUTHOR = 7;
    int POSTED_AT = 8;
    int IS_READ = 9;
    int IS_FAVORITE = 10;
    int LINK_TO_RSS_COMMENTS = 11;
    int CLIENT_CREATED_AT = 12;
    int IMG_WIDTH = 13;
    int IMG_HEIGHT = 14;
    int LANGUAGE = 15;

    /**
     * Each selection binds exactly one argument.
     */
    String SELECTION_URL = "link_to_post=?";
    String SELECTION_ID = "_id=?";
    String SELECTION_ALL = "language LIKE ?";
    String SORT = "posted_at DESC";
}
