// SUSTITUTO de Alfresco: cliente de servicios web sobre un repositorio en memoria (stubs/alfresco-ws). No es codigo de Alfresco.

package org.alfresco.webservice.types;

public class CMLDelete {

	private Predicate where;

	public CMLDelete(Predicate where) {
		this.where = where;
	}

	public Predicate getWhere() {
		return where;
	}
}
