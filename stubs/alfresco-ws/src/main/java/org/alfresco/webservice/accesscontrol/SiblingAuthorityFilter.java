// SUSTITUTO de Alfresco: cliente de servicios web sobre un repositorio en memoria (stubs/alfresco-ws). No es codigo de Alfresco.

package org.alfresco.webservice.accesscontrol;

public class SiblingAuthorityFilter {

	private String authorityType;
	private Boolean immediate;

	public void setAuthorityType(String authorityType) {
		this.authorityType = authorityType;
	}

	public Boolean getImmediate() {
		return immediate;
	}

	public void setImmediate(Boolean immediate) {
		this.immediate = immediate;
	}
}
