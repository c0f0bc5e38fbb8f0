// SUSTITUTO de Alfresco: cliente de servicios web sobre un repositorio en memoria (stubs/alfresco-ws). No es codigo de Alfresco.

package org.alfresco.webservice.types;

public class Store {

	private String scheme;
	private String address;

	public Store(String scheme, String address) {
		this.scheme = scheme;
		this.address = address;
	}
}
