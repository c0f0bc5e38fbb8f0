// SUSTITUTO de Alfresco: cliente de servicios web sobre un repositorio en memoria (stubs/alfresco-ws). No es codigo de Alfresco.

package org.alfresco.webservice.repository;

import org.alfresco.webservice.types.Reference;

public class UpdateResult {

	private String statement;
	private Reference source;
	private Reference destination;

	public UpdateResult(String statement, Reference source, Reference destination) {
		this.statement = statement;
		this.source = source;
		this.destination = destination;
	}

	public Reference getSource() {
		return source;
	}

	public Reference getDestination() {
		return destination;
	}
}
