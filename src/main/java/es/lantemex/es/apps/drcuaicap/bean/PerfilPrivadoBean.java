/*
 * Holds the signed-in user's full profile as one ORMLite row keyed by nick, and as a Jackson
 * object that ignores unknown JSON properties. The fields fall into three groups: account data,
 * overall and per-game statistics, and word counts for the individual entries. Most fields start
 * with a non-null default, so a new bean returns "" or 0 before anything is loaded. fechaAlta and
 * palabraObsesivaCompulsiva are the exceptions and start as null. Every accessor reads or writes
 * its field directly, so a setter given null replaces the default.
 */
package es.lantemex.es.apps.drcuaicap.bean;

import com.j256.ormlite.field.DatabaseField;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown=true)
public class PerfilPrivadoBean {

	// General
	@DatabaseField(canBeNull=true)
	private String sesion = "";
	/**
	 * The primary key. Calling setNick changes which row ORMLite updates or reads for this bean.
	 */
	@DatabaseField(id=true)
	private String nick = "";
	@DatabaseField(canBeNull=true)
	private String mail = "";
	/**
	 * Starts as null, unlike the other string fields, so callers must check for null before using
	 * it.
	 */
	@DatabaseField(canBeNull=true)
	private String fechaAlta = null;
	@DatabaseField(canBeNull=true)
	private String pendiente = "";
	@DatabaseField(canBeNull=true)
	private String idFacebook = "";
	@DatabaseField(canBeNull=true)
	private String idTwitter = "";
	@DatabaseField(canBeNull=true)
	private String idGplus = "";
	@DatabaseField(canBeNull=true)
	private String telefono = "";
	@DatabaseField(canBeNull=true)
	private String avatar = "";
	/**
	 * Wrapper counters start at 0, so their getters return 0 rather than null until a setter puts
	 * in null.
	 */
	@DatabaseField(canBeNull=true)
	private Integer puntuacionGeneral = 0;
	@DatabaseField(canBeNull=true)
	private String nivelGeneral = "";
	/**
	 * Held as a Short, so wildcard counts are limited to the range of short.
	 */
	@DatabaseField(canBeNull=true)
	private Short comodinesGeneral = 0;
	
	// De detalle de juego
	@DatabaseField(canBeNull=true)	
	private Integer puntuacionJuego =0 ;
	@DatabaseField(canBeNull=true)	
	private Integer partidasTotal =0 ;
	@DatabaseField(canBeNull=true)	
	private Integer partidasGanadas =0 ;
	@DatabaseField(canBeNull=true)	
	private Integer partidasAbandonadas =0 ;
	@DatabaseField(canBeNull=true)	
	private Short comodinesJuego =0 ;
	@DatabaseField(canBeNull=true)	
	private String nivelJuego ="" ;	
	
	//Individual Entries
	@DatabaseField(canBeNull=true)
	private int palabrasUnicas;
	/**
	 * No initializer, so it is null until set.
	 */
	@DatabaseField(canBeNull=true)
	private String palabraObsesivaCompulsiva;
	/**
	 * Primitive, so it defaults to 0.
	 */
	@DatabaseField(canBeNull=true)
	private int palabrasExclusivas;
	
	
	/**
	 * The getters return the stored references unchanged, with no copying and no fallback for
	 * null.
	 */
	public String getSesion() {
		return sesion;
	}
	public String getNick() {
		return nick;
	}
	public String getMail() {
		return mail;
	}
	public String getFechaAlta() {
		return fechaAlta;
	}
	public String getPendiente() {
		return pendiente;
	}
	public String getIdFacebook() {
		return idFacebook;
	}
	public String getIdTwitter() {
		return idTwitter;
	}
	public String getIdGplus() {
		return idGplus;
	}
	public String getTelefono() {
		return telefono;
	}
	public String getAvatar() {
		return avatar;
	}
	public Integer getPuntuacionGeneral() {
		return puntuacionGeneral;
	}
	public String getNivelGeneral() {
		return nivelGeneral;
	}
	public Short getComodinesGeneral() {
		return comodinesGeneral;
	}
	public Integer getPuntuacionJuego() {
		return puntuacionJuego;
	}
	public Integer getPartidasTotal() {
		return partidasTotal;
	}
	public Integer getPartidasGanadas() {
		return partidasGanadas;
	}
	public Integer getPartidasAbandonadas() {
		return partidasAbandonadas;
	}
	public Short getComodinesJuego() {
		return comodinesJuego;
	}
	public String getNivelJuego() {
		return nivelJuego;
	}
	/**
	 * The setters accept any value, including null, with no validation.
	 */
	public void setSesion(String sesion) {
		this.sesion = sesion;
	}
	/**
	 * Changing the nick changes the ORMLite id and so the row this bean maps to.
	 */
	public void setNick(String nick) {
		this.nick = nick;
	}
	public void setMail(String mail) {
		this.mail = mail;
	}
	public void setFechaAlta(String fechaAlta) {
		this.fechaAlta = fechaAlta;
	}
	public void setPendiente(String pendiente) {
		this.pendiente = pendiente;
	}
	public void setIdFacebook(String idFacebook) {
		this.idFacebook = idFacebook;
	}
	public void setIdTwitter(String idTwitter) {
		this.idTwitter = idTwitter;
	}
	public void setIdGplus(String idGplus) {
		this.idGplus = idGplus;
	}
	public void setTelefono(String telefono) {
		this.telefono = telefono;
	}
	public void setAvatar(String avatar) {
		this.avatar = avatar;
	}
	public void setPuntuacionGeneral(Integer puntuacionGeneral) {
		this.puntuacionGeneral = puntuacionGeneral;
	}
	public void setNivelGeneral(String nivelGeneral) {
		this.nivelGeneral = nivelGeneral;
	}
	public void setComodinesGeneral(Short comodinesGeneral) {
		this.comodinesGeneral = comodinesGeneral;
	}
	public void setPuntuacionJuego(Integer puntuacionJuego) {
		this.puntuacionJuego = puntuacionJuego;
	}
	public void setPartidasTotal(Integer partidasTotal) {
		this.partidasTotal = partidasTotal;
	}
	public void setPartidasGanadas(Integer partidasGanadas) {
		this.partidasGanadas = partidasGanadas;
	}
	public void setPartidasAbandonadas(Integer partidasAbandonadas) {
		this.partidasAbandonadas = partidasAbandonadas;
	}
	public void setComodinesJuego(Short comodinesJuego) {
		this.comodinesJuego = comodinesJuego;
	}
	public void setNivelJuego(String nivelJuego) {
		this.nivelJuego = nivelJuego;
	}
	/**
	 * These accessors cover the individual-entry fields declared last.
	 */
	public String getPalabraObsesivaCompulsiva() {
		return palabraObsesivaCompulsiva;
	}
	public int getPalabrasExclusivas() {
		return palabrasExclusivas;
	}
	public int getPalabrasUnicas() {
		return palabrasUnicas;
	}
	public void setPalabraObsesivaCompulsiva(String palabraObsesivaCompulsiva) {
		this.palabraObsesivaCompulsiva = palabraObsesivaCompulsiva;
	}
	/**
	 * A plain int setter, so null cannot be passed.
	 */
	public void setPalabrasExclusivas(int palabrasExclusivas) {
		this.palabrasExclusivas = palabrasExclusivas;
	}
	public void setPalabrasUnicas(int palabrasUnicas) {
		this.palabrasUnicas = palabrasUnicas;
	}
	
	
}
