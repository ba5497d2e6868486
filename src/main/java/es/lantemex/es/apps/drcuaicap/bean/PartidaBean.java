/*
 * Describes one game as an ORMLite row and JSON object, tied to the SolicitudBean it came from
 * through a foreign field. getSolicitante and getContrincante delegate to that request, so the
 * request must be set before they are called. toInt reads the current user's nick from
 * MyProfileSingleton and adds a band offset to the game id that depends on the game's state.
 * equals accepts any Listable and compares ids by number.
 */
package es.lantemex.es.apps.drcuaicap.bean;

import android.app.Activity;

import com.j256.ormlite.field.DatabaseField;

import es.lantemex.es.apps.drcuaicap.persistence.MyProfileSingleton;

import org.codehaus.jackson.annotate.JsonBackReference;
import org.codehaus.jackson.annotate.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown=true)
public class PartidaBean implements Listable {

	@DatabaseField(id=true)
	private long id;
	/**
	 * ORMLite creates the request row when the game is saved and reloads the request whenever the
	 * game is read.
	 */
	@DatabaseField(foreign=true, foreignAutoCreate=true,foreignAutoRefresh=true)
	@JsonBackReference
	private SolicitudBean solicitud;
	@DatabaseField(canBeNull=true)
	private int ronda;
	@DatabaseField(canBeNull=true)
	private String fechaCreacion;
	/**
	 * Read and written through getSiguienteTurno/setSiguienteTurno, whose names differ from this
	 * field's name.
	 */
	@DatabaseField(canBeNull=true)
	private String siguienteTurnoUserName;
	@DatabaseField(canBeNull=true)
	private String modo;
	@DatabaseField(canBeNull=true)
	private String fechaFin;
	@DatabaseField(canBeNull=true)
	private String ganador;
	
	@Override
		public Long getId() {
			return id;
	}
	public void setId(long id) {
		this.id = id;
	}
	public int getRonda() {
		return ronda;
	}
	public void setRonda(int ronda) {
		this.ronda = ronda;
	}
	public String getFechaCreacion() {
		return fechaCreacion;
	}
	public void setFechaCreacion(String fechaCreacion) {
		this.fechaCreacion = fechaCreacion;
	}
	public String getSiguienteTurno() {
		return siguienteTurnoUserName;
	}
	public void setSiguienteTurno(String siguienteTurno) {
		this.siguienteTurnoUserName = siguienteTurno;
	}
	public String getModo() {
		return modo;
	}
	public void setModo(String modo) {
		this.modo = modo;
	}
	public String getFechaFin() {
		return fechaFin;
	}
	public void setFechaFin(String fechaFin) {
		this.fechaFin = fechaFin;
	}
	public String getGanador() {
		return ganador;
	}
	public void setGanador(String ganador) {
		this.ganador = ganador;
	}
 public void setSolicitud(SolicitudBean solicitud) {
		this.solicitud = solicitud;
	}
 public SolicitudBean getSolicitud() {
	 
		return solicitud;
	}

@Override
public String getContrincante() {
	return solicitud.getContrincante();
}

@Override
public boolean equals(Object l) {
	// Casts the argument to Listable and unboxes its id, so the argument must be a Listable with a
	// non-null id.
	return this.id == ((Listable)l).getId().longValue();
}

@Override
public String getSolicitante() {
	return solicitud.getSolicitante();
}

@Override
public int toInt(Activity activity){
	// The long id is cast to int, and a band offset is added to it below.
	int aux = (int)this.id;
	// Gets the current user's nick, which the winner, turn and opponent checks below compare
	// against with case-sensitive compareTo.
	String me = new MyProfileSingleton(activity, "", false).getInstance().getNick();
	// Partida abierta
	if (solicitud.getEstado() != SolicitudBean.PENDIENTE){
		// Hay ganador
		if (ganador != null && ganador.length() > 0){
			if (ganador.compareTo(me) == 0)
				aux += 5000000;
			else
				aux += 6000000;
		}
		// No hay ganador
		else if (siguienteTurnoUserName != null && siguienteTurnoUserName.length() > 0){
			
			// Es mi turno
			if (siguienteTurnoUserName.compareTo(me) == 0)
				aux += 2000000;
			// No es mi turno
			else
				aux += 3000000;
		}
	}// Partida pendiente
	else{ 
		// Yo soy el contrincante
		if (solicitud.getContrincante().compareTo(me) == 0)
			aux += 0;
		// No soy yo
		else
			aux += 4000000;
	}

	// Other results: my turn adds 2000000, their turn adds 3000000, and pending with me as
	// opponent adds 0. Pending with someone else as opponent adds 4000000. A non-pending game with
	// no winner and no next turn keeps the bare id.
	return aux;
}
/**
 * Compares ignoring case, unlike toInt. siguienteTurnoUserName and the profile's nick must not be
 * null.
 */
public boolean isMyTurn(PerfilPrivadoBean ppb){
	return (siguienteTurnoUserName.compareToIgnoreCase(ppb.getNick()) == 0);
}
/**
 * True when either player's name equals "cuaicap", ignoring case. Both names on the request must
 * be non-null.
 */
public boolean isCuaicapGame() {
	return  (solicitud.getContrincante().compareToIgnoreCase("cuaicap") == 0
			 || solicitud.getSolicitante().compareToIgnoreCase("cuaicap") == 0);
	
}

}
