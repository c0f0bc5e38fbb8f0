// SUSTITUTO de Alfresco: cliente de servicios web sobre un repositorio en memoria (stubs/alfresco-ws). No es codigo de Alfresco.

package org.alfresco.webservice.util;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import org.alfresco.webservice.content.Content;

public class ContentUtils {

	public static void copy(InputStream in, OutputStream out) throws IOException {
		in.transferTo(out);
	}

	/** Contenido del nodo leido (vacio si no tiene) */
	public static InputStream getContentAsInputStream(Content content) {
		MemoryStore.Nodo nodo = MemoryStore.nodo(content.getNode().getUuid());
		return new ByteArrayInputStream(nodo == null || nodo.contenido == null ? new byte[0] : nodo.contenido);
	}
}
