// SUSTITUTO de Alfresco: cliente de servicios web sobre un repositorio en memoria (stubs/alfresco-ws). No es codigo de Alfresco.

package org.alfresco.webservice.accesscontrol;

public class ACE {

	private String authority;
	private String permission;
	private AccessStatus accessStatus;

	public ACE(String authority, String permission, AccessStatus accessStatus) {
		this.authority = authority;
		this.permission = permission;
		this.accessStatus = accessStatus;
	}

	public String getAuthority() {
		return authority;
	}

	public String getPermission() {
		return permission;
	}

	public AccessStatus getAccessStatus() {
		return accessStatus;
	}
}
