// SUSTITUTO de Alfresco: cliente de servicios web sobre un repositorio en memoria (stubs/alfresco-ws). No es codigo de Alfresco.

package org.alfresco.webservice.content;

import org.alfresco.webservice.types.Reference;

public class Content {

	private Reference node;
	private String url;

	public Content(Reference node, String url) {
		this.node = node;
		this.url = url;
	}

	public Reference getNode() {
		return node;
	}

	public String getUrl() {
		return url;
	}
}
