/*
 * A mutable holder for one ad's settings: each property is a private String with a getter and, for
 * all but clickBrivora, a setter. No method here parses, checks or combines values, so numbers,
 * URLs and durations stay as text for whoever reads them. AdInfoVast extends it with lists, and
 * RssParserVast fills videoDuration from a VAST document.
 */
package com.brivora.banner;

/**
 * One ad of the feed, as RssHandler fills it. Every property is a String that starts as "".
 */
public class AdInfo {
	/**
	 * Because each field starts at "", a property nobody set can be read and used as a String
	 * without a null check. The setters store what they are given with no check, though, so
	 * passing null to one makes its getter return null from then on.
	 */
	private String audio = "", cierre = "", clickBrivora = "", clickFinal = "", clickPause = "", format = "", image = "", imageUp = "", imageDown = "", imageLeft = "", imageRight = "", in = "", out = "", pixel = "", q0 = "", q1 = "", q2 = "", q3 = "", q4 = "", resource = "", speed = "", tiempo = "", videoDuration = "";

	public String getAudio() {
		return audio;
	}

	public void setAudio(String audio) {
		this.audio = audio;
	}

	public String getCierre() {
		return cierre;
	}

	public void setCierre(String cierre) {
		this.cierre = cierre;
	}

	public String getClickBrivora() {
		return clickBrivora;
	}

	public String getClickFinal() {
		return clickFinal;
	}

	public void setClickFinal(String clickFinal) {
		this.clickFinal = clickFinal;
	}

	public String getClickPause() {
		return clickPause;
	}

	public void setClickPause(String clickPause) {
		this.clickPause = clickPause;
	}

	public String getFormat() {
		return format;
	}

	public void setFormat(String format) {
		this.format = format;
	}

	public String getImage() {
		return image;
	}

	public void setImage(String image) {
		this.image = image;
	}

	public String getImageUp() {
		return imageUp;
	}

	public void setImageUp(String imageUp) {
		this.imageUp = imageUp;
	}

	public String getImageDown() {
		return imageDown;
	}

	public void setImageDown(String imageDown) {
		this.imageDown = imageDown;
	}

	public String getImageLeft() {
		return imageLeft;
	}

	public void setImageLeft(String imageLeft) {
		this.imageLeft = imageLeft;
	}

	public String getImageRight() {
		return imageRight;
	}

	public void setImageRight(String imageRight) {
		this.imageRight = imageRight;
	}

	public String getIn() {
		return in;
	}

	public void setIn(String in) {
		this.in = in;
	}

	public String getOut() {
		return out;
	}

	public void setOut(String out) {
		this.out = out;
	}

	public String getPixel() {
		return pixel;
	}

	public void setPixel(String pixel) {
		this.pixel = pixel;
	}

	public String getQ0() {
		return q0;
	}

	public void setQ0(String q0) {
		this.q0 = q0;
	}

	public String getQ1() {
		return q1;
	}

	public void setQ1(String q1) {
		this.q1 = q1;
	}

	public String getQ2() {
		return q2;
	}

	public void setQ2(String q2) {
		this.q2 = q2;
	}

	public String getQ3() {
		return q3;
	}

	public void setQ3(String q3) {
		this.q3 = q3;
	}

	public String getQ4() {
		return q4;
	}

	public void setQ4(String q4) {
		this.q4 = q4;
	}

	public String getResource() {
		return resource;
	}

	public void setResource(String resource) {
		this.resource = resource;
	}

	public String getSpeed() {
		return speed;
	}

	public void setSpeed(String speed) {
		this.speed = speed;
	}

	public String getTiempo() {
		return tiempo;
	}

	public void setTiempo(String tiempo) {
		this.tiempo = tiempo;
	}

	public String getVideoDuration() {
		return videoDuration;
	}

	/**
	 * RssParserVast passes the trimmed text of a Duration element, in HH:mm:ss form such as
	 * "00:00:30". It is stored as that text and not converted to seconds here.
	 */
	public void setVideoDuration(String videoDuration) {
		this.videoDuration = videoDuration;
	}
}
