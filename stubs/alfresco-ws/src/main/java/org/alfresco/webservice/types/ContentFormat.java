// SUSTITUTO de Alfresco: cliente de servicios web sobre un repositorio en memoria (stubs/alfresco-ws). No es codigo de Alfresco.

package org.alfresco.webservice.types;

public class ContentFormat {

	private String mimetype;

	public void setMimetype(String mimetype) {
		this.mimetype = mimetype;
	}
}
