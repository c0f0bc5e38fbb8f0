// SUSTITUTO de Alfresco: cliente de servicios web sobre un repositorio en memoria (stubs/alfresco-ws). No es codigo de Alfresco.

package org.alfresco.webservice.content;

import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.List;

import org.alfresco.webservice.types.ContentFormat;
import org.alfresco.webservice.types.Predicate;
import org.alfresco.webservice.types.Reference;
import org.alfresco.webservice.util.MemoryStore;
import org.alfresco.webservice.util.MemoryStore.Nodo;
import org.alfresco.webservice.util.WebServiceFactory;

/**
 * Servicio de contenido: lectura y escritura del contenido de los nodos.
 */
public class ContentServiceSoapBindingStub {

	public Content[] read(Predicate items, String property) throws RemoteException {
		MemoryStore.usuario();
		List<Content> result = new ArrayList<Content>();
		for (Nodo nodo : MemoryStore.nodos(items))
			result.add(contenido(nodo));
		return result.toArray(new Content[0]);
	}

	public Content write(Reference node, String property, byte[] content, ContentFormat format) throws RemoteException {
		MemoryStore.usuario();
		Nodo nodo = MemoryStore.nodo(node);
		MemoryStore.escribirContenido(nodo, content);
		return contenido(nodo);
	}

	private Content contenido(Nodo nodo) {
		return new Content(nodo.referencia(), WebServiceFactory.getEndpointAddress() + "/download/" + nodo.uuid);
	}
}
