/*
 * Describes one move as both an ORMLite table row and a Jackson JSON object. It records the words
 * given and returned, both sides' points and lives, the round, level, state, bonus letter and the
 * earlier words. Every field is reached through a plain getter and setter pair with no checks, so
 * values come back exactly as they were stored. Most columns are nullable wrapper types, while
 * nivel and estado are primitives that read as 0 until they are set.
 */
package es.lantemex.es.apps.drcuaicap.bean;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;

import java.util.ArrayList;

import org.codehaus.jackson.annotate.JsonBackReference;
import org.codehaus.jackson.annotate.JsonIgnoreProperties;

/**
 * Unknown JSON properties are skipped, so extra fields in incoming data do not make
 * deserialization fail.
 */
@JsonIgnoreProperties(ignoreUnknown=true)
public class MovimientoBean {

	/**
	 * Primary key column; ORMLite reads and updates the row by this value.
	 */
	@DatabaseField(id=true)
	private Long id;
	
	@DatabaseField(canBeNull=true)
	private String userName;
	
	@DatabaseField(canBeNull=true)
	private Integer puntosUsuario;
	@DatabaseField(canBeNull=true)
	private Integer puntosOponente;
	
	@DatabaseField(canBeNull=true)
	private Boolean partidaGanada;
	/**
	 * A primitive int, so an unset level reads as 0 and never as null, whatever canBeNull says.
	 */
	@DatabaseField(canBeNull=true)
	private int nivel;
	@DatabaseField(canBeNull=true)
	private Integer totalPuntos;
	@DatabaseField(canBeNull=true)
	private String fecha;
	@DatabaseField(canBeNull=true)
	private String palabraDada;
	@DatabaseField(canBeNull=true)
	private String palabraDevuelta;
	@DatabaseField(canBeNull=true)
	private Integer ronda;
	@DatabaseField(canBeNull=true)
	private Integer vidasJugador;
	@DatabaseField(canBeNull=true)
	private Integer vidasOponente;
	/**
	 * Also a primitive, so an unset state reads as 0.
	 */
	@DatabaseField(canBeNull=true)
	private int estado;
	@DatabaseField(canBeNull=true)
	private String letraBonus;
	@DatabaseField (canBeNull=true)
	private Boolean partidaPerdida;
	/**
	 * Stored as one column through Java serialization. As a Jackson back reference it is left out
	 * when the bean is written to JSON.
	 */
	@DatabaseField(dataType=DataType.SERIALIZABLE)
	@JsonBackReference("palabrasAnteriores")
	private ArrayList<String> palabrasAnteriores;
	
	/**
	 * A plain Long column rather than an ORMLite foreign field, so loading a move loads no related
	 * object.
	 */
	@DatabaseField(canBeNull=true)
	private Long idPartida;
	

	public int getNivel() {
		return nivel;
	}
	public void setNivel(int nivel) {
		this.nivel = nivel;
	}
	public Integer getRonda() {
		return ronda;
	}
	public void setRonda(Integer ronda) {
		this.ronda = ronda;
	}
	public String getFecha() {
		return fecha;
	}
	public void setFecha(String fecha) {
		this.fecha = fecha;
	}
	public String getPalabraDada() {
		return palabraDada;
	}
	public void setPalabraDada(String palabraDada) {
		this.palabraDada = palabraDada;
	}
	public String getPalabraDevuelta() {
		return palabraDevuelta;
	}
	public void setPalabraDevuelta(String palabraDevuelta) {
		this.palabraDevuelta = palabraDevuelta;
	}
	public Integer getVidasJugador() {
		return vidasJugador;
	}
	public Integer getVidasOponente() {
		return vidasOponente;
	}
	public void setVidasJugador(Integer vidasJugador) {
		this.vidasJugador = vidasJugador;
	}
	public void setVidasOponente(Integer vidasOponente) {
		this.vidasOponente = vidasOponente;
	}
	public void setUserName(String userName) {
		this.userName = userName;
	}
	public String getUserName() {
		return userName;
	}
	public void setId(Long id) {
		this.id = id;
	}
	public Long getId() {
		return id;
	}
	public void setEstado(int estado) {
		this.estado = estado;
	}
	public int getEstado() {
		return estado;
	}
	public void setTotalPuntos(Integer totalPuntos) {
		this.totalPuntos = totalPuntos;
	}
	public Integer getTotalPuntos() {
		return totalPuntos;
	}
	public void setPartidaGanada(Boolean partidaGanada) {
		this.partidaGanada = partidaGanada;
	}
	public Boolean getPartidaGanada() {
		return partidaGanada;
	}
	public void setPartidaPerdida(Boolean partidaPerdida) {
		this.partidaPerdida = partidaPerdida;
	}
	public Boolean getPartidaPerdida() {
		return partidaPerdida;
	}
	public void setPuntosUsuario(Integer puntosUsuario) {
		this.puntosUsuario = puntosUsuario;
	}
	public Integer getPuntosUsuario() {
		return puntosUsuario;
	}
	public void setLetraBonus(String letraBonus) {
		this.letraBonus = letraBonus;
	}
	public String getLetraBonus() {
		return letraBonus;
	}
	/**
	 * Keeps the caller's list itself, so later changes to that list show through this bean.
	 */
	public void setPalabrasAnteriores(ArrayList<String> palabrasAnteriores) {
		this.palabrasAnteriores = palabrasAnteriores;
	}
	public ArrayList<String> getPalabrasAnteriores() {
		return palabrasAnteriores;
	}
	public void setPuntosOponente(Integer puntosOponente) {
		this.puntosOponente = puntosOponente;
	}
	public Integer getPuntosOponente() {
		return puntosOponente;
	}
	public void setIdPartida(Long idPartida) {
		this.idPartida = idPartida;
	}
	public Long getIdPartida() {
		return idPartida;
	}

}
