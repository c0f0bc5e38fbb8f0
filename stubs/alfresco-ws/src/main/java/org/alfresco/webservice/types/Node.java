// SUSTITUTO de Alfresco: cliente de servicios web sobre un repositorio en memoria (stubs/alfresco-ws). No es codigo de Alfresco.

package org.alfresco.webservice.types;

public class Node {

	private Reference reference;
	private String type;
	private String[] aspects;
	private NamedValue[] properties;

	public Node(Reference reference, String type, String[] aspects, NamedValue[] properties) {
		this.reference = reference;
		this.type = type;
		this.aspects = aspects;
		this.properties = properties;
	}

	public Reference getReference() {
		return reference;
	}

	public String getType() {
		return type;
	}

	public String[] getAspects() {
		return aspects;
	}

	public NamedValue[] getProperties() {
		return properties;
	}
}
