// SUSTITUTO de Alfresco: cliente de servicios web sobre un repositorio en memoria (stubs/alfresco-ws). No es codigo de Alfresco.

package org.alfresco.webservice.types;

public class ResultSet {

	private ResultSetRow[] rows;

	public ResultSet(ResultSetRow[] rows) {
		this.rows = rows;
	}

	public ResultSetRow[] getRows() {
		return rows;
	}

	public ResultSetRow getRows(int i) {
		return rows[i];
	}

	/**
	 * Counts the rows held here, where the Alfresco bean returns a separately stored total.
	 */
	public long getTotalRowCount() {
		return rows.length;
	}
}
