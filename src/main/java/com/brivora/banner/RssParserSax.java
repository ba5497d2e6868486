package com.brivora.banner;

import java.io.InputStream;
import java.net.URL;

import javax.xml.parsers.SAXParserFactory;

/**
 * Fetches the ad server's feed and reads it with RssHandler. RssHandler reads only local names,
 * so the parser is namespace-aware.
 */
public class RssParserSax {
	private String url;

	public RssParserSax(String url) {
		this.url = url;
	}

	/**
	 * Returns the last Ad of the feed, or null when there is none or it is an ERROR.
	 */
	public AdInfo parse() throws Exception {
		SAXParserFactory factory = SAXParserFactory.newInstance();
		factory.setNamespaceAware(true);
		RssHandler handler = new RssHandler();
		InputStream in = new URL(url).openStream();
		try {
			factory.newSAXParser().parse(in, handler);
		} finally {
			in.close();
		}
		return handler.getAd();
	}
}
