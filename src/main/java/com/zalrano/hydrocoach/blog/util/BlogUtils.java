/*
 * Helpers for the blog feed: they derive feed URLs and a language key from the device locale,
 * convert posts to and from content-provider rows, schedule the alarm that starts the feed-fetch
 * service, start the fetch and comment services, open the detail screen and post new-post
 * notifications. Every full-post query reads its cursor by the fixed BlogPostsQuery indexes
 * through parseRssItem. Timestamps live in account preferences, not here, and the value
 * -5364666000000L is checked as a special case: with it every post counts as new and a fetch is
 * always due. The same value is what getLatestBlogPostPublishTimeFromDb returns when it finds
 * nothing.
 */
package com.zalrano.hydrocoach.blog.util;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.SQLException;
import android.graphics.Bitmap;
import android.net.Uri;
import android.support.v4.app.ActivityOptionsCompat;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;
import android.view.View;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.zalrano.hydrocoach.blog.model.RssItem;
import com.zalrano.hydrocoach.blog.service.BlogPostCommentsService;
import com.zalrano.hydrocoach.blog.service.BlogPostsService;
import com.zalrano.hydrocoach.blog.ui.BlogPostDetailActivity;
import com.zalrano.hydrocoach.preferences.AccountPreferences;
import com.zalrano.hydrocoach.pro.R;
import com.zalrano.hydrocoach.provider.HydrocoachContract;
import com.zalrano.hydrocoach.ui.MainActivity;
import com.zalrano.hydrocoach.util.FileUtils;
import com.zalrano.hydrocoach.util.LogUtils;
import com.zalrano.hydrocoach.util.UIUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import static com.zalrano.hydrocoach.util.LogUtils.LOGE;

public class BlogUtils {

    private static final String TAG = LogUtils.makeLogTag(BlogUtils.class);

    /**
     * Base blog URL for the language chosen by getBlogsLanguageShortcut, so German devices get the
     * German blog and every other locale gets the English one.
     */
    public static String getBlogsBaseUrlByLanguage() {
        return BlogGtmConsts.getBlogUrl(getBlogsLanguageShortcut());
    }

    /**
     * Feed URL for one result page in the locale-derived language; every caller in this class asks
     * for page 1.
     */
    public static String getBlogsFeedUrlByLanguage(int page) {
        return BlogGtmConsts.getBlogFeedUrl(getBlogsLanguageShortcut(), page);
    }

    /**
     * Variant for callers that already have a language key, for example one from
     * parseLanguageKeyFromUrl, instead of the device locale.
     */
    public static String getBlogsFeedUrlByLanguage(int page, String language) {
        return BlogGtmConsts.getBlogFeedUrl(language, page);
    }

    /**
     * Only two keys exist: "de" when the default locale language is German and "en" for everything
     * else, so a French locale yields "en". The paginated and counting queries below filter on
     * this same key, so changing the mapping changes which stored posts are listed and counted.
     */
    public static String getBlogsLanguageShortcut() {
        String shortcut = "en";
        if (Locale.getDefault().getLanguage().equals("de")) {
            shortcut = "de";
        }
        return shortcut;
    }

    /**
     * The key is inferred from a path segment: any URL containing "/de/" gives "de", while null,
     * empty or any other URL gives "en".
     */
    public static String parseLanguageKeyFromUrl(String url) {
        return TextUtils.isEmpty(url) ? "en" : url.contains("/de/") ? "de" : "en";
    }

    /**
     * A post is new when the stored visit time is the special value or when the post was saved
     * locally strictly after that visit. createdAt is the local insert time set by
     * insertOrUpdateBlogPost, not the publish time. A null context or item gives false.
     */
    public static boolean isNew(Context context, RssItem rssItem) {
        boolean is_new = false;
        if (context != null && rssItem != null) {
            long lastVisited = AccountPreferences.getInstance(context).getRssReaderLastTimeUserVisitedBlogPosts();
            if (lastVisited == -5364666000000L || rssItem.createdAt > lastVisited) {
                is_new = true;
            }
        }
        return is_new;
    }

