// SUSTITUTO de Alfresco: cliente de servicios web sobre un repositorio en memoria (stubs/alfresco-ws). No es codigo de Alfresco.

package org.alfresco.webservice.types;

public class Predicate {

	private Reference[] nodes;
	private Store store;
	private Query query;

	public Predicate(Reference[] nodes, Store store, Query query) {
		this.nodes = nodes;
		this.store = store;
		this.query = query;
	}

	public Reference[] getNodes() {
		return nodes;
	}

	public Query getQuery() {
		return query;
	}
}
