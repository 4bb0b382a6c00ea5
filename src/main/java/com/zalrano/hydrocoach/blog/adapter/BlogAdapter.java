/*
 * Feeds the blog RecyclerView with stored posts plus up to three extra rows: a social
 * call-to-action, a partner app recommendation and a load-more footer. Posts are paged in from the
 * database. Once all stored posts are shown, loadMoreDataFromWebOrDb requests the next web page,
 * and web results come back through addItems, which updates the counters and the footer.
 * getItemViewType, getItemCount and convertRecyclerPositionToItemPosition must agree on where the
 * extra rows sit. The social row and the recommendation rotate across adapter instances through
 * stored preferences.
 */
package com.zalrano.hydrocoach.blog.adapter;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewCompat;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.bumptech.glide.Glide;
import com.zalrano.hydrocoach.blog.model.RssItem;
import com.zalrano.hydrocoach.blog.util.BlogConsts;
import com.zalrano.hydrocoach.blog.util.BlogGlideUrlLoader;
import com.zalrano.hydrocoach.blog.util.BlogGtmConsts;
import com.zalrano.hydrocoach.blog.util.BlogUtils;
import com.zalrano.hydrocoach.partners.data.BlogRecommendation;
import com.zalrano.hydrocoach.partners.utils.PartnersPrefs;
import com.zalrano.hydrocoach.partners.utils.PartnersUtils;
import com.zalrano.hydrocoach.preferences.AccountPreferences;
import com.zalrano.hydrocoach.pro.R;
import com.zalrano.hydrocoach.sync.SyncHelper;
import com.zalrano.hydrocoach.util.GoogleAnalyticsUtils;
import com.zalrano.hydrocoach.util.LogUtils;
import com.zalrano.hydrocoach.util.UIUtils;
import com.facebook.share.widget.LikeView;
import com.google.android.gms.plus.PlusOneButton;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class BlogAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    static final String TAG = LogUtils.makeLogTag(BlogAdapter.class);

    protected final Activity mContext;
    /**
     * Posts loaded so far; never null after the constructor, which replaces a null database result
     * with an empty list.
     */
    private List<RssItem> mBlogPosts = null;
    /**
     * Set while a web request is pending; it blocks a second request and makes the footer show its
     * spinner.
     */
    private boolean mIsFetchingFromWeb = false;
    /**
     * Stored post count; while the loaded list is shorter, more posts come from the database
     * rather than the web.
     */
    private int mTotalBlogPostsInDb = 0;
    /**
     * Set once a web fetch returns nothing; after that no web request is made again.
     */
    private boolean mEndOfWebPostsIsReached = false;
    private int mCurrentSocialCallViewType = BlogAdapter$ViewTypes.LIKE_FACEBOOK_FANPAGE;
    /**
     * Recommendation for the partner row, or null for the placeholder; bindPartnerApp and the
     * row's click callback both read it.
     */
    BlogRecommendation mCurrentRecommendation = null;

    public BlogAdapter(Activity mContext, BlogRecommendation[] recommendations) {
        this.mContext = mContext;
        // Runs after mContext is assigned, because the rotation index is read and written through
        // it.
        updatePartnerAppItem(recommendations);
        mTotalBlogPostsInDb = BlogUtils.getTotalBlogPostCountFromDb(mContext);
        mBlogPosts = BlogUtils.getBlogPostsFromDb(mContext, 0, BlogGtmConsts.getInitialLoadCountFromDb());

        if (mBlogPosts == null) mBlogPosts = new ArrayList<RssItem>();

        // Also advances the stored times-shown counter, so the next adapter may pick the other
        // social row.
        setupSocialCallViewType();
    }

    /**
     * Picks valid recommendations round-robin, starting from the index stored at the last pick.
     * Example: with three valid entries and a stored 1, the index becomes 2, so the third entry is
     * shown and 2 is stored; next time 3 is out of range, so the first is shown and 0 is stored.
     * With none valid, the row falls back to the placeholder and -1 is stored, so the next pick
     * starts at 0. No notify call is made here, so a new pick shows once the partner row is
     * rebound.
     */
    public void updatePartnerAppItem(BlogRecommendation[] recommendations) {
        List<BlogRecommendation> validRecommendations = new ArrayList<BlogRecommendation>();
        if(recommendations != null) {
            for(BlogRecommendation recommendation : recommendations) {
                if(PartnersUtils.isValidRecommendation(recommendation.validFrom, recommendation.validTo)) {
                    // only take valid recommendations into account
                    validRecommendations.add(recommendation);
                }
            }
        }

        int index = PartnersPrefs.BlogRecommencation.getLastVisibleIndex(mContext);
        index++; // increase by one for this round
        if(validRecommendations.size() <= 0) {
            mCurrentRecommendation = null;
            PartnersPrefs.BlogRecommencation.setLastVisibleIndex(mContext, -1);
        } else if(index >= 0 && index <= validRecommendations.size() -1) {
            mCurrentRecommendation = validRecommendations.get(index);
            PartnersPrefs.BlogRecommencation.setLastVisibleIndex(mContext, index);
        } else {
            mCurrentRecommendation = validRecommendations.get(0);
            PartnersPrefs.BlogRecommencation.setLastVisibleIndex(mContext, 0);
        }
    }

    /**
     * Unknown types throw, since getItemViewType only returns the five known ones.
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        RecyclerView.ViewHolder holder;
        switch (viewType) {
            case BlogAdapter$ViewTypes.BLOG_POST:
                holder = createBlogPostViewHolder(viewGroup);
                break;
            case BlogAdapter$ViewTypes.LIKE_FACEBOOK_FANPAGE:
                holder = createLikeFacebookFanpageViewHolder(viewGroup);
                break;
            case BlogAdapter$ViewTypes.PLUS_ONE_HYDRO_COACH:
                holder = createPlusOneViewHolder(viewGroup);
                break;
            case BlogAdapter$ViewTypes.LOAD_MORE:
                holder = createLoadMoreViewHolder(viewGroup);
                break;
            case BlogAdapter$ViewTypes.PARTNER_APP:
                holder = createPartnerAppViewHolder(viewGroup);
                break;
            default:
                throw new RuntimeException("not such a viewtype for view type: " + viewType);
        }

        return holder;
    }

    /**
     * Dispatches on the holder's type; only post rows use the position, which
     * getItemFromRecyclerPosition shifts past the extra rows.
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        switch(viewHolder.getItemViewType()) {
            case BlogAdapter$ViewTypes.BLOG_POST:
                bindBlogPostViewHolder((BlogAdapter$BlogPostViewHolder) viewHolder, getItemFromRecyclerPosition(position));
                break;
            case BlogAdapter$ViewTypes.LIKE_FACEBOOK_FANPAGE:
                bindLikeFacebookFanpage((BlogAdapter$LikeFanpageViewHolder) viewHolder);
                break;
            case BlogAdapter$ViewTypes.PLUS_ONE_HYDRO_COACH:
                bindPlusOneViewHolder((BlogAdapter$PlusOneViewHolder) viewHolder);
                break;
            case BlogAdapter$ViewTypes.LOAD_MORE:
                bindLoadMoreViewHolder((BlogAdapter$LoadMoreViewHolder) viewHolder);
                break;
            case BlogAdapter$ViewTypes.PARTNER_APP:
                bindPartnerApp((BlogAdapter$PartnerAppViewHolder) viewHolder, mCurrentRecommendation);
                break;
            default:
                throw new RuntimeException("not such a viewtype at position " + position);
        }
    }

    /**
     * The social slot is checked before the partner slot, and the footer is the last index,
     * blogPostSize + social + 1; all other positions are posts. Example: 10 posts with the social
     * row shown span positions 0 to 12, and 12 is the footer.
     */
    @Override
    public int getItemViewType(int position) {
        int viewType = BlogAdapter$ViewTypes.BLOG_POST;

        if(doShowSocialCalls() && position == BlogGtmConsts.getSocialCallListPosition()) {
            viewType = mCurrentSocialCallViewType;
        } else if(position == BlogGtmConsts.getPartnerAppListPosition()) {
            viewType = BlogAdapter$ViewTypes.PARTNER_APP;
        } else {
            int blogPostSize = mBlogPosts.size();
            if(position == blogPostSize + (doShowSocialCalls() ? 1 : 0) + 1) {
                viewType = BlogAdapter$ViewTypes.LOAD_MORE;
            }
        }

        return viewType;
    }

    /**
     * No posts means no rows at all, not even the partner row or the footer. Otherwise 10 posts
     * with the social row shown give 10 + 1 + 1 + 1 = 13.
     */
    @Override
    public int getItemCount() {
        if(mBlogPosts.size() == 0) {
            return 0;
        } else {
            int socialCallSize = 0;
            if(doShowSocialCalls()) socialCallSize = 1;
            return mBlogPosts.size() + socialCallSize + 1 + 1;
        }
    }



    private BlogAdapter$PlusOneViewHolder createPlusOneViewHolder(ViewGroup viewGroup) {
        View view = LayoutInflater
                .from(viewGroup.getContext())
                .inflate(R.layout.fragment_rssreader_listitem_plus_one_hydrocoach, viewGroup, false);

        BlogAdapter$PlusOneViewHolder pvh = new BlogAdapter$PlusOneViewHolder(view, new BlogAdapter$PlusOneViewHolder.PlusOneClicks() {
            @Override
            public void onPlusOneClicked(View view, int position, BlogAdapter$PlusOneViewHolder holder) {
            }
        });

        return pvh;
    }

    /**
     * On tap, the button's intent is started for a result with request code 1006, so the result
     * comes back to this activity's onActivityResult.
     */
    private void bindPlusOneViewHolder(BlogAdapter$PlusOneViewHolder holder) {
        holder.getPlusOneButton().initialize("https://play.google.com/store/apps/details?id=com.example.app", new PlusOneButton.OnPlusOneClickListener() {
            @Override
            public void onPlusOneClick(Intent intent) {
                LogUtils.LOGD(TAG, "Plus One clicked!");
                if(mContext != null) {
                    mContext.startActivityForResult(intent, 1006);
                }
            }
        });



    }



    private BlogAdapter$LikeFanpageViewHolder createLikeFacebookFanpageViewHolder(ViewGroup viewGroup) {
        View view = LayoutInflater
                .from(viewGroup.getContext())
                .inflate(R.layout.fragment_rssreader_listitem_like_fanpage, viewGroup, false);

        BlogAdapter$LikeFanpageViewHolder pvh = new BlogAdapter$LikeFanpageViewHolder(view, new BlogAdapter$LikeFanpageViewHolder.LikeFanpageClicks() {
            @Override
            public void onLikeFanpageClicked(View view, int position, BlogAdapter$LikeFanpageViewHolder holder) {
            }
        });

        return pvh;
    }

    /**
     * The style and page are applied on every bind, so a recycled holder always shows the same
     * style and page.
     */
    private void bindLikeFacebookFanpage(BlogAdapter$LikeFanpageViewHolder holder) {
        LikeView likeView = holder.getLikeView();
        likeView.setLikeViewStyle(LikeView.Style.BOX_COUNT);
        likeView.setObjectIdAndType("https://www.facebook.com/examplepage", LikeView.ObjectType.PAGE);
    }

    /**
     * The click callback reads mCurrentRecommendation at tap time, so it takes the same branch as
     * bindPartnerApp. It either opens the recommendation's URL with an analytics event, or opens
     * the Instagram profile for the placeholder.
     */
    private BlogAdapter$PartnerAppViewHolder createPartnerAppViewHolder(ViewGroup viewGroup) {
        View view = LayoutInflater
                .from(viewGroup.getContext())
                .inflate(R.layout.fragment_rssreader_listitem_partner_app, viewGroup, false);

        BlogAdapter$PartnerAppViewHolder pvh = new BlogAdapter$PartnerAppViewHolder(view, new BlogAdapter$PartnerAppViewHolder$PartnerAppViewHolderClicks() {
            @Override
            public void onPartnerAppClicked(View view, int position, BlogAdapter$PartnerAppViewHolder holder) {
                if(mCurrentRecommendation != null) {
                    // if it's a recommendation send GA Event and navigate to url
                    GoogleAnalyticsUtils.getInstance(mContext).reportEvent("Recommentation-Blog", mCurrentRecommendation.id, "Partner-App-Item touched from BlopPostList", null);
                    UIUtils.navigateToUrl(mContext, mCurrentRecommendation.url);
                } else {
                    // otherwise navigate to the instagram profile
                    UIUtils.navigateToInstagramProfile(mContext);
                }
            }
        });

        return pvh;
    }

    /**
     * Both branches set every color and text, so a recycled holder keeps nothing from an earlier
     * state. The transparent color in the null branch hides the recommended label.
     */
    private void bindPartnerApp(BlogAdapter$PartnerAppViewHolder holder, BlogRecommendation recommendation) {
        if(recommendation != null) {
            holder.itemView.setBackgroundColor(PartnersUtils.getBackgroundColor(recommendation.backgroundColor));
            holder.title.setTextColor(PartnersUtils.getTitleColor(recommendation.titleColor));
            holder.description.setTextColor(PartnersUtils.getSubtitleColor(recommendation.subtitleColor));
            holder.recommended.setTextColor(PartnersUtils.getTitleColor(recommendation.titleColor));

            holder.title.setText(recommendation.title);
            holder.description.setText(recommendation.description);

            // PartnersUtils.getLogoUrl builds the logo URL from the pattern and the image name; a
            // neutral color shows until the logo loads.
            Glide.with(mContext)
                    .load(PartnersUtils.getLogoUrl("https://assets.example/partners/blogrecommendations/drawables/%s/", recommendation.image, mContext.getResources()))
                    .diskCacheStrategy(BlogConsts.IMAGE_CACHE_STRATEGY)
                    .animate(R.anim.image_fade_in)
                    .placeholder(R.color.bg_light_separator)
                    .into(holder.logo);

        } else {
            holder.itemView.setBackgroundColor(mContext.getResources().getColor(R.color.basic_brown_very_dark));
            holder.title.setTextColor(mContext.getResources().getColor(R.color.text_dark_primary));
            holder.description.setTextColor(mContext.getResources().getColor(R.color.text_dark_secondary));
            holder.recommended.setTextColor(mContext.getResources().getColor(R.color.transparent));

            holder.title.setText(mContext.getResources().getText(R.string.rssPlaceholderInstagramTitle));
            holder.description.setText(mContext.getResources().getText(R.string.rssPlaceholderInstagramMessage));
            holder.logo.setImageResource(R.drawable.ic_social_instagram_launcher);
        }
    }

    /**
     * A tap opens the detail screen for the post at the tapped position, passing the title image
     * for the shared transition.
     */
    private RecyclerView.ViewHolder createBlogPostViewHolder(ViewGroup viewGroup) {
        View view = LayoutInflater
                .from(viewGroup.getContext())
                .inflate(R.layout.fragment_rssreader_listitem, viewGroup, false);

        BlogAdapter$BlogPostViewHolder pvh = new BlogAdapter$BlogPostViewHolder(view, new BlogAdapter$BlogPostViewHolder.BlogPostClicks() {
            @Override
            public void onClicked(View view, int position, BlogAdapter$BlogPostViewHolder holder) {
                BlogUtils.startBlogPostDetailActivity(mContext, getItemFromRecyclerPosition(position), holder.getImgTitle(), true);
            }
        });

        return pvh;
    }

    /**
     * Each view is set or cleared, so a recycled holder shows nothing of the previous post; a null
     * item leaves the row as it was.
     */
    private void bindBlogPostViewHolder(BlogAdapter$BlogPostViewHolder holder, RssItem item) {
        if (item != null) {
            // Suffixing the post id gives each title image a unique transition name for the shared
            // element transition.
            ViewCompat.setTransitionName(holder.getImgTitle(),
                    mContext.getString(R.string.scene_transition_blog_title_image) + "_" + item.id);

            if (!TextUtils.isEmpty(item.title)) {
                holder.getTxtTitle().setText(item.title.trim());
            } else {
                holder.getTxtTitle().setText(null);
            }


            // a post time of -5364666000000L marks an unknown post time
            if (item.postedAt != -5364666000000L) {
                // The final true requests the abbreviated relative format. Without a known time,
                // the author is shown, or nothing.
                holder.getTxtSubtitle().setText(
                        DateUtils.getRelativeTimeSpanString(mContext, item.postedAt, true));
            } else if (!TextUtils.isEmpty(item.author)) {
                holder.getTxtSubtitle().setText(item.author);
            } else {
                holder.getTxtSubtitle().setText(null);
            }

            if (!TextUtils.isEmpty(item.content)) {
                holder.getTxtContent().setText(item.content);
            } else {
                holder.getTxtContent().setText(null);
            }

            // An empty result hides the image with GONE, which also removes its space. Otherwise
            // Glide loads the string through a BlogGlideUrlLoader and center-crops it.
            String imageJson = BlogUtils.getThirdPartyStoreImageUrl(item.imageLink);
            if(TextUtils.isEmpty(imageJson)) {
                holder.getImgTitle().setVisibility(View.GONE);
            } else {
                holder.getImgTitle().setVisibility(View.VISIBLE);

                Glide.with(mContext)
                        .using(new BlogGlideUrlLoader(mContext))
                        .load(imageJson)
                        .diskCacheStrategy(BlogConsts.IMAGE_CACHE_STRATEGY)
                        .animate(R.anim.image_fade_in)
                        .centerCrop()
                        .into(holder.getImgTitle());
            }
        }
    }

    private BlogAdapter$LoadMoreViewHolder createLoadMoreViewHolder(ViewGroup viewGroup) {
        View view = LayoutInflater
                .from(viewGroup.getContext())
                .inflate(R.layout.fragment_rssreader_listitem_load_more, viewGroup, false);

        BlogAdapter$LoadMoreViewHolder pvh = new BlogAdapter$LoadMoreViewHolder(view, new BlogAdapter$LoadMoreViewHolder$LoadMoreClicks() {
            @Override
            public void onGooglePlusClicked(View view, int position, BlogAdapter$LoadMoreViewHolder holder) {
                UIUtils.navigateToGooglePlusPage(mContext);
            }

            @Override
            public void onFacebookClicked(View view, int position, BlogAdapter$LoadMoreViewHolder holder) {
                UIUtils.navigateToFacebookFanpage(mContext);
            }

            @Override
            public void onInstagramClicked(View view, int position, BlogAdapter$LoadMoreViewHolder holder) {
                UIUtils.navigateToInstagramProfile(mContext);
            }
        });

        return pvh;
    }

    /**
     * The text and social buttons show only when no fetch is running and the end of web posts was
     * reached, as after an empty web result; otherwise the spinner shows.
     */
    private void bindLoadMoreViewHolder(BlogAdapter$LoadMoreViewHolder holder) {
        holder.hideProgress(!mIsFetchingFromWeb && mEndOfWebPostsIsReached);
    }

    /**
     * Picks the social row among those not dismissed, rotating by the times-shown count. Example:
     * with both allowed, [like, +1] rotated by 3 becomes [+1, like], so +1 is picked; an even
     * count picks like. With both dismissed, like is used anyway.
     */
    private void setupSocialCallViewType() {
        int timesShown = AccountPreferences.getInstance(mContext).getRssReaderTimesShown();
        // increase shown count for next round
        AccountPreferences.getInstance(mContext).increaseRssReaderTimesShown();

        // initialize list with remaining view types
        List<Integer> remainingViewTypes = new ArrayList<>();
        if(AccountPreferences.getInstance(mContext).getShowRssPlaceholderItemAgain("LikeFacebookFanpage")) {
            remainingViewTypes.add(BlogAdapter$ViewTypes.LIKE_FACEBOOK_FANPAGE);
        }

        if(AccountPreferences.getInstance(mContext).getShowRssPlaceholderItemAgain("PlusOneForHydroCoach")) {
            remainingViewTypes.add(BlogAdapter$ViewTypes.PLUS_ONE_HYDRO_COACH);
        }

        if(remainingViewTypes.size() == 0) {
            mCurrentSocialCallViewType = BlogAdapter$ViewTypes.LIKE_FACEBOOK_FANPAGE;
        } else {
            Collections.rotate(remainingViewTypes, timesShown);
            mCurrentSocialCallViewType = remainingViewTypes.get(0);
        }
    }

    /**
     * The social row shows only when its position is at most the post count plus one. Example: 3
     * posts and a social position of 5 give 5 <= 4, which is false, so the row is left out and
     * getItemCount drops by one.
     */
    private boolean doShowSocialCalls() {
        return mCurrentSocialCallViewType != -1
                && BlogGtmConsts.getSocialCallListPosition() <= mBlogPosts.size() + 1;
    }

    /**
     * Subtracts the extra rows above a position to get an index into mBlogPosts. Example: with the
     * partner row at 2 and the social row at 5 and shown, position 7 maps to 5, position 4 maps to
     * 3, and position 1 stays 1. Subtracting two past the social slot relies on the partner slot
     * lying above it. Positions that match no branch throw.
     */
    private int convertRecyclerPositionToItemPosition(int position) {
        if(doShowSocialCalls() && position > BlogGtmConsts.getSocialCallListPosition()) {
            return position - 2;
        } else if(position > BlogGtmConsts.getPartnerAppListPosition()) {
            return position - 1;
        } else if(position >= 0 && position < mBlogPosts.size()) {
            return position;
        } else {
            throw new RuntimeException("requested blog post position " + position + ". But this position does not exist.");
        }
    }

    final RssItem getItemFromRecyclerPosition(int position) {
        return mBlogPosts.get(convertRecyclerPositionToItemPosition(position));
    }

    /**
     * Only a real change rebinds the footer, the last row, so it switches between spinner and
     * text.
     */
    public void setIsFetchingPostsFromWeb(boolean value) {
        if(value != mIsFetchingFromWeb) {
            mIsFetchingFromWeb = value;

            notifyItemChanged(getItemCount() - 1);
        }
    }

    /**
     * While fewer posts are loaded than stored, the next database page is appended at once.
     * Otherwise a web page is requested only if none is pending, the end was not reached and the
     * device is online. The fetching flag stays set until addItems gets a web result.
     */
    public void loadMoreDataFromWebOrDb() {
        // load more items from db, if there are items in db, which were not loaded yet
        if(mBlogPosts.size() < mTotalBlogPostsInDb) {
            List<RssItem> blogPostsFromDb = BlogUtils.getBlogPostsFromDb(mContext, mBlogPosts.size(), BlogGtmConsts.getMoreLoadCountFromDb());
            addItems(blogPostsFromDb, false, true);
        } else {
            // if currently are no posts fetched from the web
            // make a request to the web service to get more items
            if(!mIsFetchingFromWeb && !mEndOfWebPostsIsReached && SyncHelper.isOnline(mContext)) {
                setIsFetchingPostsFromWeb(true);

                // Pages count from 1 with integer division: 45 stored posts and a page size of 20
                // give 45 / 20 + 1 = 3.
                int nextPage = mTotalBlogPostsInDb / BlogGtmConsts.getRssPageSize() + 1;
                BlogUtils.startRequestingBlogPostsFromWeb(mContext, nextPage);
            }
        }
    }

    /**
     * Web batches raise the stored count even when they are not appended, so the next
     * loadMoreDataFromWebOrDb pages them in from the database. A null or empty web batch marks the
     * end of web posts; an empty database batch changes nothing.
     */
    public void addItems(List<RssItem> items, boolean loadedFromWeb, boolean addAtTheBottom) {
        LogUtils.LOGD(TAG, "[ADD POSTS] count: " + (items != null ? items.size() : 0) + " fetchedFromWeb: " + loadedFromWeb + " addItemsBelow: " + addAtTheBottom);

        if(items != null && items.size() != 0) {
            int startSize = mBlogPosts.size();
            int addedSize = items.size();

            if(addAtTheBottom) {
                mBlogPosts.addAll(startSize, items);
                // A full refresh is used, since more posts also move the footer and can make the
                // social row appear.
                notifyDataSetChanged();
            }

            if(loadedFromWeb) {
                mTotalBlogPostsInDb += items.size();
                setIsFetchingPostsFromWeb(false);
            }

        } else if(loadedFromWeb){
            mEndOfWebPostsIsReached = true;
            setIsFetchingPostsFromWeb(false);
        }
    }
}