    /**
     * Width divided by height, so 1200 by 800 gives 1.5. The configured default is used when there
     * is no item, no image link, or when either dimension is -1.
     */
    public static float getPhotoAspectRatio(RssItem item) {
        if (item == null) return BlogGtmConsts.getDefaultPhotoAspectRatio();

        if (TextUtils.isEmpty(item.imageLink)) return BlogGtmConsts.getDefaultPhotoAspectRatio();

        if (item.imageWidth == -1 || item.imageHeight == -1) {
            return BlogGtmConsts.getDefaultPhotoAspectRatio();
        }

        return (float) item.imageWidth / (float) item.imageHeight;
    }

    /**
     * Maps an image URL to the same file in the third-party image store by removing a size suffix.
     * For the filename "photo-600x400.png", the text before the last '-' and the extension after
     * the last '.' give "photo.png", which is appended to the store base URL. Filenames missing
     * '-', 'x' or '.' are used unchanged. Returns null when no filename can be taken, or when the
     * shortened name or the extension is empty.
     */
    public static String getThirdPartyStoreImageUrl(String imageUrl) {
        String url = FileUtils.getFilenameFromUrl(imageUrl);

        if (!TextUtils.isEmpty(url)) {
            // The three characters may appear anywhere in the name, so any name that has a '-', an
            // 'x' and a '.' is cut at its last '-'.
            if (url.contains("-") && url.contains("x") && url.contains("." )) {
                String fileExtensiton = url.substring(url.lastIndexOf('.') + 1);
                String fileName = url.substring(0, url.lastIndexOf('-'));

                if (TextUtils.isEmpty(fileName) || TextUtils.isEmpty(fileExtensiton)) {
                    return null;
                }

                // these files are always stored with the jpg extension
                if ("hydro_coach_inger_zitrone_honig_v5".equals(fileName)
                        || "hydro_coach_inger_zitrone_honig_de".equals(fileName)) {
                    fileExtensiton = "jpg";
                }

                url = fileName + "." + fileExtensiton;
            } // else use the filename as it is

            return BlogGtmConsts.getThirdPartyImageStoreUrl() + url;
        }

        return null;
    }

    /**
     * Builds the tap action, then posts the notification once the image question is settled. With
     * no store image URL it posts a text-only notification at once. Otherwise Glide loads the
     * bitmap asynchronously, and both its failure and success callbacks post the notification,
     * without or with the picture. A tap opens MainActivity with extras asking it to skip sync,
     * use navigation section 3 and open this post.
     */
    public static void showNewPostNotification(final Context context, final RssItem item) {
        Intent mainIntent = new Intent(context, MainActivity.class)
                .putExtra("no_sync", true)
                .putExtra("nav_section", 3)
                .putExtra("start_blog_post_activity", true)
                .putExtra("from_notification", true)
                .putExtra("rss_item", item);

        // FLAG_CANCEL_CURRENT replaces any earlier pending intent with this request code, so a tap
        // carries this post rather than the extras of an older one.
        final PendingIntent pendingIntent = PendingIntent.getActivity(
                context, 935620591,
                mainIntent, PendingIntent.FLAG_CANCEL_CURRENT
        );

        String imageUrl = getThirdPartyStoreImageUrl(item.imageLink);
        if (TextUtils.isEmpty(imageUrl)) {
            showNewPostNotification(context, item, null, pendingIntent);
        } else {
            // Returning true from both callbacks stops Glide from handling the result further, so
            // the callback alone decides what the notification shows.
            Glide.with(context).load(imageUrl).asBitmap().listener(new RequestListener<String, Bitmap>() {
                @Override
                public boolean onException(Exception e, String model, Target<Bitmap> target,
                                           boolean isFirstResource) {
                    LOGE(context, TAG, "onException: error load image from web",
                            e != null ? e.getMessage() : null, e);
                    showNewPostNotification(context, item, null, pendingIntent);
                    return true; // disable 'default' logic (don't set image)
                }

                @Override
                public boolean onResourceReady(Bitmap resource, String model,
                                               Target<Bitmap> target, boolean isFromMemoryCache, boolean isFirstResource) {
                    showNewPostNotification(context, item, resource, pendingIntent);
                    return true; // disable 'default' logic (don't set image)
                }
            }).into(item.imageWidth, item.imageHeight);
        }
    }

