// SUSTITUTO de Alfresco: cliente de servicios web sobre un repositorio en memoria (stubs/alfresco-ws). No es codigo de Alfresco.

package org.alfresco.webservice.types;

public class ResultSetRow {

	private ResultSetRowNode node;
	private NamedValue[] columns;

	public ResultSetRow(ResultSetRowNode node, NamedValue[] columns) {
		this.node = node;
		this.columns = columns;
	}

	public ResultSetRowNode getNode() {
		return node;
	}

	public NamedValue[] getColumns() {
		return columns;
	}
}
