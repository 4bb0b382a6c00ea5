package com.zalrano.hydrocoach.adapter;

import android.content.Context;
import android.graphics.drawable.StateListDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalrano.hydrocoach.blog.util.BlogUtils;
import com.zalrano.hydrocoach.preferences.AccountPreferences;
import com.zalrano.hydrocoach.pro.R;
import com.zalrano.hydrocoach.util.InvitationUtils;

/**
 * Each row is chosen by an integer id from the array, not by its position: 1, 2, 4 and 5 are icon
 * rows, 3 is the blog, 6 no ads, 7 pro, 8 the separator, 9 settings, 10 feedback and 12 partner
 * apps. Reordering the array reorders the drawer.
 */
public class NavDrawerListAdapter extends ArrayAdapter<Integer> {

	private final Context context;
	private final Integer[] Ids;
	private final int rowResourceId;
	private final boolean isPro;
	private final boolean isNoAds;
	private final boolean showPartnerApps;
	private final boolean canDoInvitePromo;

	private int mNewBlogItemsCount;

	/**
	 * Premium, no-ads, partner-app and invite-promo flags are read once here. A change to those
	 * preferences shows only after a new adapter is built.
	 */
	public NavDrawerListAdapter(Context context, int layoutResourceId,
			Integer[] objects) {
		super(context, layoutResourceId, objects);
		this.context = context;
		this.rowResourceId = layoutResourceId;
		this.Ids = objects;
		this.isPro = AccountPreferences.getInstance(context).getIsPremium();
		this.isNoAds = AccountPreferences.getInstance(context).getNoAds();
		this.showPartnerApps = BlogUtils.doShowParnterAppRecommendation(context);
		this.canDoInvitePromo = InvitationUtils.canDoInvitePromo(context);

		// -1 means that we didn't initialize the new blog items count yet
		mNewBlogItemsCount = -1;
	}

