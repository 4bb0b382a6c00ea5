/*
 * Defines the content URI, MIME types, default sort and URI helpers for blog post rows, all built
 * on HydrocoachContract.BASE_CONTENT_URI plus the "blog_posts" segment. Builders append path
 * segments to CONTENT_URI, and getBlogPostId reads back the segment that buildBlogPostUri
 * appended.
 */
package com.zalrano.hydrocoach.provider;

import android.content.ContentResolver;
import android.net.Uri;
import android.provider.BaseColumns;

import com.zalrano.hydrocoach.share.data.HydrocoachContractBase$BlogPostColumns;
import com.zalrano.hydrocoach.share.data.HydrocoachContractBase$NonSyncColumns;

/**
 * Blog post entries.
 */
public class HydrocoachContract$BlogPosts implements BaseColumns, HydrocoachContractBase$BlogPostColumns,
        HydrocoachContractBase$NonSyncColumns {
    public static final Uri CONTENT_URI = HydrocoachContract.BASE_CONTENT_URI.buildUpon().appendPath("blog_posts").build();

    public static final String CONTENT_TYPE =
            ContentResolver.CURSOR_DIR_BASE_TYPE + "/vnd.hydrocoach.blog_post";
    public static final String CONTENT_ITEM_TYPE =
            ContentResolver.CURSOR_ITEM_BASE_TYPE + "/vnd.hydrocoach.blog_post";

    public static final String DEFAULT_SORT = "posted_at DESC";

    public static Uri buildBlogPostUri(String id) {
        return CONTENT_URI.buildUpon()
                .appendPath(id)
                .build();
    }

    /**
     * Yields blog_posts/paginator/{page}/{pageSize}/{lastPostedAt}; for example page 2 and
     * pageSize 20 give the segments "2" and "20". Segment 1 is the literal "paginator", so
     * getBlogPostId does not return an id for these URIs.
     */
    public static Uri buildBlogPostPaginatorUri(int page, int pageSize, String lastPostedAt) {
        return CONTENT_URI.buildUpon()
                .appendPath("paginator")
                .appendPath(String.valueOf(page))
                .appendPath(String.valueOf(pageSize))
                .appendPath(lastPostedAt)
                .build();
    }

    public static String getBlogPostId(Uri uri) {
        return uri.getPathSegments().get(1);
    }
}
