/*
 * Holds one headword (lema) with its list of definition strings; the setters store what they are
 * given without copying or checking it.
 */
package es.lantemex.es.apps.drcuaicap.bean;

import java.util.List;

public class DefinitionsBean {
	private String lema;
	private List<String> definitions;
	
	public void setLema(String lema) {
		this.lema = lema;
	}
	public void setDefinitions(List<String> definitions) {
		this.definitions = definitions;
	}
	public String getLema() {
		return lema;
	}
	public List<String> getDefinitions() {
		return definitions;
	}

}
