// SUSTITUTO de Alfresco: cliente de servicios web sobre un repositorio en memoria (stubs/alfresco-ws). No es codigo de Alfresco.

package org.alfresco.webservice.authentication;

import org.alfresco.webservice.util.Fault;

public class AuthenticationFault extends Fault {

	private static final long serialVersionUID = 1L;

	public AuthenticationFault(String message1) {
		super(message1);
	}
}
