/*
 * parse is synchronous. It opens the URL on the calling thread and streams it through a SAX
 * handler whose only state is a text buffer. The stream is closed even when parsing fails, and
 * network or XML errors reach the caller.
 */
package com.brivora.banner;

import java.io.InputStream;
import java.net.URL;

import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Fetches a VAST document and reads its MediaFile, ClickThrough and Tracking elements into the
 * lists of an AdInfoVast, in document order, and its Duration (HH:mm:ss) as the video duration.
 */
public class RssParserVast {
	private String url;

	public RssParserVast(String url) {
		this.url = url;
	}

	public AdInfoVast parse() throws Exception {
		final AdInfoVast vast = new AdInfoVast();
		SAXParserFactory factory = SAXParserFactory.newInstance();
		factory.setNamespaceAware(true);
		InputStream in = new URL(url).openStream();
		try {
			factory.newSAXParser().parse(in, new DefaultHandler() {
				private StringBuilder sbTexto = new StringBuilder();

				public void startElement(String uri, String localName, String name, Attributes attributes) {
					// Clearing at each start tag means a parent's text keeps only what follows its
					// last child.
					sbTexto.setLength(0);
					if (localName.equals("Tracking")) {
						// The event name is added at the start tag and the URL at the end tag, so
						// the two lists line up index by index. getValue returns null when the
						// attribute is absent, so a null can be stored.
						vast.tipoTrackingEvents.add(attributes.getValue("event"));
					}
				}

				public void characters(char[] ch, int start, int length) {
					// SAX may deliver one text node in several chunks, so they are appended, not
					// assigned.
					sbTexto.append(ch, start, length);
				}

				public void endElement(String uri, String localName, String name) {
					String texto = sbTexto.toString().trim();
					if (localName.equals("Tracking")) {
						vast.trackingEvents.add(texto);
					} else if (localName.equals("MediaFile")) {
						vast.mediaFiles.add(texto);
					} else if (localName.equals("ClickThrough")) {
						vast.clickThroughs.add(texto);
					} else if (localName.equals("Duration")) {
						vast.setVideoDuration(texto);
					}
					sbTexto.setLength(0);
				}
			});
		} finally {
			in.close();
		}
		return vast;
	}
}
