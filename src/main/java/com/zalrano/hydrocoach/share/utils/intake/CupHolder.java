/*
 * Keeps a process-wide registry of the cup themes and types built by CupDef, plus store prices
 * keyed by SKU. The constructor collects the billing SKU of every theme that has one, and
 * getCupTypeNullSafe resolves a type id through a chain of fallbacks ending at type 3050.
 */
package com.zalrano.hydrocoach.share.utils.intake;

import android.text.TextUtils;
import android.util.SparseArray;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CupHolder {
		private static CupHolder sInstance;

    Map<String, String> cupThemePrices = null;

    public final SparseArray<CupTheme> cupThemes = CupDef.createCupThemes();
    public final SparseArray<CupType> cupTypes = CupDef.createDefaultCupTypes();
    public final CupTypeBase[] cupTypesSorted = CupDef.createSortedCupTypes();

		public final List<String> cupThemeSkus = new ArrayList<>();

    public static CupHolder getInstance() {
			if(sInstance == null) {
				// Created on the first call; later calls reuse the same instance and its price
				// map.
				sInstance = new CupHolder();
			}
			return sInstance;
		}

		private CupHolder() {
      // Field initializers run before this body, so cupThemes is already filled, and SparseArray
      // walks its keys in ascending order, which fixes the order of cupThemeSkus.
      for (int i = 0; i < cupThemes.size(); i++) {
        CupTheme cupTheme = cupThemes.get(cupThemes.keyAt(i));
        if (!TextUtils.isEmpty(cupTheme.billingSku)) {
          cupThemeSkus.add(cupTheme.billingSku);
        }
      }
    }

	  public CupType getCupTypeNullSafe(int cupTypeId) {
	  	return getCupTypeNullSafe(cupTypeId, null, null, null);
	  }
	  public CupType getCupTypeNullSafe(int cupTypeId, Integer cupTypeId2) {
		  return getCupTypeNullSafe(cupTypeId, null, cupTypeId2, null);
	  }
	  public CupType getCupTypeNullSafe(int cupTypeId, Integer unit, Integer amount) {
		  return getCupTypeNullSafe(cupTypeId, unit, null, amount);
	  }
	  public CupType getCupTypeNullSafe(int cupTypeId, Integer unit, Integer cupTypeId2, Integer amount) {
		  // Tries cupTypeId, then cupTypeId2, then a migration id computed from amount and unit
		  // with 3050 as its third argument, then 3050 itself; the result is null only if type
		  // 3050 is missing too.
		  CupType cupType = cupTypes.get(cupTypeId);
		  if (cupType == null && cupTypeId2 != null) {
			  cupType = cupTypes.get(cupTypeId2);
		  }
		  if (cupType == null && amount != null && unit != null) {
		  	cupType = cupTypes.get(CupType.getBasicCupTypeIdForMigration(amount, unit, 3050));
			}
			if (cupType == null) {
			  cupType = cupTypes.get(3050);
		  }
	  	return cupType;
	  }

    public void setCupThemePrice(String sku, String price) {
      // Only non-empty prices for SKUs starting with cuptheme_ are kept, and a second call for the
      // same SKU overwrites the earlier price.
      if (!TextUtils.isEmpty(sku) && !TextUtils.isEmpty(price) && sku.startsWith("cuptheme_")) {
        if (cupThemePrices == null) {
          cupThemePrices = new HashMap<>();
        }
        cupThemePrices.put(sku, price);
      }
    }

    public String getCupThemePrice(String sku) {
      // Returns null for an empty SKU, for any SKU before a price has been set, and for an unknown
      // SKU.
      return (!TextUtils.isEmpty(sku) && cupThemePrices != null && cupThemePrices.containsKey(sku)) ? cupThemePrices.get(sku) : null;
    }

}
