/*
 * Callbacks through which banners report failures, pings, closes, refresh timeouts and reloads to
 * their owner.
 */
package com.brivora.banner;

interface BannerNotification
{	
	 void didReceivefail();
	 void doPing(final String direccionPing);
	 void didOutIntersticial();
	 void didTimeRefreshOut();
	 void didOnReload();
	 void didUserCloseAd();
}
