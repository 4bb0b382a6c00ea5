/*
 * Projection for counting blog post rows; COUNT indexes that single aggregate column.
 */
package com.zalrano.hydrocoach.blog.util;

interface TotalBlogPostCountQuery {
    int _TOKEN = 897;

    String[] PROJECTION = {
            "count(_id)",
    };

    int COUNT = 0;

    String SELECTION = "language LIKE ?";
}
