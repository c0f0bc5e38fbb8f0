// SUSTITUTO de Alfresco: cliente de servicios web sobre un repositorio en memoria (stubs/alfresco-ws). No es codigo de Alfresco.

package org.alfresco.webservice.types;

public class ResultSetRowNode {

	private String id;

	public ResultSetRowNode(String id) {
		this.id = id;
	}

	public String getId() {
		return id;
	}
}
