/*
 * ORMLite row keyed by the string id; ORMLite builds it through the empty constructor.
 */
package es.lantemex.es.apps.drcuaicap.bean;

import com.j256.ormlite.field.DatabaseField;

public class MedallaBean {

	@DatabaseField(id=true)
	private String id;

	public MedallaBean() {
	}
}