    /**
     * Every new-post notification uses one fixed id, so each replaces the previous one instead of
     * stacking. With a bitmap it uses the big-picture layout with the content as summary. Without
     * one, the full content goes into the expanded big-text layout under a fixed summary line.
     * Auto-cancel removes the notification after the tap.
     */
    public static void showNewPostNotification(Context context, RssItem item, Bitmap bitmap,
                                               PendingIntent pendingIntent) {

        NotificationCompat.Builder builder = new NotificationCompat.Builder(context)
                .setCategory(NotificationCompat.CATEGORY_RECOMMENDATION)
                .setColor(context.getResources().getColor(R.color.blog_primary))
                .setPriority(NotificationCompat.PRIORITY_HIGH)
                .setContentTitle(item.title)
                .setContentText(item.content)
                .setSmallIcon(R.drawable.ic_menu_tips_white)
                .setContentIntent(pendingIntent)
                .setAutoCancel(true)
                .setLights(52480, 2000, 2000);

        if (bitmap != null) {
            builder.setStyle(new NotificationCompat.BigPictureStyle()
                            .bigPicture(bitmap)
                            .setBigContentTitle(item.title)
                            .setSummaryText(item.content)
            );
        } else {
            builder.setStyle(new NotificationCompat.BigTextStyle()
                            .bigText(item.content)
                            .setBigContentTitle(item.title)
                            .setSummaryText("Hydro Coach Blog")
            );
        }

        ((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE))
                .notify(95281622, builder.build());
    }

    /**
     * Partner-app recommendations are shown only to users who have bought neither premium nor the
     * no-ads option.
     */
    public static boolean doShowParnterAppRecommendation(Context context) {
        return !AccountPreferences.getInstance(context).getBoughtPremium() &&
                !AccountPreferences.getInstance(context).getBoughtNoAds();
    }

    /**
     * Opens the detail screen for a post and does nothing if either argument is null. On Lollipop
     * or later, with a clicked view and an image link, it runs a shared-element transition. The
     * transition name is the transition string, then "_", then the post id, and the detail screen
     * must give its view the same name. That path uses startActivity, so no result comes back from
     * it. Every other case starts the screen for a result with request code 1005 and no
     * transition.
     */
    @SuppressLint("NewApi")
    public static void startBlogPostDetailActivity(
            Activity activity, RssItem item, View clickedImageView, boolean doEnterTransition) {

        if (item == null || activity == null) return;

        Intent blogPostDetailIntent = new Intent(activity, BlogPostDetailActivity.class);
        blogPostDetailIntent.putExtra("com.zalrano.hydrocoach.EXTRA_RSS_ITEM", item);
        // The enter-transition flag is forced to false before Lollipop, where scene transitions
        // are not available.
        blogPostDetailIntent.putExtra("com.zalrano.hydrocoach.EXTRA_DO_ENTER_TRANSITION",
                UIUtils.hasLollipop() && doEnterTransition);

        if (UIUtils.hasLollipop() && clickedImageView != null && !TextUtils.isEmpty(item.imageLink)) {
            String sharedImageTransitionKey = activity.getResources().getString(
                    R.string.scene_transition_blog_title_image) + "_" + item.id;

            ActivityOptionsCompat option = ActivityOptionsCompat.makeSceneTransitionAnimation(
                    activity, clickedImageView, sharedImageTransitionKey);

            activity.startActivity(blogPostDetailIntent, option.toBundle());
        } else {
            activity.startActivityForResult(blogPostDetailIntent, 1005);
        }
    }

