/*
 * A callback pair telling a listener whether an ad arrived or failed.
 */
package com.brivora.banner;

public interface AdNotification {
	void didReceiveAd();
	void didFailToReceiveAd();
}
