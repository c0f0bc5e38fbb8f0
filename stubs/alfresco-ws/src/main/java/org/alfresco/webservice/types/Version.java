// SUSTITUTO de Alfresco: cliente de servicios web sobre un repositorio en memoria (stubs/alfresco-ws). No es codigo de Alfresco.

package org.alfresco.webservice.types;

public class Version {

	private Reference id;
	private String label;

	public Version(Reference id, String label) {
		this.id = id;
		this.label = label;
	}

	public Reference getId() {
		return id;
	}

	public String getLabel() {
		return label;
	}
}
