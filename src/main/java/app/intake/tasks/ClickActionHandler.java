/*
 * Routes click events from several screens through one listener class. The constructor fixes a
 * target and an actionId, and onClick switches on actionId, casts target to the type that branch
 * expects and works on that screen's fields and methods directly. Branches differ in what they
 * guard: some check the view, its id or its enabled state, while others assume the cast and the
 * view are valid. Dialog buttons are wired to DialogDismissListener, and analytics go through
 * EventHelper.
 */
package app.intake.tasks;

import com.zalrano.hydrocoach.R;

import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.zalrano.hydrocoach.share.data.realtimedatabase.entities.PublicUser;
import com.zalrano.hydrocoach.share.data.realtimedatabase.entities.UserData;
import com.zalrano.hydrocoach.ui.MainActivity;
import com.zalrano.hydrocoach.ui.firstuse.CustomGoalActivity;
import com.zalrano.hydrocoach.ui.intake.CupActivity;
import com.zalrano.hydrocoach.ui.pro.ProActivity;
import com.zalrano.hydrocoach.ui.pro.ProDiscountActivity;
import com.zalrano.hydrocoach.ui.pro.subscription.SubscribeActivity;
import com.zalrano.hydrocoach.ui.team.PublicProfileActivity;
import com.zalrano.hydrocoach.ui.team.friend.FriendDetailActivity;

import app.diary.DiaryPagerFragment;
import app.events.AnalyticsBundle;
import app.events.EventHelper;
import app.intake.FriendListAdapter;
import app.intake.IntakeViewHolder;
import app.runtime.AppConfig;
import app.team.TeamFragment;

import app.handlers.ProfileTaskHandler;
import app.billing.ProFeature;
import app.prefs.AppPreferences;
import app.util.AmountComparator;
import util.BaseClickListener;
import app.units.UnitType;
import app.units.GoalUnitConverter;

import java.util.Locale;

/**
 * actionId decides both the behaviour and the type target is cast to: 0 CupActivity, 1
 * ProActivity, 2 ProDiscountActivity, 3 TeamFragment, 4 IntakeViewHolder, 5 MainActivity, 6
 * DiaryPagerFragment, anything else CustomGoalActivity. A mismatched pair throws ClassCastException
 * on click.
 */
public final class ClickActionHandler extends BaseClickListener
{
	/**
	 * Fixed at construction, so a given instance always runs the same branch on every click.
	 */
	public final int actionId;
	public final Object target;

	public ClickActionHandler(Object target, int actionId)
	{
		super();
		this.actionId = actionId;
		this.target = target;
	}

