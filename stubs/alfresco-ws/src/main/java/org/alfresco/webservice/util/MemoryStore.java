// SUSTITUTO de Alfresco: cliente de servicios web sobre un repositorio en memoria (stubs/alfresco-ws). No es codigo de Alfresco.

package org.alfresco.webservice.util;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import org.alfresco.webservice.accesscontrol.ACE;
import org.alfresco.webservice.accesscontrol.AccessStatus;
import org.alfresco.webservice.authentication.AuthenticationFault;
import org.alfresco.webservice.repository.RepositoryFault;
import org.alfresco.webservice.types.NamedValue;
import org.alfresco.webservice.types.Node;
import org.alfresco.webservice.types.Predicate;
import org.alfresco.webservice.types.Reference;
import org.alfresco.webservice.types.ResultSetRow;
import org.alfresco.webservice.types.ResultSetRowNode;
import org.alfresco.webservice.types.Store;
import org.alfresco.webservice.types.Version;

/**
 * Repositorio en memoria que hay detras de los servicios sustitutos: nodos (uuid, tipo, aspectos,
 * propiedades, contenido, nombre de hijo, padre, versiones, ACEs y herencia de permisos), los
 * grupos guardados tambien como nodos, y las sesiones abiertas con su ticket.
 */
public class MemoryStore {

	private static final Store STORE = new Store("workspace", "SpacesStore");
	private static final String[][] PREFIJOS = { { Constants.NAMESPACE_CONTENT_MODEL, "cm" },
			{ "http://www.alfresco.org/model/application/1.0", "app" },
			{ "http://www.alfresco.org/model/system/1.0", "sys" } };
	private static final String AUTHORITY_NAME = Constants.createQNameString(Constants.NAMESPACE_CONTENT_MODEL, "authorityName");
	private static final String FOLDER = Constants.createQNameString(Constants.NAMESPACE_CONTENT_MODEL, "folder");

	private static final Map<String, Nodo> NODOS = new HashMap<String, Nodo>();
	private static final Map<String, String> TICKETS = new HashMap<String, String>();
	private static final Nodo RAIZ = new Nodo(null, null, FOLDER);
	private static final Nodo AUTORIDADES = new Nodo(RAIZ, "{http://www.alfresco.org/model/system/1.0}authorities", FOLDER);
	static {
		new Nodo(RAIZ, "{http://www.alfresco.org/model/application/1.0}company_home", FOLDER).propiedad(Constants.PROP_NAME, "Company Home");
	}

	/** Nodo del repositorio */
	public static class Nodo {
		public final String uuid = UUID.randomUUID().toString();
		public String tipo;
		public String nombreHijo;
		public Nodo padre;
		public final List<Nodo> hijos = new ArrayList<Nodo>();
		public final Set<String> aspectos = new LinkedHashSet<String>();
		public final Map<String, NamedValue> propiedades = new LinkedHashMap<String, NamedValue>();
		public byte[] contenido;
		public final List<Version> versiones = new ArrayList<Version>();
		public final List<ACE> aces = new ArrayList<ACE>();
		public boolean hereda = true;
		/** Miembros, si el nodo es un grupo */
		public final Set<String> miembros = new LinkedHashSet<String>();

		public Nodo(Nodo padre, String nombreHijo, String tipo) {
			this.tipo = tipo;
			NODOS.put(uuid, this);
			if (padre != null)
				colgar(padre, nombreHijo);
		}

		void colgar(Nodo nuevoPadre, String nuevoNombreHijo) {
			if (padre != null)
				padre.hijos.remove(this);
			padre = nuevoPadre;
			nombreHijo = nuevoNombreHijo;
			padre.hijos.add(this);
		}

		public Nodo propiedad(String nombre, String valor) {
			propiedades.put(nombre, Utils.createNamedValue(nombre, valor));
			return this;
		}

		public String valor(String nombre) {
			NamedValue v = propiedades.get(nombre);
			return v == null ? null : v.getValue();
		}

		/** Ruta con prefijos, p.ej. /app:company_home/cm:Carpeta; null en las versiones */
		public String ruta() {
			if (this == RAIZ)
				return "/";
			String rutaPadre = padre == null ? null : padre == RAIZ ? "" : padre.ruta();
			return rutaPadre == null ? null : rutaPadre + "/" + prefijado(nombreHijo);
		}

		public Reference referencia() {
			return new Reference(STORE, uuid, ruta());
		}