	/**
	 * Separator rows cannot be clicked. The id is unboxed for the comparison, so a null entry in
	 * the array throws.
	 */
	@Override
	public boolean isEnabled(int position) {
		// id 8 is the separator
		if (Ids[position] != 8) {
			return true;
		}
		return false;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		// A new row is inflated on every call and convertView is never reused, so each id can pick
		// its own layout freely.
		View rowView = null;
		int currViewId = Ids[position];

		// The order of the checks matters. Id 3 must be tested before the final "<= 5" branch, or
		// the blog row would get the generic icon layout.
		if (currViewId == 8) {
			// separator
			rowView = inflater.inflate(R.layout.nav_drawer_seperator_item,
					parent, false);
		} else if (currViewId == 12) {
			// recommended partner apps
			if (showPartnerApps) {
				rowView = inflater.inflate(R.layout.nav_drawer_list_item_iconless,
						parent, false);
				TextView textView = (TextView) rowView.findViewById(R.id.textView);
				// set text
				textView.setText(R.string.nav_title_recommended);
			} else {
				// Hidden rows still inflate a placeholder instead of being dropped. The array
				// length and the position-to-id mapping therefore stay the same whatever the flags
				// are.
				rowView = inflater.inflate(
						R.layout.nav_drawer_list_item_placeholder, parent, false);
			}

		} else if (currViewId == 10 || currViewId == 9) {
			// iconless feedback and settings items
			rowView = inflater.inflate(R.layout.nav_drawer_list_item_iconless,
					parent, false);

			switch (currViewId) {
			case 10:
				TextView textView1 = (TextView) rowView
						.findViewById(R.id.textView);
				// set text
				textView1.setText(R.string.nav_title_feedback);
				break;
			case 9:
				TextView textView2 = (TextView) rowView
						.findViewById(R.id.textView);
				// set text
				textView2.setText(R.string.nav_title_settings);
				break;
			default:
				break;
			}

		} else if (currViewId == 7 || currViewId == 6) {

			switch (currViewId) {
			case 7:
				// pro
				if (isPro) {
					// Pro users keep the slot, but it shows the placeholder.
					rowView = inflater.inflate(R.layout.nav_drawer_list_item_placeholder, parent,
							false);
				} else {
					rowView = inflater.inflate(rowResourceId, parent, false);
					TextView textView = (TextView) rowView
							.findViewById(R.id.textView);
					// set text
					textView.setText(R.string.nav_title_pro);

					// set drawable for nav item
					StateListDrawable drawable = new StateListDrawable();
					// A StateListDrawable uses the first state that matches, and the empty state
					// set matches everything. The checked icon must be added before the default
					// one, or it never shows.
					drawable.addState(new int[] { android.R.attr.state_checked },
							parent.getResources().getDrawable(
									R.drawable.ic_menu_pro_primary));
					drawable.addState(new int[] {},
							parent.getResources().getDrawable(
									R.drawable.ic_menu_pro_red));

					// get icon view and set its drawable
					ImageView imageView = (ImageView) rowView
							.findViewById(R.id.imageView);
					imageView.setImageDrawable(drawable);
				}
				break;
			case 6:
				// no ads
				if (isNoAds) {
					rowView = inflater.inflate(R.layout.nav_drawer_list_item_placeholder, parent,
							false);
				} else {
					rowView = inflater.inflate(rowResourceId, parent, false);
					TextView textView = (TextView) rowView
							.findViewById(R.id.textView);
					// set text
					textView.setText(R.string.nav_title_no_ads);

					// set drawable for nav item
					StateListDrawable drawable = new StateListDrawable();
					drawable.addState(new int[] { android.R.attr.state_checked },
							parent.getResources().getDrawable(
									R.drawable.ic_menu_remove_ads_primary));
					drawable.addState(new int[] {},
							parent.getResources().getDrawable(
									R.drawable.ic_menu_remove_ads_gray));

					// get icon view and set its drawable
					ImageView imageView = (ImageView) rowView
							.findViewById(R.id.imageView);
					imageView.setImageDrawable(drawable);
				}
				break;
			default:
				break;
			}

		} else if (currViewId == 3) {
			// blog
			rowView = inflater.inflate(R.layout.nav_drawer_list_item_blog, parent, false);

			// set drawable for nav item
			StateListDrawable drawable = new StateListDrawable();
			drawable.addState(new int[] { android.R.attr.state_checked },
					parent.getResources().getDrawable(
							R.drawable.ic_menu_tips_primary));
			drawable.addState(new int[] {},
					parent.getResources().getDrawable(
							R.drawable.ic_menu_tips_gray));

			// get icon view and set its drawable
			ImageView iconView = (ImageView) rowView
					.findViewById(R.id.imageView);
			iconView.setImageDrawable(drawable);

			// get text view and set its text
			TextView textView = (TextView) rowView
					.findViewById(R.id.textView);
			// set text
			textView.setText(R.string.blog_name);

			// get new posts text view and set its text (show the number of new posts)
			TextView newPostsText = (TextView) rowView.findViewById(R.id.tagNewItemsCount);
			// The badge shows only for the new-feature text or for a count above zero.
			boolean hideText = true;
            // this last visit time marks the rss reader as a new feature instead of showing the new post count
            if (AccountPreferences.getInstance(context).getRssReaderLastTimeUserVisitedBlogPosts() == -5364666000000L) {
				newPostsText.setText(context.getString(R.string.rss_new_feature));
				hideText = false;
            } else {
				// The count is read from preferences once, on the first blog-row render. After
				// that only setNewBlogItemsCount changes it.
				if (mNewBlogItemsCount == -1) {
					// initialize the new blog items on first call of view inflation
					mNewBlogItemsCount = AccountPreferences.getInstance(context).getRssReaderActualUnreadNewPostCount();
				}

				// A count of 0 is still written as "0" but stays hidden.
				newPostsText.setText(String.valueOf(mNewBlogItemsCount));
				if (mNewBlogItemsCount > 0)
					hideText = false;
			}
			// INVISIBLE rather than GONE keeps the badge's space, so the row text does not shift
			// when the count appears.
			newPostsText.setVisibility(hideText ? View.INVISIBLE : View.VISIBLE);

		} else if (currViewId <= 5) {
			rowView = inflater.inflate(rowResourceId, parent, false);

			// get icon view
			ImageView iconView = (ImageView) rowView
					.findViewById(R.id.imageView);

			// get text view
			TextView textView = (TextView) rowView
					.findViewById(R.id.textView);

			// check and set texts and icons
			switch (currViewId) {
			case 5:
				// invite friends
				// set text
				if (canDoInvitePromo) {
					textView.setText(R.string.nav_title_get_pro_for_free);
				} else {
					textView.setText(R.string.nav_title_invite_friends);
				}

				// set drawable for nav item
				StateListDrawable drawable = new StateListDrawable();
				// With the invite promo both states use the same yellow icon, so checking the row
				// does not change its icon.
				if (canDoInvitePromo) {
					drawable.addState(new int[]{android.R.attr.state_checked},
							parent.getResources().getDrawable(
									R.drawable.ic_menu_promotion_code_yellow));
					drawable.addState(new int[]{},
							parent.getResources().getDrawable(
									R.drawable.ic_menu_promotion_code_yellow));
				} else {
					drawable.addState(new int[]{android.R.attr.state_checked},
							parent.getResources().getDrawable(
									R.drawable.ic_menu_invite_blue));
					drawable.addState(new int[]{},
							parent.getResources().getDrawable(
									R.drawable.ic_menu_invite_gray));
				}

				// set icon drawable
				iconView.setImageDrawable(drawable);
				break;
			case 4:
				// set text
				textView.setText(R.string.nav_title_achievements);

				// set drawable for nav item
				StateListDrawable drawable1 = new StateListDrawable();
				drawable1.addState(new int[] { android.R.attr.state_checked },
						parent.getResources().getDrawable(
								R.drawable.ic_menu_achievements_primary));
				drawable1.addState(new int[] {},
						parent.getResources().getDrawable(
								R.drawable.ic_menu_achievements_gray));

				// set icon drawable
				iconView.setImageDrawable(drawable1);
				break;
			case 2:
				// set text
				textView.setText(R.string.nav_title_statistic);

				// set drawable for nav item
				StateListDrawable drawable2 = new StateListDrawable();
				drawable2.addState(new int[] { android.R.attr.state_checked },
						parent.getResources().getDrawable(
								R.drawable.ic_menu_statistic_primary));
				drawable2.addState(new int[] {},
						parent.getResources().getDrawable(
								R.drawable.ic_menu_statistic_gray));

				// set icon drawable
				iconView.setImageDrawable(drawable2);
				break;
			case 1:
				// set text
				textView.setText(R.string.nav_title_diary);

				// set drawable for nav item
				StateListDrawable drawable4 = new StateListDrawable();
				drawable4.addState(new int[] { android.R.attr.state_checked },
						parent.getResources().getDrawable(
								R.drawable.ic_menu_date_primary));
				drawable4.addState(new int[] {}, parent.getResources()
						.getDrawable(R.drawable.ic_menu_date_gray));

				// set icon drawable
				iconView.setImageDrawable(drawable4);
				break;
			default:
				break;
			}
		}

		return rowView;
	}

	public int getNewBlogItemsCount() {
		return mNewBlogItemsCount;
	}

	/**
	 * This redraws the rows so the blog badge updates. Passing -1 makes the next blog-row render
	 * read the count from preferences again.
	 */
	public void setNewBlogItemsCount(int newBlogItemsCount) {
		this.mNewBlogItemsCount = newBlogItemsCount;
		this.notifyDataSetChanged();
	}
}
