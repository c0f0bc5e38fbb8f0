// SUSTITUTO de Alfresco: cliente de servicios web sobre un repositorio en memoria (stubs/alfresco-ws). No es codigo de Alfresco.

package org.alfresco.webservice.accesscontrol;

import org.alfresco.webservice.types.Reference;

public class HasPermissionsResult {

	private Reference reference;
	private String permission;
	private AccessStatus accessStatus;

	public HasPermissionsResult(Reference reference, String permission, AccessStatus accessStatus) {
		this.reference = reference;
		this.permission = permission;
		this.accessStatus = accessStatus;
	}

	public Reference getReference() {
		return reference;
	}

	public AccessStatus getAccessStatus() {
		return accessStatus;
	}
}
