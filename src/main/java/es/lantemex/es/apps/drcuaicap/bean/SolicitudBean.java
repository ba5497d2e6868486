/*
 * Describes a game request between a requester and an opponent, stored as an ORMLite row, read
 * from JSON and Serializable. The PENDIENTE constant marks a pending request; PartidaBean.toInt
 * also checks it through getEstado. toInt uses the same banding as PartidaBean but only for
 * pending requests, with the current user's nick taken from MyProfileSingleton. equals compares
 * ids with null handled, and the argument must be a Listable.
 */
package es.lantemex.es.apps.drcuaicap.bean;

import android.app.Activity;

import com.j256.ormlite.field.DatabaseField;

import es.lantemex.es.apps.drcuaicap.persistence.MyProfileSingleton;

import java.io.Serializable;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown=true)
public class SolicitudBean implements Listable, Serializable {
	/**
	 * The state value that toInt here and in PartidaBean treat as pending.
	 */
	public static final int PENDIENTE = 1;
	private static final long serialVersionUID = 1L;
	@DatabaseField(id=true)
	private Long id;
	@DatabaseField(canBeNull=true)
	private String fecha;
	@DatabaseField(canBeNull=true)
	private int nivel;
	/**
	 * A primitive, so an unset state reads as 0, which is not PENDIENTE.
	 */
	@DatabaseField(canBeNull=true)
	private int estado;
	@DatabaseField(canBeNull=true)
	private String solicitante;
	@DatabaseField(canBeNull=true)
	private String contrincante;
	@DatabaseField(canBeNull=true)
	private String solicitanteAvatar;
	@DatabaseField(canBeNull=true)
	private String contrincanteAvatar;
	
	
	public String getContrincanteAvatar() {
		return contrincanteAvatar;
	}
	public String getSolicitanteAvatar() {
		return solicitanteAvatar;
	}
	public void setContrincanteAvatar(String contrincanteAvatar) {
		this.contrincanteAvatar = contrincanteAvatar;
	}
	public void setSolicitanteAvatar(String solicitanteAvatar) {
		this.solicitanteAvatar = solicitanteAvatar;
	}
	@Override
	public Long getId() {
		return id;
	}
	public String getFecha() {
		return fecha;
	}
	public int getNivel() {
		return nivel;
	}
	public int getEstado() {
		return estado;
	}
	@Override
	public String getSolicitante() {
		return solicitante;
	}
	@Override
	public String getContrincante() {
		return contrincante;
	}
	public void setId(Long id) {
		this.id = id;
	}
	public void setFecha(String fecha) {
		this.fecha = fecha;
	}
	public void setNivel(int nivel) {
		this.nivel = nivel;
	}
	public void setEstado(int estado) {
		this.estado = estado;
	}
	public void setSolicitante(String solicitante) {
		this.solicitante = solicitante;
	}
	public void setContrincante(String contrincante) {
		this.contrincante = contrincante;
	}
	@Override
	public boolean equals(Object l) {
		Long otherId = ((Listable)l).getId();
		// Two null ids count as equal. Otherwise Long.equals compares the values, so two different
		// Long objects with the same id still match.
		return this.id == null ? otherId == null : this.id.equals(otherId);
	}
	
	@Override
	public int toInt(Activity activity){
		// Unboxing needs a non-null id. For example, id 7 that is pending with someone else as
		// opponent gives 4000007.
		int aux = this.id.intValue();
		
		String me = new MyProfileSingleton(activity, "", false).getInstance().getNick();
		// Partida pendiente
		if(this.estado == PENDIENTE){
			// Yo soy el contrincante
			if (this.contrincante.compareTo(me) == 0)
				aux += 0;
			// No soy yo
			else
				aux+=4000000;
		}

		// A request that is not pending keeps the bare id with no offset.
		return aux;
	}
	
	
	
}
