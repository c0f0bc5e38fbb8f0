// SUSTITUTO de Alfresco: cliente de servicios web sobre un repositorio en memoria (stubs/alfresco-ws). No es codigo de Alfresco.

package org.alfresco.webservice.types;

public class Query {

	private String language;
	private String statement;

	public Query(String language, String statement) {
		this.language = language;
		this.statement = statement;
	}

	public String getStatement() {
		return statement;
	}
}