    /**
     * Schedules one retry of the feed fetch after the back-off delay for this attempt, so index 0
     * waits RETRY_MILLIS[0] from now. Once the index reaches the length of RETRY_MILLIS, retrying
     * stops and the regular planned-post alarm is set instead. The retry index travels in the
     * intent extras.
     */
    public static void startTimer(Context context, int retryIndex) {
        // if it was many attempts before, stop bothering and wait for next planned aPost time
        if (retryIndex < BlogConsts.RETRY_MILLIS.length) {
            Intent intent = new Intent(context, BlogPostsService.class);
            intent.putExtra("com.zalrano.hydrocoach.EXTRA_RSSREADER_PAGE", 1);
            intent.putExtra("com.zalrano.hydrocoach.EXTRA_RSSREADER_REQUEST_FROM_TIMER", true);
            intent.putExtra("com.zalrano.hydrocoach.EXTRA_RSSREADER_SHOW_NOTIFICATION",
                    AccountPreferences.getInstance(context).getDoShowNotificationForNewBlogPost());
            intent.putExtra("com.zalrano.hydrocoach.EXTRA_RSSREADER_RETRY_INDEX", retryIndex);

            // This uses the same request code and service as startTimer(Context), so both resolve
            // to one pending intent and setting either alarm replaces the other.
            // FLAG_UPDATE_CURRENT writes the new retry index into the extras of an existing
            // pending intent.
            PendingIntent pendingIntent = PendingIntent.getService(context,
                    722154736,
                    intent,
                    PendingIntent.FLAG_UPDATE_CURRENT
            );

            ((AlarmManager) context.getSystemService(Context.ALARM_SERVICE))
                    .set(AlarmManager.RTC_WAKEUP,
                            System.currentTimeMillis() + BlogConsts.RETRY_MILLIS[retryIndex],
                            pendingIntent
                    );
        } else {
            startTimer(context);
        }
    }

    /**
     * Sets a device-waking alarm at the next planned post time, an absolute wall-clock value from
     * BlogGtmConsts. It requests page 1 in timer mode, and its intent sets no retry index.
     */
    public static void startTimer(Context context) {
        Intent intent = new Intent(context, BlogPostsService.class);
        intent.putExtra("com.zalrano.hydrocoach.EXTRA_RSSREADER_PAGE", 1);
        intent.putExtra("com.zalrano.hydrocoach.EXTRA_RSSREADER_REQUEST_FROM_TIMER", true);
        intent.putExtra("com.zalrano.hydrocoach.EXTRA_RSSREADER_SHOW_NOTIFICATION",
                AccountPreferences.getInstance(context).getDoShowNotificationForNewBlogPost());

        PendingIntent pendingIntent = PendingIntent.getService(context,
                722154736,
                intent,
                0
        );

        ((AlarmManager) context.getSystemService(Context.ALARM_SERVICE))
                .set(AlarmManager.RTC_WAKEUP,
                        BlogGtmConsts.getNextPlannedPostTime(),
                        pendingIntent
                );
    }

    /**
     * Extras play no part in matching pending intents, so this bare intent finds the one built by
     * either startTimer variant.
     */
    public static boolean isTimerActive(Context context) {
        // must match the pending intent created in startTimer
        return PendingIntent.getService(context, 722154736,
                new Intent(context, BlogPostsService.class),
                PendingIntent.FLAG_NO_CREATE) != null;
    }

    /**
     * Fetches page 1 unconditionally when asked to hurry; otherwise only when
     * shouldRequestNewPostsAgain reports that the last request is old enough.
     */
    public static void startRequestingNewBlogPostsFromWeb(Activity activity, boolean requestImediatly) {
        if (requestImediatly) {
            startRequestingBlogPostsFromWeb(activity, 1);
        } else if (shouldRequestNewPostsAgain(activity)) {
            startRequestingBlogPostsFromWeb(activity, 1);
        }
    }

    /**
     * The intent carries only the page number, without the timer, notification or retry extras.
     */
    public static void startRequestingBlogPostsFromWeb(Activity activity, int page) {
        Intent intent = new Intent(activity, BlogPostsService.class);
        intent.putExtra("com.zalrano.hydrocoach.EXTRA_RSSREADER_PAGE", page);

        activity.startService(intent);
    }

    /**
     * A fetch is due when the stored request time is the special value or when strictly more than
     * the maximum update interval has passed. With a 60-minute limit, a request 61 minutes ago
     * qualifies and one exactly 60 minutes ago does not.
     */
    public static boolean shouldRequestNewPostsAgain(Context context) {
        long timeRequested = AccountPreferences.getInstance(context).getRssReaderLastTimeRequested();
        return timeRequested == -5364666000000L ||
                System.currentTimeMillis() - timeRequested > BlogGtmConsts.getMaxUpdateFrequency();
    }

    /**
     * Starts the comment service for one post's comment feed URL and passes the configured cap on
     * how many comments to show.
     */
    public static void startRequestingCommentsFromWeb(Activity activity, String commentRssUrl) {
        Intent intent = new Intent(activity, BlogPostCommentsService.class);
        intent.putExtra("com.zalrano.hydrocoach.EXTRA_RSSREADER_MAX_COMMENTS_COUNT",
                BlogGtmConsts.getMaxVisibleComments());
        intent.putExtra("com.zalrano.hydrocoach.EXTRA_RSSREADER_COMMENTS_URL", commentRssUrl);

        activity.startService(intent);
    }

