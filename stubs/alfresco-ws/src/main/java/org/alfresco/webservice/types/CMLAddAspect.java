// SUSTITUTO de Alfresco: cliente de servicios web sobre un repositorio en memoria (stubs/alfresco-ws). No es codigo de Alfresco.

package org.alfresco.webservice.types;

public class CMLAddAspect {

	private String aspect;
	private NamedValue[] property;
	private Predicate where;
	private String where_id;

	public CMLAddAspect(String aspect, NamedValue[] property, Predicate where, String where_id) {
		this.aspect = aspect;
		this.property = property;
		this.where = where;
		this.where_id = where_id;
	}

	public String getAspect() {
		return aspect;
	}

	public NamedValue[] getProperty() {
		return property;
	}

	public Predicate getWhere() {
		return where;
	}

	public String getWhere_id() {
		return where_id;
	}
}
