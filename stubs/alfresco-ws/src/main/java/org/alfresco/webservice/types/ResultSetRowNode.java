// SUSTITUTO de Alfresco: cliente de servicios web sobre un repositorio en memoria (stubs/alfresco-ws). No es codigo de Alfresco.

package org.alfresco.webservice.types;

public class ResultSetRowNode {

	private String id;
	private String type;
	private String[] aspects;

	public ResultSetRowNode(String id, String type, String[] aspects) {
		this.id = id;
		this.type = type;
		this.aspects = aspects;
	}

	public String getId() {
		return id;
	}
}
