// SUSTITUTO de Alfresco: cliente de servicios web sobre un repositorio en memoria (stubs/alfresco-ws). No es codigo de Alfresco.

package org.alfresco.webservice.accesscontrol;

public class NewAuthority {

	private String authorityType;
	private String name;

	public NewAuthority(String authorityType, String name) {
		this.authorityType = authorityType;
		this.name = name;
	}

	public String getAuthorityType() {
		return authorityType;
	}

	public String getName() {
		return name;
	}
}
