/*
 * Shows one page of a three-page pro-upgrade pager, with a sale badge and purchase-state overlays.
 * onCreateView reads the section index, purchase flags and discount from the arguments bundle,
 * inflates the layout for that section, caches its views in public fields, then runs setProduct
 * and setPurchaseState so the views match the stored state. Both setters store their values and
 * update only views that are already cached, so they can be called before the view exists.
 */
package com.zalrano.hydrocoach.ui.pro;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.shared.data.billing.sale.model.SaleDiscount;
import app.shared.text.builder.StringBuilderFactory;

import com.zalrano.hydrocoach.analytics.BaseScreenTrackerV4Fragment;
import com.zalrano.hydrocoach.pro.R;

import java.util.Locale;

public class ProPageFragmentHydrillo extends BaseScreenTrackerV4Fragment {
    public int section = 0;
    public SaleDiscount product = null;
    public boolean purchased = false;
    public boolean upgrade = false;
    public boolean includedFeaturePurchased = false;

    public View discountLayout;
    public TextView discountTitle;
    public View purchasedLayout;
    public LinearLayout list;
    public View purchasedCheck;
    public View featurePurchasedLayout;
    public View featureNotPurchasedLayout;

    @Override
    public String getScreenName() {
        // Section is zero-based but the screen name is one-based, so section 0 is tracked as
        // "ProPageFragment1".
        return StringBuilderFactory.create("ProPageFragment").append(String.valueOf(section + 1)).toString();
    }

    public void setProduct(SaleDiscount pr)
    {
        product = pr;

        if(discountTitle != null && discountLayout != null)
        {
            // The badge appears only for a product with a non-empty SKU; a 30 percent discount
            // shows "-30% SALE". INVISIBLE keeps the badge's space so the layout does not shift.
            if(product != null && !TextUtils.isEmpty(product.getSku()))
            {
                discountTitle.setText(String.format(Locale.US, "-%d%% SALE", product.getPercent()));
                discountLayout.setVisibility(View.VISIBLE);
            }
            else
            {
                discountLayout.setVisibility(View.INVISIBLE);
            }
        }
    }

    public void setPurchaseState(boolean purchased, boolean upgrade, boolean includedFeaturePurchased)
    {
        this.purchased = purchased;
        this.upgrade = upgrade;
        this.includedFeaturePurchased = includedFeaturePurchased;

        if(purchasedLayout != null)
        {
            purchasedLayout.setVisibility(purchased ? View.VISIBLE : View.INVISIBLE);
        }

        // Dim the feature list once the product is owned
        if(list != null)
        {
            list.setAlpha(purchased ? 0.2f : 1.0f);
        }

        if(purchasedCheck != null)
        {
            purchasedCheck.setVisibility(purchased ? View.VISIBLE : View.INVISIBLE);
        }

        if(featurePurchasedLayout != null && featureNotPurchasedLayout != null)
        {
            // Exactly one of the two feature layouts is visible: the purchased one only when the
            // included feature is owned but the full product is not. In every other case the other
            // one shows. GONE frees the hidden layout's space.
            featurePurchasedLayout.setVisibility((!this.purchased && includedFeaturePurchased) ? View.VISIBLE : View.GONE);
            featureNotPurchasedLayout.setVisibility((this.purchased || !includedFeaturePurchased) ? View.VISIBLE : View.GONE);
        }
    }

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        if(getArguments() != null)
        {
            section = getArguments().getInt("arg_pro_page_section", 0);
            purchased = getArguments().getBoolean("arg_pro_page_purchased", false);
            upgrade = getArguments().getBoolean("arg_pro_page_upgrade", false);
            includedFeaturePurchased = getArguments().getBoolean("arg_pro_page_included_feat_purchased", false);
            product = SaleDiscount.parseFromBundle(getArguments());
        }

        View view;

        // Sections 1 and 2 map to pages 2 and 3; section 0 and any other value fall back to page
        // 1.
        switch (section)
        {
            case 1: view = inflater.inflate(R.layout.activity_pro_page_2_hydrillo, container, false); break;
            case 2: view = inflater.inflate(R.layout.activity_pro_page_3_hydrillo, container, false); break;
            default: view = inflater.inflate(R.layout.activity_pro_page_1_hydrillo, container, false); break;
        }

        // findViewById returns null for ids missing from the inflated layout, which is why both
        // setters null-check every cached view.
        discountLayout = view.findViewById(R.id.pro_discount_layout);
        discountTitle = (TextView)view.findViewById(R.id.pro_discount_title);
        purchasedLayout = view.findViewById(R.id.pro_purchased_layout);
        list = (LinearLayout)view.findViewById(R.id.list);
        purchasedCheck = view.findViewById(R.id.pro_purchased_check);
        featurePurchasedLayout = view.findViewById(R.id.feature_purchased_layout);
        featureNotPurchasedLayout = view.findViewById(R.id.feature_not_purchased_layout);

        // Applies the state read from the arguments now that the views are cached.
        setProduct(product);
        setPurchaseState(purchased, upgrade, includedFeaturePurchased);

		return view;
	}
}
