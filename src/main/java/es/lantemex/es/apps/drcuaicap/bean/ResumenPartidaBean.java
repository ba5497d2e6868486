/*
 * Summarizes a finished game: the player who started, the list of moves as strings, and two
 * BestWordBean entries. ORMLite keys the row by the starting player. The move list and both word
 * entries stay out of the table, and the accessors store and return references directly.
 */
package es.lantemex.es.apps.drcuaicap.bean;

import com.j256.ormlite.field.DatabaseField;

import java.util.List;

import org.codehaus.jackson.annotate.JsonBackReference;
import org.codehaus.jackson.annotate.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown=true)
public class ResumenPartidaBean {

	/**
	 * Used as the primary key, so each starting player can have only one summary row.
	 */
	@DatabaseField(id=true)
	private String usuarioInicial;
	/**
	 * persisted=false keeps the moves out of the database, so they exist only in memory and in
	 * JSON.
	 */
	@DatabaseField(persisted=false)
	private List<String> movimientos;
	/**
	 * This has no DatabaseField, and as a Jackson back reference it is left out when writing JSON.
	 */
	@JsonBackReference("palabraMejor")
	private BestWordBean palabraMejor;
	/**
	 * Handled the same way as palabraMejor: not a column, and not written to JSON.
	 */
	@JsonBackReference("palabraMasLarga")
	private BestWordBean palabraMasLarga;
	
	public String getUsuarioInicial() {
		return usuarioInicial;
	}
	public void setUsuarioInicial(String usuarioInicial) {
		this.usuarioInicial = usuarioInicial;
	}
	public List<String> getMovimientos() {
		return movimientos;
	}
	public void setMovimientos(List<String> movimientos) {
		this.movimientos = movimientos;
	}
	public BestWordBean getPalabraMejor() {
		return palabraMejor;
	}
	public void setPalabraMejor(BestWordBean palabraMejor) {
		this.palabraMejor = palabraMejor;
	}
	public BestWordBean getPalabraMasLarga() {
		return palabraMasLarga;
	}
	public void setPalabraMasLarga(BestWordBean palabraMasLarga) {
		this.palabraMasLarga = palabraMasLarga;
	}
	
	
}
