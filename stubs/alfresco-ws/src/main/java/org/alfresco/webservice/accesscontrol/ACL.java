// SUSTITUTO de Alfresco: cliente de servicios web sobre un repositorio en memoria (stubs/alfresco-ws). No es codigo de Alfresco.

package org.alfresco.webservice.accesscontrol;

import org.alfresco.webservice.types.Reference;

public class ACL {

	private Reference reference;
	private Boolean inheritPermission;
	private ACE[] aces;

	public ACL(Reference reference, Boolean inheritPermission, ACE[] aces) {
		this.reference = reference;
		this.inheritPermission = inheritPermission;
		this.aces = aces;
	}

	public Reference getReference() {
		return reference;
	}

	public ACE[] getAces() {
		return aces;
	}
}