		public Node node() {
			return new Node(referencia(), tipo, aspectos.toArray(new String[0]), propiedades.values().toArray(new NamedValue[0]));
		}

		public ResultSetRow fila() {
			return new ResultSetRow(new ResultSetRowNode(uuid),
					propiedades.values().toArray(new NamedValue[0]));
		}
	}

	private static String prefijado(String qname) {
		for (String[] p : PREFIJOS)
			if (qname.startsWith("{" + p[0] + "}"))
				return p[1] + ":" + local(qname);
		return qname;
	}

	private static String local(String qname) {
		return qname.substring(qname.lastIndexOf('}') + 1);
	}

	/* ========================= SESIONES ========================= */

	public static synchronized String abrirSesion(String usuario, String clave) throws AuthenticationFault {
		if (usuario == null || usuario.isEmpty() || clave == null || clave.isEmpty())
			throw new AuthenticationFault("Usuario o clave no validos");
		String ticket = "TICKET_" + UUID.randomUUID().toString().replace("-", "");
		TICKETS.put(ticket, usuario);
		return ticket;
	}

	public static synchronized void cerrarSesion(String ticket) {
		TICKETS.remove(ticket);
	}

	/** Usuario del ticket indicado (null si no es valido) */
	public static synchronized String usuario(String ticket) {
		return ticket == null ? null : TICKETS.get(ticket);
	}

	/** Usuario de la sesion abierta en este hilo: como en Alfresco, cada llamada a los servicios la necesita */
	public static String usuario() throws AuthenticationFault {
		String usuario = usuario(AuthenticationUtils.getTicket());
		if (usuario == null)
			throw new AuthenticationFault("No hay ninguna sesion abierta");
		return usuario;
	}

	/* ========================= NODOS ========================= */

	public static synchronized Nodo nodo(String uuid) {
		return NODOS.get(uuid);
	}

	/** Nodo de la referencia, por uuid o, si no lo tiene, por ruta */
	public static synchronized Nodo nodo(Reference referencia) throws RepositoryFault {
		Nodo nodo = referencia.getUuid() != null ? NODOS.get(referencia.getUuid()) : porRuta(referencia.getPath());
		if (nodo == null)
			throw new RepositoryFault("org.alfresco.service.cmr.repository.InvalidNodeRefException: El nodo no existe: "
					+ (referencia.getUuid() != null ? referencia.getUuid() : referencia.getPath()));
		return nodo;
	}

	/** Nodos del predicado: sus referencias o el resultado de su consulta */
	public static synchronized List<Nodo> nodos(Predicate predicado) throws RepositoryFault {
		List<Nodo> result = new ArrayList<Nodo>();
		if (predicado.getNodes() != null) {
			for (Reference referencia : predicado.getNodes())
				result.add(nodo(referencia));
		} else if (predicado.getQuery() != null) {
			result.addAll(buscar(predicado.getQuery().getStatement()));
		}
		return result;
	}

	/**
	 * Consultas lucene: "@sys\:node-uuid:X OR ...", "PATH:\"/app:company_home/cm:a\"" y
	 * "@cm\:authorityName:GROUP_x OR ...".
	 */
	private static Set<Nodo> buscar(String consulta) throws RepositoryFault {
		Set<Nodo> result = new LinkedHashSet<Nodo>();
		for (String termino : consulta.split(" OR ")) {
			termino = termino.trim();
			Nodo nodo;
			if (termino.startsWith("@sys\\:node-uuid:"))
				nodo = NODOS.get(termino.substring("@sys\\:node-uuid:".length()));
			else if (termino.startsWith("@cm\\:authorityName:"))
				nodo = grupo(termino.substring("@cm\\:authorityName:".length()));
			else if (termino.startsWith("PATH:\"") && termino.endsWith("\""))
				nodo = porRuta(termino.substring(6, termino.length() - 1));
			else
				throw new RepositoryFault("Consulta no soportada: " + termino);
			if (nodo != null)
				result.add(nodo);
		}
		return result;
	}

	/** Cada tramo de la ruta casa con el hijo cuyo nombre local coincide */
	private static Nodo porRuta(String ruta) {
		Nodo nodo = RAIZ;
		for (String tramo : ruta.split("/")) {
			if (tramo.isEmpty())
				continue;
			String local = tramo.substring(tramo.indexOf(':') + 1);
			Nodo siguiente = null;
			for (Nodo hijo : nodo.hijos)
				if (local(hijo.nombreHijo).equals(local))
					siguiente = hijo;
			if (siguiente == null)
				return null;
			nodo = siguiente;
		}
		return nodo;
	}

