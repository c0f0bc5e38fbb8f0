// SUSTITUTO de Alfresco: cliente de servicios web sobre un repositorio en memoria (stubs/alfresco-ws). No es codigo de Alfresco.

package org.alfresco.webservice.authoring;

import java.rmi.RemoteException;

import org.alfresco.webservice.types.Reference;
import org.alfresco.webservice.types.Version;
import org.alfresco.webservice.types.VersionHistory;
import org.alfresco.webservice.util.MemoryStore;

/**
 * Servicio de autoria: historico de versiones.
 */
public class AuthoringServiceSoapBindingStub {

	public VersionHistory getVersionHistory(Reference node) throws RemoteException {
		MemoryStore.usuario();
		return new VersionHistory(MemoryStore.nodo(node).versiones.toArray(new Version[0]));
	}
}
