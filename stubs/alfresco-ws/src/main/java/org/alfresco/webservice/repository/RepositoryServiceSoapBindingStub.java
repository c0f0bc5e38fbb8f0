// SUSTITUTO de Alfresco: cliente de servicios web sobre un repositorio en memoria (stubs/alfresco-ws). No es codigo de Alfresco.

package org.alfresco.webservice.repository;

import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.alfresco.webservice.types.CML;
import org.alfresco.webservice.types.CMLAddAspect;
import org.alfresco.webservice.types.CMLCopy;
import org.alfresco.webservice.types.CMLCreate;
import org.alfresco.webservice.types.CMLDelete;
import org.alfresco.webservice.types.CMLMove;
import org.alfresco.webservice.types.CMLRemoveAspect;
import org.alfresco.webservice.types.CMLUpdate;
import org.alfresco.webservice.types.NamedValue;
import org.alfresco.webservice.types.Node;
import org.alfresco.webservice.types.Predicate;
import org.alfresco.webservice.types.Reference;
import org.alfresco.webservice.types.ResultSet;
import org.alfresco.webservice.types.ResultSetRow;
import org.alfresco.webservice.util.Constants;
import org.alfresco.webservice.util.MemoryStore;
import org.alfresco.webservice.util.MemoryStore.Nodo;

/**
 * Servicio de repositorio: consulta de nodos, hijos y padres, y sentencias CML.
 */
public class RepositoryServiceSoapBindingStub {

	/**
	 * Unlike the real client stub, which sends a SOAP request to an Alfresco server, this call
	 * runs directly against the in-memory store in the same process, after checking that the
	 * thread has an open session.
	 */
	public Node[] get(Predicate where) throws RemoteException {
		MemoryStore.usuario();
		List<Node> result = new ArrayList<Node>();
		for (Nodo nodo : MemoryStore.nodos(where))
			result.add(nodo.node());
		return result.toArray(new Node[0]);
	}

	public QueryResult queryChildren(Reference node) throws RemoteException {
		MemoryStore.usuario();
		List<ResultSetRow> rows = new ArrayList<ResultSetRow>();
		for (Nodo hijo : MemoryStore.nodo(node).hijos)
			rows.add(hijo.fila());
		return new QueryResult(new ResultSet(rows.toArray(new ResultSetRow[0])));
	}

	public QueryResult queryParents(Reference node) throws RemoteException {
		MemoryStore.usuario();
		Nodo padre = MemoryStore.nodo(node).padre;
		return new QueryResult(new ResultSet(padre == null ? new ResultSetRow[0] : new ResultSetRow[] { padre.fila() }));
	}

	/**
	 * Ejecuta las sentencias en este orden: create, addAspect, removeAspect, update, delete,
	 * move y copy. Devuelve un resultado por sentencia y nodo afectado.
	 */
	public UpdateResult[] update(CML statements) throws RemoteException {
		MemoryStore.usuario();
		List<UpdateResult> result = new ArrayList<UpdateResult>();
		Map<String, Nodo> creados = new HashMap<String, Nodo>();

		for (CMLCreate create : lista(statements.getCreate())) {
			Nodo padre = create.getParent_id() != null ? creados.get(create.getParent_id()) : MemoryStore.nodo(create.getParent());
			if (padre == null || create.getType() == null)
				throw new RepositoryFault("Sentencia create incompleta: " + create.getId());
			String childName = create.getChildName() != null ? create.getChildName() : create.getParent().getChildName();
			String nombre = null;
			for (NamedValue propiedad : lista(create.getProperty()))
				if (Constants.PROP_NAME.equals(propiedad.getName()))
					nombre = propiedad.getValue();
			MemoryStore.comprobarNombre(padre, null, nombre);
			Nodo nodo = new Nodo(padre, childName, create.getType());
			propiedades(nodo, create.getProperty());
			creados.put(create.getId(), nodo);
			result.add(new UpdateResult("create", null, nodo.referencia()));
		}
		for (CMLAddAspect addAspect : lista(statements.getAddAspect()))
			for (Nodo nodo : nodos(addAspect.getWhere(), addAspect.getWhere_id(), creados)) {
				nodo.aspectos.add(addAspect.getAspect());
				propiedades(nodo, addAspect.getProperty());
				result.add(new UpdateResult("addAspect", nodo.referencia(), nodo.referencia()));
			}
		for (CMLRemoveAspect removeAspect : lista(statements.getRemoveAspect()))
			for (Nodo nodo : nodos(removeAspect.getWhere(), removeAspect.getWhere_id(), creados)) {
				nodo.aspectos.remove(removeAspect.getAspect());
				result.add(new UpdateResult("removeAspect", nodo.referencia(), nodo.referencia()));
			}
		for (CMLUpdate update : lista(statements.getUpdate()))
			for (Nodo nodo : nodos(update.getWhere(), update.getWhere_id(), creados)) {
				propiedades(nodo, update.getProperty());
				result.add(new UpdateResult("update", nodo.referencia(), nodo.referencia()));
			}
		for (CMLDelete delete : lista(statements.getDelete()))
			for (Nodo nodo : MemoryStore.nodos(delete.getWhere())) {
				Reference source = nodo.referencia();
				MemoryStore.borrar(nodo);
				result.add(new UpdateResult("delete", source, null));
			}
		for (CMLMove move : lista(statements.getMove()))
			for (Nodo nodo : MemoryStore.nodos(move.getWhere())) {
				Reference source = nodo.referencia();
				MemoryStore.mover(nodo, MemoryStore.nodo(move.getTo()), move.getTo().getChildName());
				result.add(new UpdateResult("move", source, nodo.referencia()));
			}
		for (CMLCopy copy : lista(statements.getCopy()))
			for (Nodo nodo : MemoryStore.nodos(copy.getWhere())) {
				Nodo copia = MemoryStore.copiar(nodo, MemoryStore.nodo(copy.getTo()), copy.getTo().getChildName());
				result.add(new UpdateResult("copy", nodo.referencia(), copia.referencia()));
			}
		return result.toArray(new UpdateResult[0]);
	}

	/** Nodos de la sentencia: el creado con ese id en la misma CML, o los del predicado */
	private List<Nodo> nodos(Predicate where, String whereId, Map<String, Nodo> creados) throws RepositoryFault {
		if (whereId != null) {
			List<Nodo> result = new ArrayList<Nodo>();
			if (creados.containsKey(whereId))
				result.add(creados.get(whereId));
			return result;
		}
		return MemoryStore.nodos(where);
	}

	private void propiedades(Nodo nodo, NamedValue[] propiedades) throws RepositoryFault {
		for (NamedValue propiedad : lista(propiedades)) {
			if (Constants.PROP_NAME.equals(propiedad.getName()) && nodo.padre != null)
				MemoryStore.comprobarNombre(nodo.padre, nodo, propiedad.getValue());
			nodo.propiedades.put(propiedad.getName(), propiedad);
		}
	}

	private static <T> List<T> lista(T[] array) {
		return array == null ? new ArrayList<T>() : java.util.Arrays.asList(array);
	}
}