	/** Comprueba que no haya en la carpeta otro nodo con el mismo cm:name */
	public static synchronized void comprobarNombre(Nodo carpeta, Nodo nodo, String nombre) throws RepositoryFault {
		for (Nodo hijo : carpeta.hijos)
			if (hijo != nodo && nombre != null && nombre.equals(hijo.valor(Constants.PROP_NAME)))
				throw new RepositoryFault("org.alfresco.service.cmr.repository.DuplicateChildNodeNameException: Ya existe " + nombre);
	}

	public static synchronized void borrar(Nodo nodo) {
		if (nodo.padre != null)
			nodo.padre.hijos.remove(nodo);
		nodo.padre = null;
		for (Nodo hijo : new ArrayList<Nodo>(nodo.hijos))
			borrar(hijo);
		NODOS.remove(nodo.uuid);
	}

	public static synchronized void mover(Nodo nodo, Nodo carpeta, String nombreHijo) throws RepositoryFault {
		comprobarNombre(carpeta, nodo, nodo.valor(Constants.PROP_NAME));
		nodo.colgar(carpeta, nombreHijo != null ? nombreHijo : nodo.nombreHijo);
	}

	/** Copia el nodo (y sus hijos) en la carpeta; la copia no se lleva las versiones */
	public static synchronized Nodo copiar(Nodo nodo, Nodo carpeta, String nombreHijo) throws RepositoryFault {
		comprobarNombre(carpeta, null, nodo.valor(Constants.PROP_NAME));
		Nodo copia = new Nodo(carpeta, nombreHijo != null ? nombreHijo : nodo.nombreHijo, nodo.tipo);
		copia.aspectos.addAll(nodo.aspectos);
		copia.propiedades.putAll(nodo.propiedades);
		copia.contenido = nodo.contenido;
		for (Nodo hijo : new ArrayList<Nodo>(nodo.hijos))
			copiar(hijo, copia, null);
		return copia;
	}

	/** Escribe el contenido; si el nodo es versionable guarda una version (1.0, 1.1, ...) */
	public static synchronized void escribirContenido(Nodo nodo, byte[] contenido) {
		nodo.contenido = contenido;
		if (nodo.aspectos.contains(Constants.ASPECT_VERSIONABLE)) {
			Nodo version = new Nodo(null, null, nodo.tipo);
			version.propiedades.putAll(nodo.propiedades);
			version.contenido = contenido;
			nodo.versiones.add(new Version(version.referencia(), "1." + nodo.versiones.size()));
		}
	}

	/* ========================= GRUPOS Y PERMISOS ========================= */

	public static synchronized Nodo grupo(String nombre) {
		for (Nodo grupo : AUTORIDADES.hijos)
			if (grupo.valor(AUTHORITY_NAME).equals(nombre))
				return grupo;
		return null;
	}

	public static synchronized Nodo crearGrupo(String nombre) {
		return new Nodo(AUTORIDADES, Constants.createQNameString(Constants.NAMESPACE_CONTENT_MODEL, nombre), 
				Constants.createQNameString(Constants.NAMESPACE_CONTENT_MODEL, "authorityContainer"))
				.propiedad(Constants.PROP_NAME, nombre).propiedad(AUTHORITY_NAME, nombre);
	}

	/** Grupos de los que la autoridad es miembro: directos o, si no inmediatos, tambien los de estos */
	public static synchronized void padres(String autoridad, boolean inmediatos, Set<String> result) {
		for (Nodo grupo : AUTORIDADES.hijos) {
			String nombre = grupo.valor(AUTHORITY_NAME);
			if (grupo.miembros.contains(autoridad) && result.add(nombre) && !inmediatos)
				padres(nombre, false, result);
		}
	}

	/** El usuario, o uno de sus grupos, tiene concedido el permiso en el nodo o en uno del que hereda */
	public static synchronized boolean tienePermiso(Nodo nodo, String usuario, String permiso) {
		Set<String> autoridades = new LinkedHashSet<String>();
		autoridades.add(usuario);
		padres(usuario, false, autoridades);
		for (Nodo n = nodo; n != null; n = n.hereda ? n.padre : null)
			for (ACE ace : n.aces)
				if (autoridades.contains(ace.getAuthority()) && ace.getPermission().equals(permiso)
						&& ace.getAccessStatus() == AccessStatus.acepted)
					return true;
		return false;
	}
}