	@Override
	public final void onClick(View view)
	{
		switch (this.actionId)
		{
			case 0:
			{
				// The dialog context comes from the clicked view, but strings, resources and the
				// amount formatter come from the cast CupActivity.
				AlertDialog.Builder builder = new AlertDialog.Builder(view.getContext());
				final CupActivity activity = (CupActivity) target;
				final String title = activity.getString(R.string.cup_factor_info_title);
				builder.setTitle(title);
				String summary 	= activity.getResources().getString(R.string.cup_factor_info_summary);
				String motivation 	= activity.getResources().getString(R.string.cup_factor_info_motivation);
				final Resources resources = activity.getResources();
				// The example amount depends on the unit: US users get
				// GoalUnitConverter.fromOunces(12.0), all others the fixed long 500000000; ofGoal
				// below is percentOf(50, that same amount), formatted the same way.
				final String maxIntakeFormatted = activity.amountFormatter.format(activity.unitType == UnitType.US ? GoalUnitConverter.fromOunces(12.0) : 500000000L);
				final String is100Percent = String.format(Locale.getDefault(), "%d", 50);
				final String ofGoal = activity.amountFormatter.format(AmountComparator.percentOf(50, activity.unitType == UnitType.US ? GoalUnitConverter.fromOunces(12.0) : 500000000L));
				String info 	= resources.getString(R.string.cup_factor_info_example, maxIntakeFormatted, is100Percent, ofGoal);
				// Summary and motivation are separated by a blank line, and the formatted example
				// follows on the next line.
				final String message = String.format("%1$s\n\n%2$s\n%3$s", summary, motivation, info);
				builder.setMessage(message);
				builder.setCancelable(true);
				builder.setPositiveButton(view.getContext().getString(android.R.string.ok), new DialogDismissListener(1));
				builder.create().show();
				return;
			}
			case 1:
				// Only this branch and case 3 guard against a null view.
				if (view != null)
				{
					int id = view.getId();
					if (id == R.id.pro_buy)
					{
						ProFeature proFeature = null;
						// An untagged button, or a user whose data already reports pro features,
						// gets the non-cancelable "already owned" layout instead of a checkout.
						if (view.getTag() == null || UserData.getHasProFeatures(AppConfig.getTracker().userData))
						{
							((ProActivity) target).showLoading(false);
							AlertDialog.Builder builder = new AlertDialog.Builder((ProActivity) target, R.style.AppDialogTheme);
							builder.setView(R.layout.pro_already_owned);
							builder.setCancelable(false);
							builder.create().show();
						}
						else
						{
							// The view tag holds a product id that is compared with each
							// ProFeature.productId; an empty tag or no match leaves proFeature
							// null, and the click then does nothing further.
							String proFeatureKey = String.valueOf(view.getTag());
							if (!TextUtils.isEmpty(proFeatureKey))
							{
								for (ProFeature proFeatures : ProFeature.values())
								{
									if (proFeatureKey.equals(proFeatures.productId))
									{
										proFeature = proFeatures;
										break;
									}
								}
							}
							if (proFeature != null)
							{
								((ProActivity) target).showLoading(false);
								AppPreferences.getInstance(view.getContext()).recordBeginCheckout(proFeature);
								EventHelper eventHelper = EventHelper.getInstanceWithAnalytics(view.getContext());
								ProActivity proView = (ProActivity) target;
								final int proSection = proView.launchProSection;
								final int callerId = proView.caller;
								final boolean purchasedNoAds = proView.purchasedNoAds;
								final long timeProScreenAppeared = proView.timeProScreenAppeared;
								// The count is read after recordBeginCheckout, so it reflects
								// whatever that call stored for this feature.
								int counter = AppPreferences.getInstance(view.getContext()).getBeginCheckoutCount(proFeature);
								final AnalyticsBundle analyticsBundle = AppPreferences.getInstance(view.getContext()).getAnalyticsBundle();
								final ProFeature proFeature1 = proFeature;
								eventHelper.getClass();
								final Bundle bundle = new Bundle();
								final String caller = androidx.fragment.app.s.j(callerId);
								bundle.putString("caller", caller);
								bundle.putString("launch_pro_section", androidx.fragment.app.s.l(proSection));
								bundle.putString("item_id", proFeature1.productId);
								bundle.putString("item_name", proFeature1.getItemName());
								bundle.putInt("begin_checkout_total_count", counter);
								bundle.putBoolean("purchased_no_ads", purchasedNoAds);
								// This path always reports -1 for swipe count and selected
								// section.
								bundle.putInt("manual_swipe_count", -1);
								bundle.putInt("selected_pro_section", -1);
								// Elapsed time in whole seconds, truncated: for example 12750 ms
								// after the screen appeared gives 12.75f and then 12.
								float l = ((float) (System.currentTimeMillis() - timeProScreenAppeared)) / 1000.0f;
								int secondsUntilBegin = (int) l;
								bundle.putInt("seconds_until_begin_checkout", secondsUntilBegin);
								// Launch counts from the stored analytics bundle are merged in
								// before the event is logged.
								EventHelper.putLaunchCounts(analyticsBundle, bundle);
								eventHelper.logEvent("begin_checkout", bundle);
							}
						}
					}
					else if (id == R.id.pro_purchase_info)
					{
						AlertDialog.Builder builder = new AlertDialog.Builder((ProActivity) target, R.style.AppDialogTheme);
						builder.setMessage(R.string.pro_purchase_info_message);
						builder.setCancelable(true);
						// DialogDismissListener(13) only dismisses the dialog.
						builder.setPositiveButton(R.string.dialog_close, new DialogDismissListener(13));
						builder.create().show();
					}
				}
				return;
			case 2:
				// Other view ids in this branch are ignored.
				if (view.getId() == R.id.pro_discount_accept)
				{
					ProDiscountActivity activity = (ProDiscountActivity) target;
					activity.discountAccepted = true;
					Intent intent = new Intent();
					// The activity's caller value is passed through a helper and stored under
					// "pro.discount.caller".
					intent.putExtra("pro.discount.caller", androidx.fragment.app.s.n(activity.caller));
					Bundle offer = new Bundle();
					// With no offer the result still carries an empty bundle, so extras never fail
					// on a null offer.
					if (activity.offer != null) {
						activity.offer.addToBundle(offer);
					}
					intent.putExtras(offer);
					// -1 is Activity.RESULT_OK; the result is set before finish so the launching
					// screen receives it.
					activity.setResult(-1, intent);
					activity.finish();
				}
				return;
			case 3:
				// Clicks on disabled views are dropped.
				if (view != null && view.isEnabled())
				{
					TeamFragment f = (TeamFragment) target;
					f.onButtonClicked();
				}
				return;
			case 4:
			{
				// The chain runs from the view holder's callback to its owner, which is cast to
				// FriendListAdapter, then to the adapter's listener and that listener's fragment.
				// Any null link ends the click silently.
				IntakeViewHolder callback = (IntakeViewHolder) target;
				app.callback.ItemCallback handler = callback.callback;
				if (handler != null)
				{
					// The position is read at click time, so it matches the row as it is currently
					// bound.
					int positionOnClick = callback.getAdapterPosition();
					FriendListAdapter adapter = (FriendListAdapter) handler.owner;
					app.team.TeamDataListener listener = adapter.listener;
					if (listener != null)
					{
						PublicUser friend = adapter.getItem(positionOnClick);
						if (friend != null)
						{
							Fragment fragment = (TeamFragment) listener.fragment;
							if (fragment.getActivity() != null)
							{
								// Row 0 opens PublicProfileActivity with no extras; any other row
								// opens FriendDetailActivity with that friend's id under
								// "fried_user_id". The distinct request codes 1092 and 1094 keep
								// the two results apart.
								if (positionOnClick == 0)
								{
									FragmentActivity activity = fragment.getActivity();
									fragment.startActivityForResult(new Intent(activity, PublicProfileActivity.class), 1092);
								}
								else
								{
									FragmentActivity activity = fragment.getActivity();
									String userId = friend.getUserId();
									Intent intent = new Intent(activity, FriendDetailActivity.class);
									intent.putExtra("fried_user_id", userId);
									fragment.startActivityForResult(intent, 1094);
								}
							}
						}
					}
				}
				return;
			}
			case 5:
			{
				MainActivity activity = (MainActivity) target;
				// The event is logged with no parameters, and then the activity and a fixed string
				// are handed to a helper.
				EventHelper.getInstanceWithAnalytics(activity).logEvent("scelta_install_pressed", null);
				com.google.common.util.concurrent.v_2.C(activity, "https://play.google.com/store/apps/details?id=app.weighttracker.scelta&referrer=utm_source%3Dhydrocoach-android-app%26utm_medium%3Dhydrocoach-android-nav%26utm_campaign%3Dhydrocoach-android-nav");
				return;
			}
			case 6:
			{
				Fragment fragment = (DiaryPagerFragment) target;
				if (fragment.getActivity() != null)
				{
					// Started from the hosting activity rather than the fragment, so the result
					// under 1041 goes to the activity's onActivityResult. Nothing happens while
					// the fragment is detached.
					fragment.getActivity().startActivityForResult(SubscribeActivity.createIntent(view.getContext(), 2, 19), 1041);
				}
				return;
			}
			// Any unlisted actionId treats target as CustomGoalActivity and simulates a back
			// press.
			default:
				((CustomGoalActivity) target).onBackPressed();
		}
	}
}
