/*
 * Holds an immutable cup theme: its id, title, premium flag and billing SKU, whose non-empty
 * values CupHolder collects.
 */
package com.zalrano.hydrocoach.share.utils.intake;

public class CupTheme {
	public final int id;
  public final String title;
	public final boolean isPremium;
	public final String billingSku;

	public CupTheme(int id, String title, boolean premium, String sku) {
		this.id = id;
		this.title = title;
		this.isPremium = premium;
		this.billingSku = sku;
	}

}