    /**
     * Writes only when the read flag actually changes, so reopening a read post causes no database
     * write. The item needs a database id, or the save inserts a new row.
     */
    public static void markAsReadAndSaveInDb(Context context, RssItem item) {
        if (!item.isRead) {
            item.isRead = true;
            insertOrUpdateBlogPost(context, item);
        }
    }

    /**
     * Insert or update a blog post in DB
     *
     * @return Db id of rssItem
     */
    public static int insertOrUpdateBlogPost(Context context, final RssItem rssItem) {
        // Stays -1 when the insert fails or its id cannot be parsed from the returned URI.
        int rssItemId = -1;

        ContentValues cv = new ContentValues();
        cv.put("link_to_post", rssItem.link);
        cv.put("title", rssItem.title);
        cv.put("content", rssItem.content);
        cv.put("img_url", rssItem.imageLink);
        cv.put("img_path", rssItem.imagePathLocal);
        cv.put("category", rssItem.categories);
        cv.put("author", rssItem.author);
        cv.put("posted_at", rssItem.postedAt);
        // The flags are stored as booleans, and parseRssItem reads these columns back as integers,
        // treating 1 as true.
        cv.put("is_read", rssItem.isRead);
        cv.put("is_favorite", rssItem.isFavorit);
        cv.put("link_to_rss_comments", rssItem.commentsUrl);
        cv.put("image_width", rssItem.imageWidth);
        cv.put("image_height", rssItem.imageHeight);
        cv.put("language", rssItem.language);

        // An id other than -1 means the row exists: it is updated by _id and client_updated_at
        // records the change. client_created_at is not touched, so isNew and the new-item count
        // stay the same. An update failure is only logged, and the item's id is still returned.
        if (rssItem.id != -1) {
            cv.put("client_updated_at", System.currentTimeMillis());
            try {
                context.getContentResolver().update(HydrocoachContract.BlogPosts.CONTENT_URI,
                        cv,
                        "_id=?",
                        new String[]{String.valueOf(rssItem.id)});
            } catch (SQLException e) {
                LOGE(context, TAG, "update blog post failed", e.getMessage(), e);
            }
            rssItemId = rssItem.id;
        } else {
            // A new row takes createdAt from the clock, and the item object is changed in place so
            // the caller holds the same time that was stored.
            rssItem.createdAt = System.currentTimeMillis();
            cv.put("client_created_at", rssItem.createdAt);
            Uri item = null;
            try {
                item = context.getContentResolver().insert(HydrocoachContract.BlogPosts.CONTENT_URI, cv);
            } catch (SQLException e) {
                LOGE(context, TAG, "insert blog post failed", e.getMessage(), e);
                return rssItemId;
            }

            // The contract helper extracts the id from the returned row URI; if parsing fails, the
            // result stays -1.
            String idStr = HydrocoachContract.BlogPosts.getBlogPostId(item);
            try {
                rssItemId = Integer.parseInt(idStr);
            } catch (Exception ignore) {
            }
        }

        return rssItemId;
    }

    /**
     * Looks up a row id by post URL and uses column 0 of the first match; -1 means no row or no
     * cursor.
     */
    public static int getBlogPostIdByUrlFromDb(Context context, String urlToPost) {
        int rssItemId = -1;

        ContentResolver resolver = context.getContentResolver();
        Cursor cursor = resolver.query(HydrocoachContract.BlogPosts.CONTENT_URI,
                BlogPostIdQuery.PROJECTION,
                BlogPostsQuery.SELECTION_URL,
                new String[]{String.valueOf(urlToPost)},
                null
        );

        if (cursor == null) return rssItemId;

        // The cursor is closed on every path: in the finally after reading, or directly when it is
        // empty.
        if (cursor.getCount() > 0 && cursor.moveToFirst()) {
            try {
                rssItemId = cursor.getInt(0);
            } finally {
                cursor.close();
            }
        } else {
            cursor.close();
        }

        return rssItemId;
    }

