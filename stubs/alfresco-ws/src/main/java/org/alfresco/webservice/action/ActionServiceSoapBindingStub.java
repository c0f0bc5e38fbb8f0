// SUSTITUTO de Alfresco: cliente de servicios web sobre un repositorio en memoria (stubs/alfresco-ws). No es codigo de Alfresco.

package org.alfresco.webservice.action;

import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.List;

import org.alfresco.webservice.types.NamedValue;
import org.alfresco.webservice.types.Predicate;
import org.alfresco.webservice.util.MemoryStore;
import org.alfresco.webservice.util.MemoryStore.Nodo;

/**
 * Servicio de acciones: solo la accion specialise-type (cambia el tipo del nodo al del parametro type-name).
 */
public class ActionServiceSoapBindingStub {

	public ActionExecutionResult[] executeActions(Predicate predicate, Action[] actions) throws RemoteException {
		MemoryStore.usuario();
		List<ActionExecutionResult> result = new ArrayList<ActionExecutionResult>();
		for (Nodo nodo : MemoryStore.nodos(predicate)) {
			for (Action action : actions) {
				if (!"specialise-type".equals(action.getActionName()))
					throw new ActionFault("Accion no soportada: " + action.getActionName());
				for (NamedValue parametro : action.getParameters())
					if ("type-name".equals(parametro.getName()))
						nodo.tipo = parametro.getValue();
			}
			result.add(new ActionExecutionResult(nodo.referencia(), actions));
		}
		return result.toArray(new ActionExecutionResult[0]);
	}
}
