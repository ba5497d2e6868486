/*
 * Holds three values, usuario, palabra and the int puntos, which are set once in the constructor
 * and only read afterwards through getters.
 */
package es.lantemex.es.apps.drcuaicap.bean;

public class BestWordBean {

	private String usuario;
	private String palabra;
	private int puntos;

	public BestWordBean(String usuario, String palabra, int puntos) {
		this.usuario = usuario;
		this.palabra = palabra;
		this.puntos = puntos;
	}

	public String getUsuario() {
		return usuario;
	}
	public String getPalabra() {
		return palabra;
	}
	public int getPuntos() {
		return puntos;
	}
}
