// SUSTITUTO de Alfresco: cliente de servicios web sobre un repositorio en memoria (stubs/alfresco-ws). No es codigo de Alfresco.

package org.alfresco.webservice.types;

public class Reference {

	private Store store;
	private String uuid;
	private String path;

	public Reference() {
	}

	public Reference(Store store, String uuid, String path) {
		this.store = store;
		this.uuid = uuid;
		this.path = path;
	}

	public void setStore(Store store) {
		this.store = store;
	}

	public String getUuid() {
		return uuid;
	}

	public void setUuid(String uuid) {
		this.uuid = uuid;
	}

	public String getPath() {
		return path;
	}

	public void setPath(String path) {
		this.path = path;
	}
}
