/*
 * Describes another player's public profile, stored as an ORMLite row keyed by nick and read from
 * JSON that may have extra properties. Besides overall statistics, it has counts against the
 * current opponent and a ranking position. getAvatar ignores the stored avatar for the "cuaicap"
 * nick and builds an image URL from a random pick each time it is called. compareTo orders
 * profiles by nick ignoring case, so nick must be non-null on both sides.
 */
package es.lantemex.es.apps.drcuaicap.bean;

import com.j256.ormlite.field.DatabaseField;

import java.util.Random;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown=true)
public class PerfilPublicoBean implements Comparable<PerfilPublicoBean>{

	@DatabaseField(canBeNull=true)
	private String poc;
	/**
	 * The primary key, used by getAvatar and compareTo.
	 */
	@DatabaseField(id=true)
	private String nick;
	@DatabaseField(canBeNull=true)
	private String avatar;
	@DatabaseField(canBeNull=true)
	private String nivelGeneral;
	@DatabaseField(canBeNull=true)
	private Integer puntuacionJuego;
	@DatabaseField(canBeNull=true)
	private String nivelJuego;
	/**
	 * Overall game counts, held as nullable wrappers that stay null until set.
	 */
	@DatabaseField(canBeNull=true)
	private Integer partidasTotal;
	@DatabaseField(canBeNull=true)
	private Integer partidasGanadas;
	@DatabaseField(canBeNull=true)
	private Integer partidasAbandonadas;
	
	/**
	 * These counts cover only games against the current opponent, as the field names show.
	 */
	@DatabaseField(canBeNull=true)
	private Integer partidasTotalConContrincante;
	@DatabaseField(canBeNull=true)
	private Integer partidasGanadasConContrincante;
	@DatabaseField(canBeNull=true)
	private Integer partidasAbandonadasConContrincante;
	
	//ranking data
	@DatabaseField(canBeNull=true)
	private String posicionRanking;

	@DatabaseField(canBeNull=true)
	private String pu;
	@DatabaseField(canBeNull=true)
	private String pux;

	
	
	
	public String getNick() {
		return nick;
	}
	public void setPoc(String poc) {
		this.poc = poc;
	}
	public String getPoc() {
		return poc;
	}
	public void setNick(String nick) {
		this.nick = nick;
	}
	/**
	 * Each call builds the five-name array again and picks one name at random, so two calls for
	 * "cuaicap" may return different URLs. Other nicks get the stored avatar, which may be null. A
	 * null nick throws here.
	 */
	public String getAvatar() {		
		
		String[] avatarsCuaicap = new String[]{
		        "avatar_batman.png",
		        "avatar_donatello.png",
		        "avatar_hulk.png",
		        "avatar_spider.png", 
		        "avatar_zorro.png"
		};
		
		 
		
		// The nick check ignores case, so "CuaiCap" also gets the random image.
		return (this.nick.compareToIgnoreCase("cuaicap") == 0) 
				? "http://avatars.example/img_cuaicap/" + avatarsCuaicap[new Random().nextInt(avatarsCuaicap.length)] 
				: avatar;
	}
	public void setAvatar(String avatar) {
		this.avatar = avatar;
	}
	public String getNivelGeneral() {
		return nivelGeneral;
	}
	public Integer getPuntuacionJuego() {
		return puntuacionJuego;
	}
	public void setPuntuacionJuego(Integer puntuacionJuego) {
		this.puntuacionJuego = puntuacionJuego;
	}
	public void setNivelGeneral(String nivelGeneral) {
		this.nivelGeneral = nivelGeneral;
	}
	public String getNivelJuego() {
		return nivelJuego;
	}
	public void setNivelJuego(String nivelJuego) {
		this.nivelJuego = nivelJuego;
	}
	public Integer getPartidasTotal() {
		return partidasTotal;
	}
	public void setPartidasTotal(Integer partidasTotal) {
		this.partidasTotal = partidasTotal;
	}
	public Integer getPartidasGanadas() {
		return partidasGanadas;
	}
	public void setPartidasGanadas(Integer partidasGanadas) {
		this.partidasGanadas = partidasGanadas;
	}
	public Integer getPartidasAbandonadas() {
		return partidasAbandonadas;
	}
	public void setPartidasAbandonadas(Integer partidasAbandonadas) {
		this.partidasAbandonadas = partidasAbandonadas;
	}
	/**
	 * The against-opponent counts have getters and setters like the overall ones.
	 */
	public Integer getPartidasTotalConContrincante() {
		return partidasTotalConContrincante;
	}
	public Integer getPartidasGanadasConContrincante() {
		return partidasGanadasConContrincante;
	}
	public Integer getPartidasAbandonadasConContrincante() {
		return partidasAbandonadasConContrincante;
	}
	/**
	 * Returned as the stored string, with no numeric parsing.
	 */
	public String getPosicionRanking() {
		return posicionRanking;
	}
	public String getPu() {
		return pu;
	}
	public String getPux() {
		return pux;
	}
	public void setPartidasTotalConContrincante(Integer partidasTotalConContrincante) {
		this.partidasTotalConContrincante = partidasTotalConContrincante;
	}
	public void setPartidasGanadasConContrincante(Integer partidasGanadasConContrincante) {
		this.partidasGanadasConContrincante = partidasGanadasConContrincante;
	}
	public void setPartidasAbandonadasConContrincante(
			Integer partidasAbandonadasConContrincante) {
		this.partidasAbandonadasConContrincante = partidasAbandonadasConContrincante;
	}
	public void setPosicionRanking(String posicionRanking) {
		this.posicionRanking = posicionRanking;
	}

	public void setPu(String pu) {
		this.pu = pu;
	}
	public void setPux(String pux) {
		this.pux = pux;
	}
	/**
	 * Lowercases both nicks before comparing, so "Ana" sorts before "bob". Nicks that differ only
	 * in case compare as 0, so a sorted set keeps just one of them.
	 */
	@Override
	public int compareTo(PerfilPublicoBean another) {
		return this.getNick().toLowerCase().compareTo(another.getNick().toLowerCase());
	}
	
}
