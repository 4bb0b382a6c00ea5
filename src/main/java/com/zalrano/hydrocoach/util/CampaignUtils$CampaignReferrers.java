/*
 * Holds the referrer value that CampaignUtils accepts for its campaign check.
 */
package com.zalrano.hydrocoach.util;

public interface CampaignUtils$CampaignReferrers {
    String APPDEALS_APPVENT_KALENDAR = "utm_source%3Dappdeals%26utm_medium%3Dappdeals%26utm_campaign%3DAppventsKalendar2015";
}
