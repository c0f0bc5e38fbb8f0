// SUSTITUTO de Alfresco: cliente de servicios web sobre un repositorio en memoria (stubs/alfresco-ws). No es codigo de Alfresco.

package org.alfresco.webservice.accesscontrol;

public class AccessStatus {

	public static final AccessStatus acepted = new AccessStatus("acepted");
	public static final AccessStatus declined = new AccessStatus("declined");

	private final String value;

	private AccessStatus(String value) {
		this.value = value;
	}

	public String getValue() {
		return value;
	}
}
