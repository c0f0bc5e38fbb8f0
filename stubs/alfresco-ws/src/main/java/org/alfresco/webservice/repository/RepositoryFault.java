// SUSTITUTO de Alfresco: cliente de servicios web sobre un repositorio en memoria (stubs/alfresco-ws). No es codigo de Alfresco.

package org.alfresco.webservice.repository;

import org.alfresco.webservice.util.Fault;

public class RepositoryFault extends Fault {

	private static final long serialVersionUID = 1L;

	public RepositoryFault(String message1) {
		super(message1);
	}
}
