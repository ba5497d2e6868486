package com.brivora.banner;

import java.util.ArrayList;
import java.util.List;

/**
 * An ad read from a VAST document by RssParserVast. tipoTrackingEvents holds each Tracking's event
 * name and trackingEvents its URL, at the same index.
 */
public class AdInfoVast extends AdInfo {
	public List<String> tipoTrackingEvents = new ArrayList<String>();
	public List<String> trackingEvents = new ArrayList<String>();
	public List<String> mediaFiles = new ArrayList<String>();
	public List<String> clickThroughs = new ArrayList<String>();
}
