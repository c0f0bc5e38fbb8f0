// SUSTITUTO de Alfresco: cliente de servicios web sobre un repositorio en memoria (stubs/alfresco-ws). No es codigo de Alfresco.

package org.alfresco.webservice.types;

public class CMLMove {

	private ParentReference to;
	private Predicate where;

	public ParentReference getTo() {
		return to;
	}

	public void setTo(ParentReference to) {
		this.to = to;
	}

	public Predicate getWhere() {
		return where;
	}

	public void setWhere(Predicate where) {
		this.where = where;
	}
}