    /**
     * Loads the first stored post with this URL, newest posted_at first, or null when no row or no
     * cursor is found.
     */
    public static RssItem getBlogPostFromDbByUrl(Context context, String urlToPost) {
        RssItem rssItem = null;

        ContentResolver resolver = context.getContentResolver();
        Cursor cursor = resolver.query(HydrocoachContract.BlogPosts.CONTENT_URI,
                BlogPostsQuery.PROJECTION,
                BlogPostsQuery.SELECTION_URL,
                new String[]{urlToPost},
                BlogPostsQuery.SORT
        );

        if (cursor == null) return rssItem;

        if (cursor.getCount() > 0 && cursor.moveToFirst()) {
            try {
                rssItem = parseRssItem(cursor);
            } finally {
                cursor.close();
            }
        } else {
            cursor.close();
        }

        return rssItem;
    }

    /**
     * Same lookup keyed by _id; null when no row or no cursor comes back.
     */
    public static RssItem getBlogPostFromDbById(Context context, int rssItemId) {
        RssItem rssItem = null;

        ContentResolver resolver = context.getContentResolver();
        Cursor cursor = resolver.query(HydrocoachContract.BlogPosts.CONTENT_URI,
                BlogPostsQuery.PROJECTION,
                BlogPostsQuery.SELECTION_ID,
                new String[]{String.valueOf(rssItemId)},
                BlogPostsQuery.SORT
        );

        if (cursor == null) return rssItem;

        if (cursor.getCount() > 0 && cursor.moveToFirst()) {
            try {
                rssItem = parseRssItem(cursor);
            } finally {
                cursor.close();
            }
        } else {
            cursor.close();
        }

        return rssItem;
    }

    /**
     * Loads one page of posts in the device language, newest first. The bounds are encoded in the
     * paginator URI and interpreted by the provider. Returns null rather than an empty list when
     * the cursor is missing or has no rows, so callers must check for null.
     */
    public static List<RssItem> getBlogPostsFromDb(Context context, int from, int to) {
        List<RssItem> rssItems = null;

        ContentResolver resolver = context.getContentResolver();
        Cursor cursor = resolver.query(
                HydrocoachContract.BlogPosts.buildBlogPostPaginatorUri(from, to, getBlogsLanguageShortcut()),
                BlogPostsQuery.PROJECTION,
                null, null, BlogPostsQuery.SORT
        );

        if (cursor == null) return rssItems;

        if (cursor.getCount() > 0) {
            rssItems = new ArrayList<>();
            try {
                // Starting before the first row, moveToNext visits every row in sort order.
                while (cursor.moveToNext()) {
                    RssItem rssItem = parseRssItem(cursor);
                    rssItems.add(rssItem);
                }
            } finally {
                cursor.close();
            }
        } else {
            cursor.close();
        }

        return rssItems;
    }

    /**
     * Columns are read by the fixed BlogPostsQuery indexes, so the cursor must come from a query
     * using BlogPostsQuery.PROJECTION. Reordering that array without its constants would put
     * values into the wrong fields.
     */
    private static RssItem parseRssItem(Cursor cursor) {
        RssItem rssItem = new RssItem();
        rssItem.id = cursor.getInt(BlogPostsQuery.ID);
        rssItem.link = cursor.getString(BlogPostsQuery.LINK_TO_POST);
        rssItem.title = cursor.getString(BlogPostsQuery.TITLE);
        rssItem.content = cursor.getString(BlogPostsQuery.CONTENT);
        rssItem.imageLink = cursor.getString(BlogPostsQuery.IMG_URL);
        rssItem.imagePathLocal = cursor.getString(BlogPostsQuery.IMG_LOCAL_PATH);
        rssItem.categories = cursor.getString(BlogPostsQuery.CATEGORIES);
        rssItem.author = cursor.getString(BlogPostsQuery.AUTHOR);
        rssItem.postedAt = cursor.getLong(BlogPostsQuery.POSTED_AT);
        rssItem.isRead = cursor.getInt(BlogPostsQuery.IS_READ) == 1;
        rssItem.isFavorit = cursor.getInt(BlogPostsQuery.IS_FAVORITE) == 1;
        rssItem.commentsUrl = cursor.getString(BlogPostsQuery.LINK_TO_RSS_COMMENTS);
        rssItem.createdAt = cursor.getLong(BlogPostsQuery.CLIENT_CREATED_AT);
        rssItem.imageWidth = cursor.getInt(BlogPostsQuery.IMG_WIDTH);
        rssItem.imageHeight = cursor.getInt(BlogPostsQuery.IMG_HEIGHT);
        rssItem.language = cursor.getString(BlogPostsQuery.LANGUAGE);
        return rssItem;
    }

