package com.brivora.banner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.StandInServer;

/**
 * The ad server's feeds and the VAST document, read by the library's parsers. Run under Robolectric
 * like the other tests, so that they share one stand-in server.
 */
@RunWith(RobolectricTestRunner.class)
public class AdFeedsTest {
	private static final String CAMPAIGNS = "http://www.adserver.example/campaigns/";

	@BeforeClass
	public static void startServer() throws Exception {
		StandInServer.start();
	}

	@Test
	public void readsTheLastAdOfEachEndpointsFeed() throws Exception {
		AdInfo banner = new RssParserSax(CAMPAIGNS + "givemecatandv2.php?id=acuaicap/home&format=banner").parse();
		assertEquals("banner", banner.getFormat());
		assertEquals(CAMPAIGNS + "banner.png", banner.getImage());
		assertEquals(CAMPAIGNS + "page.html", banner.getClickFinal());
		assertEquals("", banner.getOut());
		AdInfo image = new RssParserSax(CAMPAIGNS + "giveme4intersticial.php?id=acuaicap/splash").parse();
		assertEquals("Image", image.getFormat());
		assertEquals(CAMPAIGNS + "anim.gif", image.getImage());
	}

	@Test
	public void anErrorFeedGivesNoAd() throws Exception {
		System.setProperty("standin.ad.interstitial", "ERROR");
		try {
			assertNull(new RssParserSax(CAMPAIGNS + "giveme4intersticial.php?id=acuaicap/splash").parse());
		} finally {
			System.clearProperty("standin.ad.interstitial");
		}
	}

	@Test
	public void readsTheVastDocument() throws Exception {
		AdInfoVast vast = new RssParserVast(CAMPAIGNS + "video-vast.xml").parse();
		assertEquals(CAMPAIGNS + "video.mp4", vast.mediaFiles.get(0));
		assertEquals(CAMPAIGNS + "page.html", vast.clickThroughs.get(0));
		assertEquals(CAMPAIGNS + "track.html?e=midpoint", vast.trackingEvents.get(vast.tipoTrackingEvents.indexOf("midpoint")));
		assertEquals(-1, vast.tipoTrackingEvents.indexOf("pause"));
		assertEquals("00:00:15", vast.getVideoDuration());
	}
}
