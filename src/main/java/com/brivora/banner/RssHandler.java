/*
 * Builds ad records from an XML feed as a SAX handler. startDocument creates the list and the text
 * buffer, and each Ad start tag opens a new AdInfo. Text is gathered only while an ad is open, and
 * each closing tag copies that text into the matching field and then clears the buffer. A closing
 * Ad tag adds the finished ad to the list.
 */
package com.brivora.banner;

import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class RssHandler extends DefaultHandler {
	private List<AdInfo> ads;
	private AdInfo currentAd;
	/**
	 * Holds the text of the element being read; SAX may deliver one element's text in several
	 * chunks, so it is appended to rather than replaced.
	 */
	private StringBuilder sbTexto;
	
	/**
	 * Returns the ad opened most recently: after a parse this is the last Ad element, or null if
	 * there was none or its Format was ERROR.
	 */
	public AdInfo getAd(){
		return this.currentAd;
	}



	public void characters(char[] ch, int start, int length) throws SAXException {
		super.characters(ch, start, length);
		// Text outside an ad is dropped, so only fields inside an Ad element are buffered.
		if (currentAd!=null){
			sbTexto.append(ch, start, length);
		}
	}

	
	public void endElement(String uri, String localName, String name) throws SAXException {
		super.endElement(uri, localName, name);
		if (currentAd!=null){
			// A Format of "ERROR" discards the ad, so its later fields and its closing Ad tag are
			// ignored and it never reaches the list.
			if (localName.equals("Format")) {
				currentAd.setFormat(sbTexto.toString().trim());
				if (sbTexto.toString().trim().equals("ERROR")){
					currentAd = null;
				}
			} else if (localName.equals("Image")) {
				currentAd.setImage(sbTexto.toString().trim());
			} else if (localName.equals("Resource")) {
				currentAd.setResource(sbTexto.toString().trim());
			} else if (localName.equals("Click") || localName.equalsIgnoreCase("ClickV2")) {
				currentAd.setClickFinal(sbTexto.toString().trim());
			} else if (localName.equals("Cierre")) {
				currentAd.setCierre(sbTexto.toString().trim());
			} else if (localName.equals("Tiempo")) {
				currentAd.setTiempo(sbTexto.toString().trim());

			}else if (localName.equals("ImageLeft")) {
				currentAd.setImageLeft(sbTexto.toString().trim());

			}else if (localName.equals("ImageRight")) {
				currentAd.setImageRight(sbTexto.toString().trim());
			}else if (localName.equals("ImageUp")) {
				currentAd.setImageUp(sbTexto.toString().trim());
			}else if (localName.equals("ImageDown")) {
				currentAd.setImageDown(sbTexto.toString().trim());
			}else if (localName.equals("Speed")) {
				currentAd.setSpeed(sbTexto.toString().trim());

			}else if (localName.equals("In")) {
				// An empty In is stored as "", but an empty Out leaves the ad's earlier value as
				// it was.
				if ((sbTexto.toString().trim().equals(""))||(sbTexto.toString()==null)){
					currentAd.setIn("");
				}else{
					currentAd.setIn(sbTexto.toString().trim());
				}

			}else if (localName.equals("Out")) {
				if ((sbTexto.toString().trim()==null)||(sbTexto.toString().trim().equals(""))){

				}else{
					currentAd.setOut(sbTexto.toString().trim());
				}

			}
			else if (localName.equals("Q1")) {
				// Q1 to Q4 and Pixel keep their raw text, surrounding whitespace included.
				currentAd.setQ1(sbTexto.toString());

			}else if (localName.equals("Q2")) {
				currentAd.setQ2(sbTexto.toString());

			}else if (localName.equals("Q3")) {
				currentAd.setQ3(sbTexto.toString());

			}else if (localName.equals("Q4")) {
				currentAd.setQ4(sbTexto.toString());

			}else if (localName.equals("Pixel")) {
				currentAd.setPixel(sbTexto.toString());

			}else if (localName.equals("VideoDuration")) {
				currentAd.setVideoDuration(sbTexto.toString().trim());

			} else if (localName.equals("AudioPlay")) {
				currentAd.setAudio(sbTexto.toString().trim());
			}else if (localName.equals("Ad")) {
				ads.add(currentAd);
			}
			// Clearing after every closing tag keeps one field's text, or the whitespace between
			// tags, out of the next field.
			sbTexto.setLength(0);
		}
	}

	
	public void startDocument() throws SAXException {
		super.startDocument();
		// Each parse starts with an empty list and buffer, but currentAd keeps its value from any
		// earlier parse.
		ads = new ArrayList<AdInfo>();
		sbTexto = new StringBuilder();
	}

	
	public void startElement(String uri, String localName, String name, Attributes attributes) throws SAXException {
		super.startElement(uri, localName, name, attributes);
		if (localName.equals("Ad")) {
			currentAd = new AdInfo();
		}			
	}
}