    /**
     * Counts stored posts whose language equals the current key through a count(_id) projection;
     * returns 0 when no cursor comes back.
     */
    public static int getTotalBlogPostCountFromDb(Context context) {
        int count = 0;

        ContentResolver resolver = context.getContentResolver();
        Cursor cursor = resolver.query(HydrocoachContract.BlogPosts.CONTENT_URI,
                TotalBlogPostCountQuery.PROJECTION,
                "language = '" + getBlogsLanguageShortcut() + "'",
                null, null
        );

        if (cursor == null) return count;

        try {
            if (cursor.moveToFirst()) {
                count = cursor.getInt(TotalBlogPostCountQuery.COUNT);
            } // else - impossible case
        } finally {
            cursor.close();
        }

        return count;
    }

    /**
     * Returns column 0 of the first row of LatestBlogPostPublishTimeQuery. No selection is given,
     * so posts in every language are considered. The special value comes back when there is no row
     * or no cursor.
     */
    public static long getLatestBlogPostPublishTimeFromDb(Context context) {
        long time = -5364666000000L;

        ContentResolver resolver = context.getContentResolver();
        Cursor cursor = resolver.query(HydrocoachContract.BlogPosts.CONTENT_URI,
                LatestBlogPostPublishTimeQuery.PROJECTION,
                null, null, null
        );

        if (cursor == null) return time;

        try {
            if (cursor.moveToFirst()) {
                time = cursor.getLong(0);
            } // else - no post
        } finally {
            cursor.close();
        }

        return time;
    }

    /**
     * When the visit time is -5364666000000L, every post of the current language counts. Otherwise
     * it counts posts of the current language saved locally at or after the last visit, by
     * client_created_at rather than posted_at.
     */
    public static int getNewItemsCountFromDb(Context context) {
        int count = 0;

        long timeVisitedPosts = AccountPreferences.getInstance(context).getRssReaderLastTimeUserVisitedBlogPosts();
        if (timeVisitedPosts == -5364666000000L) {
            count = getTotalBlogPostCountFromDb(context);
        } else {
            ContentResolver resolver = context.getContentResolver();
            // NewBlogPostCountQuery is expected to return a single count in column 0; a missing
            // cursor or row leaves 0.
            Cursor cursor = resolver.query(HydrocoachContract.BlogPosts.CONTENT_URI,
                    NewBlogPostCountQuery.PROJECTION,
                    "client_created_at>=? AND language=?",
                    new String[]{String.valueOf(timeVisitedPosts), getBlogsLanguageShortcut()},
                    null
            );

            if (cursor == null) return count;

            try {
                if (cursor.moveToFirst()) {
                    count = cursor.getInt(0);
                }
            } finally {
                cursor.close();
            }
        }

        return count;
    }

    /**
     * Shares a post as plain text through the system chooser, with the title as subject and the
     * post URL as text. For a null item or an empty field, these fall back to a fixed subject and
     * to the blog base URL of the current language.
     */
    public static void shareBlogPost(Activity activity, RssItem item) {
        Intent sendIntent = new Intent();
        sendIntent.setAction(Intent.ACTION_SEND);
        sendIntent.setType("text/plain");
        if (item != null && !TextUtils.isEmpty(item.title)) {
            sendIntent.putExtra(Intent.EXTRA_SUBJECT, item.title);
        } else {
            sendIntent.putExtra(Intent.EXTRA_SUBJECT, "Hydro Coach Blog");
        }
        if (item != null && !TextUtils.isEmpty(item.link)) {
            sendIntent.putExtra(Intent.EXTRA_TEXT, item.link);
        } else {
            sendIntent.putExtra(Intent.EXTRA_TEXT, getBlogsBaseUrlByLanguage());
        }
        activity.startActivity(Intent.createChooser(sendIntent,
                activity.getResources().getText(R.string.preference_tell_friends_choser_title)));
    }
}
