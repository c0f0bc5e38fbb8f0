// SUSTITUTO de Alfresco: cliente de servicios web sobre un repositorio en memoria (stubs/alfresco-ws). No es codigo de Alfresco.

package org.alfresco.webservice.types;

public class CMLRemoveAspect {

	private String aspect;
	private Predicate where;
	private String where_id;

	public CMLRemoveAspect(String aspect, Predicate where, String where_id) {
		this.aspect = aspect;
		this.where = where;
		this.where_id = where_id;
	}

	public String getAspect() {
		return aspect;
	}

	public Predicate getWhere() {
		return where;
	}

	public String getWhere_id() {
		return where_id;
	}
}
