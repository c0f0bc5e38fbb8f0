/*
 * Implements the repository service on top of the Alfresco SOAP web service API. It creates,
 * reads, versions, moves, copies and deletes nodes, manages aspects, metadata, groups and
 * permissions, and can also answer permission checks with SQL on the Alfresco database. Repository
 * calls run inside a session opened with AuthenticationUtils.startSession and closed in a finally
 * block. They build References, Predicates, Lucene queries or CML batches against the single
 * configured workspace STORE and send them through the static WebServiceFactory. Logical paths
 * become repository paths by prefixing ROOT_PATH and cm: to each segment, and logical keys become
 * qualified names through CONSTANT_VALUES_MAP.
 */
package com.obnetor.repository.implementations.alfresco.api.ws;

import com.obnetor.repository.exceptions.RepositoryException;
import com.obnetor.repository.implementations.alfresco.AlfRepositoryService;
import com.obnetor.repository.interfaces.IRepositoryService;
import com.obnetor.repository.objects.NodeProperties;
import com.obnetor.repository.objects.Parameters;
import com.obnetor.repository.utils.ConfigUtils;
import com.obnetor.repository.utils.StringUtils;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.rmi.RemoteException;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

import org.alfresco.util.ISO8601DateFormat;
import org.alfresco.webservice.accesscontrol.ACE;
import org.alfresco.webservice.accesscontrol.ACL;
import org.alfresco.webservice.accesscontrol.AccessControlFault;
import org.alfresco.webservice.accesscontrol.AccessStatus;
import org.alfresco.webservice.accesscontrol.HasPermissionsResult;
import org.alfresco.webservice.accesscontrol.NewAuthority;
import org.alfresco.webservice.accesscontrol.SiblingAuthorityFilter;
import org.alfresco.webservice.action.Action;
import org.alfresco.webservice.action.ActionExecutionResult;
import org.alfresco.webservice.action.ActionFault;
import org.alfresco.webservice.authentication.AuthenticationFault;
import org.alfresco.webservice.content.Content;
import org.alfresco.webservice.content.ContentFault;
import org.alfresco.webservice.repository.QueryResult;
import org.alfresco.webservice.repository.RepositoryFault;
import org.alfresco.webservice.repository.RepositoryServiceSoapBindingStub;
import org.alfresco.webservice.repository.UpdateResult;
import org.alfresco.webservice.types.CML;
import org.alfresco.webservice.types.CMLAddAspect;
import org.alfresco.webservice.types.CMLCopy;
import org.alfresco.webservice.types.CMLCreate;
import org.alfresco.webservice.types.CMLDelete;
import org.alfresco.webservice.types.CMLMove;
import org.alfresco.webservice.types.CMLRemoveAspect;
import org.alfresco.webservice.types.CMLUpdate;
import org.alfresco.webservice.types.ContentFormat;
import org.alfresco.webservice.types.NamedValue;
import org.alfresco.webservice.types.Node;
import org.alfresco.webservice.types.ParentReference;
import org.alfresco.webservice.types.Predicate;
import org.alfresco.webservice.types.Query;
import org.alfresco.webservice.types.Reference;
import org.alfresco.webservice.types.ResultSet;
import org.alfresco.webservice.types.ResultSetRow;
import org.alfresco.webservice.types.ResultSetRowNode;
import org.alfresco.webservice.types.Store;
import org.alfresco.webservice.types.Version;
import org.alfresco.webservice.types.VersionHistory;
import org.alfresco.webservice.util.AuthenticationUtils;
import org.alfresco.webservice.util.Constants;
import org.alfresco.webservice.util.ContentUtils;
import org.alfresco.webservice.util.Utils;
import org.alfresco.webservice.util.WebServiceFactory;
import org.apache.axis.AxisFault;
import org.apache.commons.codec.binary.Base64;
import org.apache.commons.io.IOUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Members used here but not declared here, such as getUsername, getPassword, getNameNodeFormated,
 * databaseConnect, databaseDisconnect, conn and CONSTANT_VALUES_COMMONS_MAP, come from
 * AlfRepositoryService. The constructors must run before any method, since they fill STORE and
 * ROOT_PATH and set the endpoint address every web service call uses.
 */
public class AlfWSRepoContentService extends AlfRepositoryService implements IRepositoryService {

	/** Traza */
	private static Log logger = LogFactory.getLog(AlfWSRepoContentService.class);

	/**
	 * Namespace del modelo documental propio definido en el servicio de
	 * repositorio documental
	 */
	public static String CUSTOM_MODEL_NAMESPACE = "{http://repository.example/document/repository/model}";

	/** Namespace definidos en el modelo por defecto de ALFRESCO */
	public static String ALFRESCO_MODEL_CONTENT_NAMESPACE = "{http://www.alfresco.org/model/content/1.0}";

	/**
	 * Static lookup shared by every instance. It maps the logical keys callers pass (node types,
	 * aspects, roles and a few property names) to Alfresco qualified names of the form
	 * {namespace}local. An unknown key returns null, and that null is passed on unchanged into the
	 * CML statement, action parameter or SQL literal that uses it.
	 */
	public static final HashMap<String, String> CONSTANT_VALUES_MAP = new HashMap<String, String>();
	static {

		// De AlfRepositoryService
		CONSTANT_VALUES_MAP.putAll(CONSTANT_VALUES_COMMONS_MAP);
		// Put after putAll, so this entry replaces any ROL_MANAGER value from the common map. As a
		// result, DIRECTOR checks and grants in this class use the Coordinator role, the same role
		// that COORDINADOR checks for.
		CONSTANT_VALUES_MAP.put("ROL_MANAGER", "Coordinator");

		// Aspectos del modelo propio
		CONSTANT_VALUES_MAP.put("ASPECT_PROCEDIMIENTO", CUSTOM_MODEL_NAMESPACE + "AspectoProcedimiento");
		CONSTANT_VALUES_MAP.put("ASPECT_EXPEDIENTE", CUSTOM_MODEL_NAMESPACE + "AspectoExpediente");
		CONSTANT_VALUES_MAP.put("ASPECT_DOCUMENTO", CUSTOM_MODEL_NAMESPACE + "AspectoDocumento");
		CONSTANT_VALUES_MAP.put("ASPECT_RELACION_EXPEDIENTE", CUSTOM_MODEL_NAMESPACE + "AspectoRelacionExpediente");

		// Aspectos ALFRESCO
		CONSTANT_VALUES_MAP.put("ASPECT_TITLED", ALFRESCO_MODEL_CONTENT_NAMESPACE + "titled");
		CONSTANT_VALUES_MAP.put("ASPECT_AUTHOR", ALFRESCO_MODEL_CONTENT_NAMESPACE + "author");
		CONSTANT_VALUES_MAP.put("ASPECT_VERSIONABLE", Constants.ASPECT_VERSIONABLE);

		// Tipos del modelo propio
		CONSTANT_VALUES_MAP.put("TYPE_PROC", CUSTOM_MODEL_NAMESPACE + "TipoProcedimiento");
		// Of the custom types, TYPE_PROC, TYPE_ANIO, TYPE_MES, TYPE_EXP,
		// TYPE_SUBCARPETAEXPEDIENTE, TYPE_BANDEJA and TYPE_ASIENTO count as folders in
		// isFolderType. TYPE_DOCUMENTO and TYPE_DOC_ASIENTO count as documents in
		// getDocumentInfoByPath.
		CONSTANT_VALUES_MAP.put("TYPE_ANIO", CUSTOM_MODEL_NAMESPACE + "TipoAnio");
		CONSTANT_VALUES_MAP.put("TYPE_MES", CUSTOM_MODEL_NAMESPACE + "TipoMes");
		CONSTANT_VALUES_MAP.put("TYPE_EXP", CUSTOM_MODEL_NAMESPACE + "TipoExpediente");
		CONSTANT_VALUES_MAP.put("TYPE_SUBCARPETAEXPEDIENTE",
				CUSTOM_MODEL_NAMESPACE + "TipoSubcarpetaExpediente");
		CONSTANT_VALUES_MAP.put("TYPE_BANDEJA", CUSTOM_MODEL_NAMESPACE + "TipoBandeja");
		CONSTANT_VALUES_MAP.put("TYPE_ASIENTO", CUSTOM_MODEL_NAMESPACE + "TipoAsiento");
		CONSTANT_VALUES_MAP.put("TYPE_DOCUMENTO", CUSTOM_MODEL_NAMESPACE + "TipoDocumento");
		CONSTANT_VALUES_MAP.put("TYPE_DOC_ASIENTO", CUSTOM_MODEL_NAMESPACE + "TipoDocumentoAsiento");

		// Tipos ALFRESCO
		CONSTANT_VALUES_MAP.put("TYPE_FOLDER", ALFRESCO_MODEL_CONTENT_NAMESPACE + "folder");
		CONSTANT_VALUES_MAP.put("TYPE_CONTENT", ALFRESCO_MODEL_CONTENT_NAMESPACE + "content");

		// Propiedades
		CONSTANT_VALUES_MAP.put("name", ALFRESCO_MODEL_CONTENT_NAMESPACE + "name");
		// With the name, description and author keys, getNamedValues writes these plain metadata
		// keys in the content-model namespace, while any other key goes to CUSTOM_MODEL_NAMESPACE.
		// The name entry also selects the cm:name column when folder children are listed.
		CONSTANT_VALUES_MAP.put("description", ALFRESCO_MODEL_CONTENT_NAMESPACE + "description");
		CONSTANT_VALUES_MAP.put("author", ALFRESCO_MODEL_CONTENT_NAMESPACE + "author");
	}

	/**
	 * Store used in every Reference, Predicate and ParentReference built here. It uses the
	 * workspace scheme and the store address read from configuration, and it is set once by the
	 * constructor.
	 */
	private Store STORE = null;

	/**
	 * Prefix that getPathFormated puts before every logical path. getFolderUuid reads the same
	 * setting from configuration again instead of using this field.
	 */
	private String ROOT_PATH = null;

	/**
	 * Contructor de la clase
	 * @throws RepositoryException
	 */
	public AlfWSRepoContentService() throws RepositoryException {
		// STORE and ROOT_PATH are filled first because every method builds its references from
		// these two fields. A missing setting is handled by ConfigUtils, not here.
		STORE = new Store("workspace",
				ConfigUtils.getParametro("gestor.documental.alfresco.workspace.store"));
		ROOT_PATH = ConfigUtils.getParametro("gestor.documental.alfresco.root.path");

		/**
		 * Es necesario tambien para inicializar la primera configuracion de
		 * endpoint
		 */
		WebServiceFactory.setEndpointAddress(ConfigUtils.getParametro("gestor.documental.alfresco.endpoint.address"));		
	}

	/**
	 * Works like the no-argument constructor, except that ConfigUtils is pointed at the given
	 * configuration file first, so that the three settings below are read from that file.
	 */
	public AlfWSRepoContentService(String fileNameConfiguration) throws RepositoryException {
		ConfigUtils.setFileNameConfiguration(fileNameConfiguration);
		STORE = new Store("workspace",
				ConfigUtils.getParametro("gestor.documental.alfresco.workspace.store"));
		ROOT_PATH = ConfigUtils.getParametro("gestor.documental.alfresco.root.path");
		/**
		 * Es necesario tambien para inicializar la primera configuracion de
		 * endpoint
		 */
		WebServiceFactory.setEndpointAddress(ConfigUtils.getParametro("gestor.documental.alfresco.endpoint.address"));		
	}

	/**
	 * Opens a session with the resolved credentials and ends it at once. Any exception while
	 * starting the session, not only an authentication fault, returns false. endSession runs in
	 * finally even when startSession failed, and true is returned only after that cleanup has run.
	 */
	@Override
	public Boolean testConnection(Parameters params) throws RepositoryException {

		try {
			logger.debug("[API-ALFRESCO] Estableciendo la conexion con alfresco ...");
			AuthenticationUtils.startSession(getUsername(params.getUsername()), getPassword(params.getPassword()));

		} catch (Exception e) {
			logger.error("[API-ALFRESCO] No se ha podido establecer la conexion con alfresco ...");
			return false;
		} finally {
			AuthenticationUtils.endSession();
			logger.debug("[API-ALFRESCO] Se ha cerrado la session establecida con alfresco ...");
		}

		return true;
	}

	/**
	 * Returns the node ids of the direct children of the single node given by uuid. With
	 * requireInitSession false, the caller must already hold an Alfresco session, and this method
	 * neither opens nor ends one, so it can run inside another operation's session. When the query
	 * returns no result set, the list is empty. Every failure, authentication included, is wrapped
	 * in RepositoryException.
	 */
	@Override
	public List<String> recoveryChilds(Parameters params, boolean requireInitSession) throws RepositoryException {
		logger.debug("[API-ALFRESCO] Ejecutando el metodo <<recoveryChildrens(String uuid)>> ...");

		if (params == null)
			throw new RepositoryException("No se han especificado parametros de consulta.");

		// Exactly one uuid is accepted. A null or empty list, or a list of two or more, is
		// rejected before any session is opened.
		if (params.getUuids() == null || params.getUuids().size() == 0) {
			throw new RepositoryException(
					"Debe especificar una URI existente en el repositorio documental para realizar la consulta.");
		} else if (params.getUuids().size() > 1) {
			throw new RepositoryException("Debe especificar <<unicamente>> una URI existente en el repositorio documental para realizar la consulta.");
		}
		List<String> result = new ArrayList<String>();
		try {
			if(requireInitSession) {				
				AuthenticationUtils.startSession(getUsername(params.getUsername()), getPassword(params.getPassword()));
				logger.debug("[API-ALFRESCO] Sesion establecida con alfresco ...");
			}

			String uuid = params.getUuids().get(0);

			// A Reference with a uuid and a null path tells the server to find the node by id.
			Reference refNode = new Reference(STORE, uuid, null);
			QueryResult queryResult = WebServiceFactory.getRepositoryService().queryChildren(refNode);

			if (queryResult != null && queryResult.getResultSet() != null) {

				ResultSet resultSet = queryResult.getResultSet();
				// Rows are read by index up to getTotalRowCount, so the reported total must not
				// exceed the length of the rows array.
				for (int i = 0; i < resultSet.getTotalRowCount(); i++) {
					ResultSetRow row = resultSet.getRows()[i];
					ResultSetRowNode nodeResulSet = row.getNode();
					result.add(nodeResulSet.getId());
				}

				return result;
			}

		} catch (AuthenticationFault e) {
			logger.error("[API-ALFRESCO] ERROR: " + e.getMessage(), e);
			throw new RepositoryException(e);

		} catch (Exception e) {
			logger.error("[API-ALFRESCO] ERROR: " + e.getMessage(), e);
			throw new RepositoryException(e);
		} finally {
			if(requireInitSession) {			
				AuthenticationUtils.endSession();
				logger.debug("[API-ALFRESCO] Se ha cerrado la session establecida con alfresco ...");
			}
		}
		return result;
	}

	/**
	 * Turns a slash-separated logical path into a repository path under ROOT_PATH, prefixing each
	 * non-empty segment with cm:. For example, "/docs//informes/" splits into "", "docs", "",
	 * "informes"; the empty parts are skipped and the result is ROOT_PATH +
	 * "/cm:docs/cm:informes". A null or blank path returns an empty string, not ROOT_PATH.
	 */
	private String getPathFormated(String path) {

		if (path != null && !path.trim().equals("")) {

			/** OBTENEMOS LA DIRECCION COMPLETA */
			String resultPath = ROOT_PATH;
			String[] parts = path.split("/");
			for (String part : parts) {
				if (!"".equals(part)) {
					resultPath += "/cm:" + part;
				}
			}

			return resultPath;
		}

		return "";
	}

	/**
	 * Alta de un documento dentro de Alfresco.
	 * 
	 * Consta de las siguientes operaciones:<br>
	 * - Creacion del nodo dentro del PATH dado.<br>
	 * - (si existen) Anexado de los metadatos para el documento en
	 * cuestion. <br>
	 * - Anexado de los aspectos versionable, titled y author. <br>
	 * - Incorporacion del contenido del documento. <br>
	 * 
	 * @param params
	 *            Metadatos del documento.
	 * 
	 * @return UUID del recurso una vez dado de alta correctamente.
	 * @throws RepositoryException
	 */
	@Override
	public String uploadDocument(Parameters params) throws RepositoryException {

		// Only the path is checked here. The node name, type, content and MIME type are used as
		// the caller gives them.
		if (StringUtils.isEmptyOrNull(params.getPath())) {
			throw new RepositoryException("La ruta donde se subira el fichero no puede ser nula o vacia.");
		}

		// A path-only reference: the uuid is null, so the server resolves the destination folder
		// from the formatted path.
		Reference refFolder = new Reference(STORE, null, getPathFormated(params.getPath()));

		/** - RESULTADO A RETORNAR - */
		String uuid = null;

		try {
			AuthenticationUtils.startSession(getUsername(params.getUsername()), getPassword(params.getPassword()));
			logger.debug("[API-ALFRESCO] Sesion establecida con alfresco ...");

			// The folder is fetched first because the ParentReference below is built from the
			// folder's uuid, not its path. The first node returned is taken as that folder.
			Node[] nodes = WebServiceFactory.getRepositoryService()
					.get(new Predicate(new Reference[] { refFolder }, STORE, null));

			// The child association name is the node name, qualified in the content-model
			// namespace.
			String childName = Constants.createQNameString("http://www.alfresco.org/model/content/1.0", params.getNodeName());
			ParentReference contentReference = new ParentReference(STORE, nodes[0].getReference().getUuid(), null,
					Constants.ASSOC_CONTAINS, childName);

			NamedValue[] properties = null;
			// Without metadata, only cm:name is sent. With metadata, the node name is stored in
			// the caller's own map under the name key, and getNamedValues turns it into cm:name
			// along with every other entry.
			if (params.getMetadata() == null || params.getMetadata().isEmpty()) {
				properties = new NamedValue[] { Utils.createNamedValue(Constants.PROP_NAME, params.getNodeName()) };
			} else {
				params.getMetadata().put("name", params.getNodeName());
				properties = getNamedValues(params.getMetadata());
			}

			// The first argument is the CML-local id of the new node. The type key is resolved
			// through CONSTANT_VALUES_MAP, so an unknown key sends a null type.
			CMLCreate create = new CMLCreate(params.getNodeName(), contentReference, null, null, null,
					CONSTANT_VALUES_MAP.get(params.getNodeType()), properties);

			CML cml = new CML();
			cml.setCreate(new CMLCreate[] { create });

			// ==================================================================================================
			// ASPECTOS DEL MODELO POR DEFECTO DE ALFRESCO ANEXADOS AL NODO:
			// http://www.alfresco.org/model/content/1.0
			// ==================================================================================================
			CMLAddAspect aspectVersionable = new CMLAddAspect(CONSTANT_VALUES_MAP.get("ASPECT_VERSIONABLE"), null,
					null, params.getNodeName());
			// Each add-aspect statement names its target by the same CML-local id that CMLCreate
			// was given. The three aspects therefore apply to the node created in this same batch,
			// not to an existing node.
			CMLAddAspect aspectTitled = new CMLAddAspect(CONSTANT_VALUES_MAP.get("ASPECT_TITLED"), null, null,
					params.getNodeName());
			CMLAddAspect aspectAuthor = new CMLAddAspect(CONSTANT_VALUES_MAP.get("ASPECT_AUTHOR"), null, null,
					params.getNodeName());

			// Create and add-aspect statements go in one CML, so a single update call creates the
			// node and adds all three aspects. The versionable aspect is what gives the document
			// the version history that getDocumentInfoByPath and downloadDocumentVersions read
			// later.
			cml.setAddAspect(new CMLAddAspect[] { aspectVersionable, aspectTitled, aspectAuthor });
			// ==================================================================================================
			UpdateResult[] results = WebServiceFactory.getRepositoryService().update(cml);

			/** ===================== */
			/** ADJUNTAMOS EL CONTENIDO */
			/** ===================== */
			ContentFormat contentFormat = new ContentFormat();
			contentFormat.setMimetype(params.getContentType());
			// Content is written in a second call, after the update, because it needs the
			// reference of the created node. results[0] is taken as that node.
			WebServiceFactory.getContentService().write(results[0].getDestination(), Constants.PROP_CONTENT,
					params.getContent(), contentFormat);

			/** ======================================= */
			/** OBTENEMOS EL UUID GENERADO AL DAR DE ALTA */
			/** ======================================= */
			uuid = results[0].getDestination().getUuid();

			logger.debug("[API-ALFRESCO] Se ha llevado a cabo la accion de alta correctamente ...");

		} catch (AuthenticationFault e) {
			String errorMessaje = "[API-ALFRESCO] ERROR: " + e.getMessage() + ". " + e.getMessage1();
			logger.error(errorMessaje, e);
			throw new RepositoryException(e);
		} catch (RepositoryFault e) {
			String errorMessaje = "[API-ALFRESCO] ERROR: " + e.getMessage() + ". " + e.getMessage1();
			logger.error(errorMessaje, e);
			// When the fault's detail message mentions InvalidNodeRefException, the error is
			// reported as a reference that does not exist. Any other repository fault is rethrown
			// with its detail message. The other methods that catch RepositoryFault this way map
			// faults by the same rule.
			if (e.getMessage1().contains("InvalidNodeRefException"))
				throw new RepositoryException("Se ha producido un error al recuperar el nodo, la referencia no existe. ",
						e);
			throw new RepositoryException(e.getMessage1(), e);
		} catch (RemoteException e) {
			String errorMessaje = "[API-ALFRESCO] ERROR: " + e.getMessage() + ". ";
			logger.error(errorMessaje, e);
			throw new RepositoryException(e.getMessage(), e);
		} finally {
			// endSession runs on every path out of the try, including when startSession itself
			// threw.
			AuthenticationUtils.endSession();
			logger.debug("[API-ALFRESCO] Se ha cerrado la session establecida con alfresco ...");
		}

		return uuid;
	}

	/**
	 * Actualiza el contenido de los documentos indicados dentro de Alfresco.
	 * Solo se actualizan los nodos de tipo documento o contenido.
	 * 
	 * @param params
	 *            UUIDs de los documentos, contenido y tipo de contenido.
	 * @throws RepositoryException
	 */
	@Override
	public void updateDocument(Parameters params) throws RepositoryException {

		// At least one uuid is required. The check runs before any session is opened.
		if (params.getUuids() == null || params.getUuids().size() == 0)
			throw new RepositoryException("Debe de especificar un recurso para poder ejecutar la actualizacion.");

		try {
			AuthenticationUtils.startSession(getUsername(params.getUsername()), getPassword(params.getPassword()));
			logger.debug("[API-ALFRESCO] Sesion establecida con alfresco ...");

			// Builds one Lucene query that matches all the given uuids. For uuids a and b the loop
			// gives "@sys\:node-uuid:a OR @sys\:node-uuid:b OR ", and the substring cuts off the
			// last four characters, " OR ".
			String consultaLucene = "";
			for (String s : params.getUuids()) {
				consultaLucene += "@sys\\:node-uuid:" + s + " OR ";
			}
			consultaLucene = consultaLucene.substring(0, consultaLucene.length() - 4);
			Query query = new Query("lucene", consultaLucene);

			Predicate predicate = new Predicate(null, STORE, query);

			// Nodes are found by query, so a uuid with no matching node returns no node and raises
			// no error.
			Node[] nodes = WebServiceFactory.getRepositoryService().get(predicate);

			/** ===================== */
			/** ADJUNTAMOS EL CONTENIDO */
			/** ===================== */
			ContentFormat contentFormat = new ContentFormat();
			contentFormat.setMimetype(params.getContentType());
			// Every matching node of type TYPE_DOCUMENTO or cm:content gets the same content and
			// MIME type. A node of any other type is only logged as an error, and the method still
			// completes normally.
			for (Node node : nodes) {
				if (!node.getType().equals(CONSTANT_VALUES_MAP.get("TYPE_DOCUMENTO"))
						&& !node.getType().equals(CONSTANT_VALUES_MAP.get("TYPE_CONTENT")))
					logger.error(
							"[ERROR] Se ha intentando actualizar contenido en un nodo cuyo contenido no es actualizable. El tipo de nodo ha de ser ["
									+ CONSTANT_VALUES_MAP.get("TYPE_DOCUMENTO") + "]");
				else
					WebServiceFactory.getContentService().write(node.getReference(), Constants.PROP_CONTENT,
							params.getContent(), contentFormat);
			}
			logger.debug("[API-ALFRESCO] Se ha llevado a cabo la accion de alta correctamente ...");

		} catch (AuthenticationFault e) {
			String errorMessaje = "[API-ALFRESCO] ERROR: " + e.getMessage() + ". " + e.getMessage1();
			logger.error(errorMessaje, e);
			throw new RepositoryException(e);
		} catch (RepositoryFault e) {
			String errorMessaje = "[API-ALFRESCO] ERROR: " + e.getMessage() + ". " + e.getMessage1();
			logger.error(errorMessaje, e);
			if (e.getMessage1().contains("InvalidNodeRefException"))
				throw new RepositoryException("Se ha producido un error al recuperar el nodo, la referencia no existe. ",
						e);
			throw new RepositoryException(e.getMessage1(), e);
		} catch (RemoteException e) {
			String errorMessaje = "[API-ALFRESCO] ERROR: " + e.getMessage() + ". ";
			logger.error(errorMessaje, e);
			throw new RepositoryException(e.getMessage(), e);
		} finally {
			AuthenticationUtils.endSession();
			logger.debug("[API-ALFRESCO] Se ha cerrado la session establecida con alfresco ...");
		}
	}

	/**
	 * Downloads content either for a list of uuids, keyed by uuid, or for one path. A document
	 * path is keyed by the path as given, and a folder path returns each child's content keyed by
	 * its cm:name. The uuid list is used when both are given, and with neither the map is empty. A
	 * failure on one item is stored as a null value instead of stopping the download.
	 */
	@Override
	public Map<String, byte[]> downloadDocuments(Parameters params) throws RepositoryException {

		Map<String, byte[]> result = null;

		try {
			AuthenticationUtils.startSession(getUsername(params.getUsername()), getPassword(params.getPassword()));
			logger.debug("[API-ALFRESCO] Sesion establecida con alfresco ...");

			result = new HashMap<String, byte[]>();

			if (params.getUuids() != null && !params.getUuids().isEmpty()) {
				// POR UNA LISTA DE UUIDS

				for (String uuid : params.getUuids()) {

					// Hay que obtener la referencia con el UUID
					try {
						Reference ref = new Reference(STORE, uuid, null);
						Node[] nodes = WebServiceFactory.getRepositoryService()
								.get(new Predicate(new Reference[] { ref }, STORE, null));

						// The stream is created before the existence check, so a uuid whose lookup
						// returns no node is stored with an empty byte array, not null.
						ByteArrayOutputStream os = new ByteArrayOutputStream();

						if (nodes != null && nodes.length > 0) {

							Content[] readResult = WebServiceFactory.getContentService().read(
									new Predicate(new Reference[] { nodes[0].getReference() }, STORE, null),
									Constants.PROP_CONTENT);
							Content content = readResult[0];

							logger.debug("[API-ALFRESCO] Contenido: " + content.getUrl());

							ContentUtils.copy(ContentUtils.getContentAsInputStream(content), os);
						}
						result.put(uuid, os.toByteArray());
					} catch (ContentFault e) {
						logger.error("[API-ALFRESCO] ERROR ==> " + e.getMessage(), e);
						// A ContentFault, RemoteException or IOException for one uuid leaves a
						// null value for it, and the loop goes on with the next uuid.
						result.put(uuid, null);
					} catch (RemoteException e) {
						logger.error("[API-ALFRESCO] ERROR ==> " + e.getMessage(), e);
						result.put(uuid, null);
					} catch (IOException e) {
						logger.error("[API-ALFRESCO] ERROR ==> " + e.getMessage(), e);
						result.put(uuid, null);
					}
				}

			} else if (params.getPath() != null) {
				// POR EL PATH DE UN FICHERO

				String ruta = params.getPath();

				try {
					Reference ref = new Reference(STORE, null, getPathFormated(ruta));
					Node[] nodes = WebServiceFactory.getRepositoryService()
							.get(new Predicate(new Reference[] { ref }, STORE, null));
					// Only a single matching node is handled. If the lookup returns no node or
					// several nodes, nothing is added and the map stays empty for this path.
					if (nodes != null && nodes.length == 1) {

						/*
						 * comprobamos si es una carpeta o un documento para en
						 * caso de ser una carpeta obtener los documentos
						 * incluidos en esta
						 */
						String nodeType = nodes[0].getType();
						// A node counts as a folder if its type is the Alfresco folder type or one
						// of the custom folder types checked by isFolderType.
						if (isFolderType(nodeType)) {
							/** Obtenemos documentos de la carpeta */
							QueryResult qr = WebServiceFactory.getRepositoryService().queryChildren(ref);

							ResultSetRow[] rows = qr.getResultSet().getRows();
							if (rows != null) {
								for (int i = 0; i < rows.length; i++) {
									// Only the cm:name column is used. Each child that has it adds
									// one entry, and a child with the same name as an earlier one
									// overwrites that entry.
									NamedValue[] list = rows[i].getColumns();
									for (int j = 0; j < list.length; j++) {
										if (list[j].getName().equals(CONSTANT_VALUES_MAP.get("name"))) {
											String name = list[j].getValue();
											String uuid = rows[i].getNode().getId();
											Reference refFile = new Reference(STORE, uuid, null);
											// getDocument logs read failures and returns null, so
											// a child whose content cannot be read is stored with
											// a null value.
											byte[] data = getDocument(refFile);
											result.put(name, data);
										}
									}
								}
							}

						} else {
							/** Obtenemos el documento */
							byte[] data = getDocument(ref);
							result.put(ruta, data);
						}
					}

				} catch (ContentFault e) {
					logger.error("[API-ALFRESCO] ERROR ==> " + e.getMessage(), e);
					result.put(ruta, null);
				} catch (RemoteException e) {
					logger.error("[API-ALFRESCO] ERROR ==> " + e.getMessage(), e);
					result.put(ruta, null);
				}

			}
		} catch (AuthenticationFault e) {
			logger.error("[API-ALFRESCO] ERROR ==> " + e.getMessage(), e);
			throw new RepositoryException(e.getMessage(), e);
		} catch (Exception e) {
			logger.error("[API-ALFRESCO] ERROR ==> " + e.getMessage(), e);
			throw new RepositoryException(e.getMessage(), e);
		} finally {
			/** Cerramos sesión */
			AuthenticationUtils.endSession();
			logger.debug("[API-ALFRESCO] Se ha cerrado la session establecida con alfresco ...");
		}

		return result;
	}

	/**
	 * Recupera la informacion del documento ubicado en la ruta indicada: uuid, ruta,
	 * tipo, contenido (el de la version indicada, si se indica) y las propiedades
	 * solicitadas.
	 * 
	 * @param params
	 *            Ruta del documento, version y nombres de las propiedades.
	 * @return NodeProperties del documento o null si la ruta no es de un documento.
	 * @throws RepositoryException
	 */
	@Override
	public NodeProperties getDocumentInfoByPath(Parameters params) throws RepositoryException {

		if (params == null)
			throw new RepositoryException("No se han especificado parametros de consulta.");

		if (params.getPath() == null || params.getPath().trim().equals("")) {
			throw new RepositoryException(
					"Debe especificar una ruta existente en el repositorio documental para realizar la consulta.");
		}

		NodeProperties result = null;

		try {
			AuthenticationUtils.startSession(getUsername(params.getUsername()), getPassword(params.getPassword()));
			logger.debug("[API-ALFRESCO] Sesion establecida con alfresco ...");

			Reference ref = new Reference(STORE, null, getPathFormated(params.getPath()));
			Node[] nodes = null;
			// A repository fault on lookup is taken to mean the path does not exist. nodes then
			// stays null and the method returns null.
			try {
				nodes = WebServiceFactory.getRepositoryService().get(new Predicate(new Reference[] { ref }, STORE, null));
			} catch (RepositoryFault e) {
				logger.info("[API-ALFRESCO] No existe el nodo con ruta '" + params.getPath() + "'");
			}

			if (nodes != null && nodes.length == 1) {
				Node node = nodes[0];
				String nodeType = node.getType();
				// Only cm:content, TYPE_DOCUMENTO and TYPE_DOC_ASIENTO nodes count as documents
				// here. A folder or any other type returns null, not an error.
				if (!nodeType.equals(CONSTANT_VALUES_MAP.get("TYPE_CONTENT"))
						&& !nodeType.equals(CONSTANT_VALUES_MAP.get("TYPE_DOCUMENTO"))
						&& !nodeType.equals(CONSTANT_VALUES_MAP.get("TYPE_DOC_ASIENTO"))) {
					logger.info("[API-ALFRESCO] El nodo con ruta '" + params.getPath() + "' no es un documento");
					return null;
				}

				/** Contenido del documento o de la version indicada */
				Reference refContent = node.getReference();
				// Given a version label, the version history of the path reference is read, and
				// the version whose label equals it supplies the content reference. For example,
				// label 1.1 selects the version labelled 1.1. If no label matches,
				// RepositoryException is thrown.
				if (params.getVersion() != null && !params.getVersion().trim().equals("")) {
					refContent = null;
					Version[] versions = WebServiceFactory.getAuthoringService().getVersionHistory(ref).getVersions();
					for (Version version : versions) {
						if (version.getLabel().equals(params.getVersion()))
							refContent = version.getId();
					}
					if (refContent == null)
						throw new RepositoryException("No existe la version especificada '" + params.getVersion() + "'.");
				}
				// getDocument returns null when reading fails, so data can be null while the
				// result object is still built.
				byte[] data = getDocument(refContent);

				/** Propiedades solicitadas */
				HashMap<String, Object> properties = null;
				Set<String> propertiesNames = params.getPropertiesNames();
				// Every requested name is first mapped to null, so each one appears in the result
				// even when the node lacks that property.
				if (propertiesNames != null && !propertiesNames.isEmpty()) {
					properties = new HashMap<String, Object>();
					for (String propertyName : propertiesNames)
						properties.put(propertyName, null);

					for (NamedValue namedValue : node.getProperties()) {
						String name = namedValue.getName();
						// Properties are matched by local name: "{ns}author" becomes author. Two
						// properties in different namespaces with the same local name both match,
						// and the later one overwrites the earlier.
						String propName = name.substring(name.lastIndexOf("}") + 1, name.length());
						if (propertiesNames.contains(propName)) {
							// A multi-valued property is stored as the String[] from getValues,
							// and any other property as its single string.
							if (namedValue.getIsMultiValue().equals(Boolean.TRUE))
								properties.put(propName, namedValue.getValues());
							else
								properties.put(propName, namedValue.getValue());
						}
					}
				}

				result = new NodeProperties(node.getReference().getUuid(), params.getPath(), nodeType, data, properties);
			}

		} catch (AuthenticationFault e) {
			logger.error("[API-ALFRESCO] ERROR ==> " + e.getMessage(), e);
			throw new RepositoryException(e.getMessage(), e);
		} catch (RemoteException e) {
			logger.error("[API-ALFRESCO] ERROR ==> " + e.getMessage(), e);
			throw new RepositoryException(e.getMessage(), e);
		} finally {
			/** Cerramos sesión */
			AuthenticationUtils.endSession();
			logger.debug("[API-ALFRESCO] Se ha cerrado la session establecida con alfresco ...");
		}

		return result;
	}

	/**
	 * Returns the content of every version of one document, keyed by version label (for example
	 * 1.0 and 1.1). The first uuid is used when uuids are given, otherwise the path, and with
	 * neither the map is empty. A version whose content cannot be read is stored as null and the
	 * loop goes on.
	 */
	@Override
	public Map<String, byte[]> downloadDocumentVersions(Parameters params) throws RepositoryException {

		Map<String, byte[]> result = null;

		try {
			AuthenticationUtils.startSession(getUsername(params.getUsername()), getPassword(params.getPassword()));
			logger.debug("[API-ALFRESCO] Sesion establecida con alfresco ...");

			result = new HashMap<String, byte[]>();

			Reference reference = null;
			String docRef = null;

			if (params.getUuids() != null && !params.getUuids().isEmpty()) {

				docRef = params.getUuids().get(0);
				reference = new Reference(STORE, docRef, null);
			} else if (params.getPath() != null) {

				docRef = params.getPath();
				reference = new Reference(STORE, null, getPathFormated(docRef));
			}

			if (reference != null) {
				VersionHistory versionHistory = WebServiceFactory.getAuthoringService().getVersionHistory(reference);
				Version[] versions = versionHistory.getVersions();

				for (int i = 0; i < versions.length; i++) {
					logger.info("Version.label: " + versions[i].getLabel());
					Reference refVersion = versions[i].getId();
					try {
						byte[] data = getDocument(refVersion);
						result.put(versions[i].getLabel(), data);

					} catch (Exception e) {
						logger.error("No pudo obtenerse la version " + versions[i].getLabel() + " del documento "
								+ docRef);
						result.put(versions[i].getLabel(), null);
					}
				}

			}

		} catch (AuthenticationFault e) {
			logger.error("[API-ALFRESCO] ERROR ==> " + e.getMessage(), e);
			throw new RepositoryException(e.getMessage(), e);
		} catch (Exception e) {
			logger.error("[API-ALFRESCO] ERROR ==> " + e.getMessage(), e);
			throw new RepositoryException(e.getMessage(), e);
		} finally {
			/** Cerramos sesión */
			AuthenticationUtils.endSession();
			logger.debug("[API-ALFRESCO] Se ha cerrado la session establecida con alfresco ...");
		}

		return result;
	}

	/**
	 * Same path handling as the path branch of downloadDocuments, except that a non-blank path is
	 * required. isNameKey chooses whether folder children are keyed by cm:name or by node id. A
	 * document path is still keyed by the path as given, and a lookup or read fault stores null
	 * under that path.
	 */
	@Override
	public Map<String, byte[]> downloadDocumentsInFolder(Parameters params, boolean isNameKey)
			throws RepositoryException {

		Map<String, byte[]> result = null;

		if (params == null)
			throw new RepositoryException("No se han especificado parametros de consulta.");

		if (params.getPath() == null || params.getPath().trim().equals("")) {
			throw new RepositoryException(
					"Debe especificar una ruta existente en el repositorio documental para realizar la consulta.");
		}

		try {
			AuthenticationUtils.startSession(getUsername(params.getUsername()), getPassword(params.getPassword()));
			logger.debug("[API-ALFRESCO] Sesion establecida con alfresco ...");

			result = new HashMap<String, byte[]>();

			String ruta = params.getPath();

			try {
				Reference ref = new Reference(STORE, null, getPathFormated(ruta));
				Node[] nodes = WebServiceFactory.getRepositoryService()
						.get(new Predicate(new Reference[] { ref }, STORE, null));
				if (nodes != null && nodes.length == 1) {

					/*
					 * comprobamos si es una carpeta o un documento para en caso
					 * de ser una carpeta obtener los documentos incluidos en
					 * esta
					 */
					String nodeType = nodes[0].getType();
					if (isFolderType(nodeType)) {

						/** Obtenemos documentos de la carpeta */
						QueryResult qr = WebServiceFactory.getRepositoryService().queryChildren(ref);

						ResultSetRow[] rows = qr.getResultSet().getRows();
						if (rows != null) {
							for (int i = 0; i < rows.length; i++) {
								NamedValue[] list = rows[i].getColumns();
								for (int j = 0; j < list.length; j++) {
									if (list[j].getName().equals(CONSTANT_VALUES_MAP.get("name"))) {
										String name = list[j].getValue();
										String uuid = rows[i].getNode().getId();
										Reference refFile = new Reference(STORE, uuid, null);
										byte[] data = getDocument(refFile);

										if (isNameKey)
											result.put(name, data);
										else
											result.put(uuid, data);
									}
								}
							}
						}

					} else {
						/** Obtenemos el documento */
						byte[] data = getDocument(ref);
						result.put(ruta, data);
					}
				}

			} catch (ContentFault e) {
				logger.error("[API-ALFRESCO] ERROR ==> " + e.getMessage(), e);
				result.put(ruta, null);
			} catch (RemoteException e) {
				logger.error("[API-ALFRESCO] ERROR ==> " + e.getMessage(), e);
				result.put(ruta, null);
			}
		} catch (AuthenticationFault e) {
			logger.error("[API-ALFRESCO] ERROR ==> " + e.getMessage(), e);
			throw new RepositoryException(e.getMessage(), e);
		} catch (Exception e) {
			logger.error("[API-ALFRESCO] ERROR ==> " + e.getMessage(), e);
			throw new RepositoryException(e.getMessage(), e);
		} finally {
			/** Cerramos sesión */
			AuthenticationUtils.endSession();
			logger.debug("[API-ALFRESCO] Se ha cerrado la session establecida con alfresco ...");
		}

		return result;
	}

	/**
	 * Lists the cm:name values of the children of the folder at the given path, in row order, with
	 * each name listed once. The path goes through getPathFormated, so a null path becomes an
	 * empty path string.
	 */
	@Override
	public List<String> getDocumentsNamesInFolder(Parameters params) throws RepositoryException {

		List<String> result = new ArrayList<String>();

		try {

			AuthenticationUtils.startSession(getUsername(params.getUsername()), getPassword(params.getPassword()));
			logger.debug("[API-ALFRESCO] Sesion establecida con alfresco ...");

			/** Obtenemos documentos de la carpeta */
			Reference reference = new Reference(STORE, null, getPathFormated(params.getPath()));
			QueryResult qr = WebServiceFactory.getRepositoryService().queryChildren(reference);

			ResultSetRow[] rows = qr.getResultSet().getRows();
			if (rows != null) {
				for (int i = 0; i < rows.length; i++) {
					NamedValue[] list = rows[i].getColumns();
					for (int j = 0; j < list.length; j++) {
						if (list[j].getName().equals(CONSTANT_VALUES_MAP.get("name"))) {
							String name = list[j].getValue();
							// The contains check drops duplicate names at the cost of a linear
							// scan for each name.
							if (!result.contains(name)) {
								result.add(name);
							}
						}
					}
				}

			}

		} catch (AuthenticationFault e) {
			logger.error("[API-ALFRESCO] ERROR ==> " + e.getMessage(), e);
			throw new RepositoryException(e.getMessage(), e);
		} catch (ContentFault e) {
			logger.error("[API-ALFRESCO] ERROR ==> " + e.getMessage(), e);
			throw new RepositoryException(e.getMessage(), e);
		} catch (RemoteException e) {
			logger.error("[API-ALFRESCO] ERROR ==> " + e.getMessage(), e);
			throw new RepositoryException(e.getMessage(), e);
		} catch (Exception e) {
			logger.error("[API-ALFRESCO] ERROR ==> " + e.getMessage(), e);
			throw new RepositoryException(e.getMessage(), e);
		} finally {
			/** Cerramos sesión */
			AuthenticationUtils.endSession();
			logger.debug("[API-ALFRESCO] Se ha cerrado la session establecida con alfresco ...");
		}

		return result;
	}

	/**
	 * Metodo que recupera el contenido de un documento del Gestor Documental.
	 * 
	 * @param reference
	 *            Referencia del documento a recuperar.
	 * @return Array<b>[byte]</b> con el contenido del documento.
	 * @throws RepositoryException
	 */
	private byte[] getDocument(Reference reference) throws RepositoryException {
		byte[] result = null;

		try {
			Node[] nodes = WebServiceFactory.getRepositoryService()
					.get(new Predicate(new Reference[] { reference }, STORE, null));
			// The node is fetched first, and its returned reference is the one read. If no node
			// comes back, the result is null. Faults and IO errors are logged and also give null,
			// so callers get null rather than an exception.
			if (nodes != null && nodes.length > 0) {

				Content[] readResult = WebServiceFactory.getContentService().read(
						new Predicate(new Reference[] { nodes[0].getReference() }, STORE, null), Constants.PROP_CONTENT);
				Content content = readResult[0];
				ByteArrayOutputStream os = new ByteArrayOutputStream();
				ContentUtils.copy(ContentUtils.getContentAsInputStream(content), os);
				result = os.toByteArray();
			}

		} catch (ContentFault e) {
			logger.error("[API-ALFRESCO] ERROR ==> " + e.getMessage(), e);
		} catch (RemoteException e) {
			logger.error("[API-ALFRESCO] ERROR ==> " + e.getMessage(), e);
		} catch (IOException e) {
			logger.error("[API-ALFRESCO] ERROR ==> " + e.getMessage(), e);
		}

		return result;
	}

	/**
	 * Returns the property list of the node with this uuid, or null when the lookup returns no
	 * node. Faults are rethrown as RepositoryException.
	 */
	private NamedValue[] getDocumentProperties(String uuid) throws RepositoryException {

		NamedValue[] namedValues = null;

		try {
			Reference ref = new Reference(STORE, uuid, null);
			Node[] nodes = WebServiceFactory.getRepositoryService()
					.get(new Predicate(new Reference[] { ref }, STORE, null));
			if (nodes != null && nodes.length > 0) {
				Node node = nodes[0];
				namedValues = node.getProperties();
			}

		} catch (ContentFault e) {
			logger.error("[API-ALFRESCO] ERROR ==> " + e.getMessage(), e);
			throw new RepositoryException(e.getMessage(), e);
		} catch (RemoteException e) {
			logger.error("[API-ALFRESCO] ERROR ==> " + e.getMessage(), e);
			throw new RepositoryException(e.getMessage(), e);
		}

		return namedValues;
	}

	/**
	 * Metodo que implementa la comportamiento para mover documentos dentro del
	 * repositorio Alfresco.
	 * 
	 * @param params
	 *            Parametros de entrada
	 * @throws RepositoryException
	 */
	@Override
	public void moveDocuments(Parameters params) throws RepositoryException {

		try {
			AuthenticationUtils.startSession(getUsername(params.getUsername()), getPassword(params.getPassword()));
			logger.debug("[API-ALFRESCO] Sesion establecida con alfresco ...");

			/** ======================================= */
			/** REFERENCIA A LA RUTA DE DESTINO */
			/** ======================================= */

			Reference refFolderDest = null;
			// Without a path, nothing is moved; each uuid then only gets the optional type change
			// and the metadata update.
			if (params.getPath() != null)
				refFolderDest = new Reference(STORE, null, getPathFormated(params.getPath()));

			Reference refParent = null;

			List<String> uuids = params.getUuids();
			// Each uuid's changes are separate server calls, and any failure jumps out of the
			// loop. The uuids before it stay changed, and the remaining uuids are skipped.
			for (String uuid : uuids) {

				// The type change runs before the move, through the specialise-type action, with
				// the logical type key resolved through CONSTANT_VALUES_MAP.
				if (params.getNodeType() != null) {
					/** ========================================================= */
					/** MODIFICAMOS EL TIPO QNAME DEL ELEMENTO */
					/** ========================================================= */
					changeNodeType(uuid, CONSTANT_VALUES_MAP.get(params.getNodeType()));
				}

				/** ======================== */
				/** COMIENZO DE OPERACION MOVE */
				/** ======================== */
				Reference refDoc = new Reference(STORE, uuid, null);
				Predicate predicate = new Predicate(new Reference[] { refDoc }, STORE, null);

				if (params.getPath() != null) {

					if (refParent == null) {
						// Computed only once, for the first uuid handled with a path, from that
						// node's first parent.
						refParent = referenceToParent(refDoc);
					}
					ParentReference parentDest = referenceToFolder(refFolderDest);
					// The child association name is the name given for this uuid in nodesNamesMap,
					// or otherwise the node's current cm:name.
					String nameDoc = getNameDocumentFormParentDest(params, uuid);
					parentDest.setChildName(
							Constants.createQNameString("http://www.alfresco.org/model/content/1.0", nameDoc));

					/** SE MUEVE EL RECURSO EN EL GESTOR DOCUMENTAL */
					CML cml = new CML();
					CMLMove move = new CMLMove();
					move.setTo(parentDest);
					move.setWhere(predicate);
					cml.setMove(new CMLMove[] { move });

					UpdateResult[] result = WebServiceFactory.getRepositoryService().update(cml);
					logger.debug("[API-ALFRESCO] Se ha movido el recurso correctamente desde ["
							+ result[0].getSource().getPath() + "] a [" + result[0].getDestination().getPath() + "]");
				}

				// Metadata is applied after the move. The predicate still names the original uuid,
				// which is the same node in its new place.
				updateDocumentsMetadata(params, uuid, predicate);
			}
		} catch (AuthenticationFault e) {
			logger.error("[API-ALFRESCO] ERROR ==> " + e.getMessage(), e);
			throw new RepositoryException(e.getMessage(), e);
		} catch (Exception e) {
			logger.error("[API-ALFRESCO] ERROR ==> " + e.getMessage(), e);
			throw new RepositoryException(e.getMessage(), e);
		} finally {
			/** Cerramos sesión */
			AuthenticationUtils.endSession();
			logger.debug("[API-ALFRESCO] Se ha cerrado la session establecida con alfresco ...");
		}
	}

	/**
	 * Copia una lista de documentos dentro de una ruta definida. Devolvera un
	 * mapa con un UUID(Actual/Anterior) - UUID(Nuevo/Copia).
	 * 
	 * @param params
	 *            Parametros de entrada
	 * @return HashMap<String, String> UUID(Actual/Anterior) -> UUID(Nuevo/Copia)
	 */
	@Override
	public HashMap<String, String> copyDocuments(Parameters params) throws RepositoryException {

		HashMap<String, String> copyResult = new HashMap<String, String>();

		try {
			AuthenticationUtils.startSession(getUsername(params.getUsername()), getPassword(params.getPassword()));
			logger.debug("[API-ALFRESCO] Sesion establecida con alfresco ...");

			/** ======================================= */
			/** REFERENCIA A LA RUTA DE DESTINO */
			/** ======================================= */

			Reference refFolderDest = null;
			if (params.getPath() != null)
				refFolderDest = new Reference(STORE, null, getPathFormated(params.getPath()));

			Reference refParent = null;

			List<String> uuids = params.getUuids();
			for (String uuid : uuids) {

				// Unlike moveDocuments, each uuid runs in its own try, so a failure stores null
				// for that uuid and the loop goes on.
				try {
					// changeNodeType runs on the source uuid before the copy, so the source node's
					// type is changed as well.
					if (params.getNodeType() != null) {
						/** ========================================================= */
						/** MODIFICAMOS EL TIPO QNAME DEL ELEMENTO */
						/** ========================================================= */
						changeNodeType(uuid, CONSTANT_VALUES_MAP.get(params.getNodeType()));
					}

					/** ======================== */
					/** COMIENZO DE OPERACION COPY */
					/** ======================== */
					Reference refDoc = new Reference(STORE, uuid, null);
					Predicate predicate = new Predicate(new Reference[] { refDoc }, STORE, null);

					if (params.getPath() != null) {

						if (refParent == null) {
							refParent = referenceToParent(refDoc);
						}
						ParentReference parentDest = referenceToFolder(refFolderDest);
						String nameDoc = getNameDocumentFormParentDest(params, uuid);
						parentDest.setChildName(
								Constants.createQNameString("http://www.alfresco.org/model/content/1.0", nameDoc));

						/** SE COPIA EL RECURSO EN EL GESTOR DOCUMENTAL */
						CML cml = new CML();
						CMLCopy copy = new CMLCopy();
						copy.setTo(parentDest);
						copy.setWhere(predicate);
						cml.setCopy(new CMLCopy[] { copy });

						UpdateResult[] result = WebServiceFactory.getRepositoryService().update(cml);
						
						// Maps the source uuid to the copy's uuid, taken from the first update
						// result.
						copyResult.put(uuid, result[0].getDestination().getUuid());
						// The predicate is switched to the copy, so the metadata update below
						// changes the new node, not the source. Without a path, it stays on the
						// source uuid.
						predicate = new Predicate(new Reference[] { result[0].getDestination() }, STORE, null);

						logger.debug("[API-ALFRESCO] Se ha copiado el recurso correctamente desde ["
								+ result[0].getSource().getPath() + "] a [" + result[0].getDestination().getPath() + "]");
					}

					updateDocumentsMetadata(params, uuid, predicate);
				} catch (Exception e) {
					copyResult.put(uuid, null);
					logger.error("[API-ALFRESCO] ERROR ==> " + e.getMessage(), e);
				}
			}
		} catch (AuthenticationFault e) {
			logger.error("[API-ALFRESCO] ERROR ==> " + e.getMessage(), e);
			throw new RepositoryException(e.getMessage(), e);
		} finally {
			/** Cerramos sesión */
			AuthenticationUtils.endSession();
			logger.debug("[API-ALFRESCO] Se ha cerrado la session establecida con alfresco ...");
		}
		
		return copyResult;
	}

	/**
	 * Envío de un fichero a Alfresco mediante una peticion HTTP PUT. El fichero
	 * local se elimina una vez subido.
	 */
	@Override
	public int uploadLargeFile(Parameters params, File file) throws RepositoryException {

		int code = 0;

		BufferedInputStream in = null;
		BufferedOutputStream out = null;

		try {
			AuthenticationUtils.startSession(getUsername(params.getUsername()), getPassword(params.getPassword()));
			logger.debug("Generación del ticket de sesion de Alfresco");
			// The ticket of the session just opened authenticates the HTTP request below through
			// its ticket query parameter.
			String ticket = AuthenticationUtils.getTicket();

			logger.debug("Construcción y subida del fichero");
			// The target URL is the configured location, then the first uuid, then /cm: and the
			// local file name. Only the first uuid in the list is used.
			URL url = new URL(ConfigUtils.getParametro("gestor.documental.alfresco.location") + params.getUuids().get(0)
					+ "/cm:" + file.getName() + "?ticket=" + ticket);

			HttpURLConnection con = (HttpURLConnection) url.openConnection();
			con.setRequestMethod("PUT");
			con.setDoOutput(true);
			con.setUseCaches(false);
			con.setAllowUserInteraction(false);
			// 600000 ms gives a ten-minute connect timeout. No read timeout is set.
			con.setConnectTimeout(600000);
			// Fixed-length streaming sends file.length() as the content length without buffering
			// the whole body, so exactly that many bytes must be written.
			con.setFixedLengthStreamingMode(file.length());

			in = new BufferedInputStream(new FileInputStream(file));
			out = new BufferedOutputStream(con.getOutputStream());

			int data;
			// Copies one byte per call. The buffered streams on both sides keep this from becoming
			// one I/O call per byte.
			while ((data = in.read()) != -1) {
				out.write(data);
			}

			in.close();
			out.close();

			logger.debug("Subida finalizada correctamente");

			// getResponseCode waits for the server's reply. The local file is deleted only for
			// HTTP 200, so any other code leaves it on disk.
			if (file.exists() && con.getResponseCode() == HttpURLConnection.HTTP_OK) {
				logger.debug("Se elimina el fichero físico creado en el servidor");
				file.delete();
			}

			// The raw HTTP status is returned, so callers decide what a non-200 code means.
			code = con.getResponseCode();

		} catch (AuthenticationFault e) {
			logger.error("[API-ALFRESCO] ERROR ==> " + e.getMessage(), e);
			throw new RepositoryException(e.getMessage(), e);
		} catch (MalformedURLException e) {
			logger.error("[API-ALFRESCO] ERROR ==> Error en la construcción de la url", e);
			throw new RepositoryException(e.getMessage(), e);
		} catch (IOException e) {
			logger.error("[API-ALFRESCO] ERROR ==> " + e.getMessage(), e);
			throw new RepositoryException(e.getMessage(), e);
		} finally {
			// closeQuietly covers the exception paths. After the explicit closes above, it only
			// closes streams that are already closed again, which does nothing.
			IOUtils.closeQuietly(in);
			IOUtils.closeQuietly(out);
			AuthenticationUtils.endSession();
		}

		return code;
	}

	/**
	 * Metodo que devuelve un nombre de documento que puede ser el que se ha
	 * establecido en la propiedad de nombre de destino o el ultimo nombre
	 * fisico que se ha tenido el documento en Alfresco(nombre fisico existente).
	 * 
	 * @param params
	 *            Parametros de entra de la operacion de movido.
	 * @param uuid
	 *            UUID del recurso.
	 * @return String string con el nombre a utilizar.
	 * @throws RepositoryException
	 */
	private String getNameDocumentFormParentDest(Parameters params, String uuid) throws RepositoryException {

		/** ==================================== */
		/** RECUPERACION DE CLAVE DE DESTINO UUID */
		/** ==================================== */
		HashMap<String, String> documentsNames = params.getNodesNamesMap();
		// A name given for this uuid in nodesNamesMap is used first. Otherwise the node's cm:name
		// is used, and the result stays null if the node has no such property.
		String nameDoc = null;
		if (documentsNames == null || !documentsNames.containsKey(uuid)) {
			NamedValue[] properties = getDocumentProperties(uuid);
			for (NamedValue prop : properties) {
				if (prop.getName().equals(Constants.PROP_NAME)) {
					nameDoc = prop.getValue();
				}
			}
		} else {
			nameDoc = documentsNames.get(uuid);
		}
		return nameDoc;
	}

	/**
	 * Metodo que actualiza los metadatos del documento.
	 * 
	 * @param params
	 *            Parametros de entra de la operacion.
	 * @param uuid
	 *            UUID del recurso.
	 * @param predicate
	 *            Predicado Alfresco del recurso para filtrar sus propiedades.
	 * @throws RepositoryFault
	 * @throws RemoteException
	 */
	private void updateDocumentsMetadata(Parameters params, String uuid, Predicate predicate)
			throws RepositoryFault, RemoteException {

		// Only uuids with an entry in nodesMetadataMap are updated. Their metadata goes through
		// getNamedValues and is sent as one CMLUpdate on the given predicate.
		HashMap<String, HashMap<String, Object>> documentsMetadata = params.getNodesMetadataMap();

		/** ========================== */
		/** SE ACTUALIZAN LOS METADATOS */
		/** ========================== */
		if (documentsMetadata != null && documentsMetadata.containsKey(uuid)) {
			HashMap<String, Object> metadata = documentsMetadata.get(uuid);
			NamedValue[] properties = getNamedValues(metadata);
			CML cml = new CML();
			CMLUpdate update = new CMLUpdate(properties, predicate, null);
			cml.setUpdate(new CMLUpdate[] { update });
			WebServiceFactory.getRepositoryService().update(cml);
		}
	}

	/**
	 * Metodo que implementa la accion de asignacion de tipo qname a un recurso
	 * de Alfresco.
	 * 
	 * @param repositoryId
	 *            UUID del recurso en alfresco.
	 * @param newType
	 *            Tipo de qname a asignar.
	 * @throws RemoteException
	 * @throws ActionFault
	 */
	private void changeNodeType(String repositoryId, String newType) throws RemoteException, ActionFault {

		/** ACCIONES SOBRE LOS NODOS */
		Action action = new Action();
		// specialise-type is an Alfresco action that changes a node to a subtype. Its type-name
		// parameter takes the target qualified name.
		action.setActionName("specialise-type");
		action.setDescription("This will specialise the matched item to a given type. ");
		action.setTitle("Specialise type");

		NamedValue param = Utils.createNamedValue("type-name", newType);
		action.setParameters(new NamedValue[] { param });

		// Creamos una referencia
		Reference refFolder = new Reference(STORE, repositoryId, null);

		// Ejecutamos la acción
		ActionExecutionResult[] resultExecuteAction = WebServiceFactory.getActionService()
				.executeActions(new Predicate(new Reference[] { refFolder }, STORE, null), new Action[] { action });

		// Only the number of results is logged; the outcome of the action is not checked.
		logger.info("Resultado de ejecutar la accion: " + resultExecuteAction.length);
	}

	/**
	 * Metodo que crea una referencia a un padre de Alfresco en base a una
	 * referencia existente.
	 * 
	 * @param spaceref
	 *            Referencia existente en el gestor documental.
	 * @return ParentReference Referencia a crear padre.
	 */
	private ParentReference referenceToFolder(Reference spaceref) {
		// Copies whichever of path or uuid the reference holds, so the parent can be given by path
		// alone. Callers set the child name afterwards.
		ParentReference parent = new ParentReference();
		parent.setStore(STORE);
		parent.setPath(spaceref.getPath());
		parent.setUuid(spaceref.getUuid());
		parent.setAssociationType(Constants.ASSOC_CONTAINS);
		return parent;
	}

	/**
	 * Metodo que crea una referencia de padre de una referencia existente en
	 * repositorio.
	 * 
	 * @param space
	 *            Referencia para la creacion de la referencia.
	 * @return Reference Referencia devuelto.
	 * @throws Exception
	 */
	private Reference referenceToParent(Reference space) throws Exception {

		// busqueda de todos los padres del documento y tomaremos el primero que
		// devuelva
		QueryResult result = WebServiceFactory.getRepositoryService().queryParents(space);
		// queryParents can list several parents; the first row is taken.
		ResultSet resultset = result.getResultSet();

		String first_parent_id = resultset.getRows(0).getNode().getId();

		Reference parent = new Reference(STORE, first_parent_id, null);
		return parent;
	}

	/**
	 * Metodo que indica si un tipo de nodo es de carpeta: el de Alfresco o uno de
	 * los tipos de carpeta del modelo propio.
	 * 
	 * @param nodeType
	 *            Tipo qname del nodo.
	 * @return boolean true si el tipo es de carpeta.
	 */
	private boolean isFolderType(String nodeType) {
		// Compares the node type with the qualified names of eight keys. For example, a node of
		// type CUSTOM_MODEL_NAMESPACE + TipoExpediente matches TYPE_EXP. A node of type
		// TipoDocumento matches none of them and is treated as a document.
		for (String type : new String[] { "TYPE_FOLDER", "TYPE_PROC", "TYPE_ANIO", "TYPE_MES", "TYPE_EXP",
				"TYPE_SUBCARPETAEXPEDIENTE", "TYPE_BANDEJA", "TYPE_ASIENTO" }) {
			if (CONSTANT_VALUES_MAP.get(type).equals(nodeType))
				return true;
		}
		return false;
	}

	/**
	 * Metodo que normaliza un nombre de nodo a un nombre valido en Alfresco
	 * para la creacion de carpetas. Realiza un sustitucion de espacios blancos,
	 * por guiones bajos.
	 * 
	 * @param name
	 *            Nombre a normalizar.
	 * @return String Nombre normalizado.
	 */
	private String normalizeNodeName(String name) {
		// For example, "Mi carpeta nueva" becomes "Mi_carpeta_nueva". Only spaces are replaced;
		// other characters are kept.
		return name.replace(" ", "_");
	}

	/**
	 * Crea node o carpeta en Alfresco. Es imprescindible el path y el nombre de
	 * la carpeta a crear.
	 * 
	 * @param params
	 *            Parametros de entrada.
	 * @return String Array con el formato [0] => UUID.NODE - [1] => PATH.NODE.
	 * @throws RepositoryException
	 */
	@Override
	public String[] createNode(Parameters params) throws RepositoryException {

		// Both checks run before the method fails, so a request missing both path and name gets
		// both messages joined in one exception.
		String msgError = "";
		if (StringUtils.isEmptyOrNull(params.getPath())) {
			msgError += "No se ha especificado la ruta donde crear el nodo.";
		}
		if (StringUtils.isEmptyOrNull(params.getNodeName())) {
			msgError += "No se ha especificado el nombre del nodo.";
		}

		if (!msgError.equals(""))
			throw new RepositoryException(msgError);

		/** - RESULTADO A RETORNAR - */
		String uuid = null;
		String path = null;

		try {
			AuthenticationUtils.startSession(getUsername(params.getUsername()), getPassword(params.getPassword()));
			logger.debug("[API-ALFRESCO] Sesion establecida con alfresco ...");

			// The name is formatted by the inherited getNameNodeFormated. The same value is then
			// used as the association name, cm:name and CML id.
			String nodeName = getNameNodeFormated(params.getNodeName());

			// Unlike uploadDocument, the parent is referenced by its formatted path directly,
			// without fetching its uuid first.
			ParentReference parentReference = new ParentReference(STORE, null, getPathFormated(params.getPath()),
					Constants.ASSOC_CONTAINS,
					Constants.createQNameString("http://www.alfresco.org/model/content/1.0", nodeName));
			NamedValue[] properties = new NamedValue[] { Utils.createNamedValue(Constants.PROP_NAME, nodeName) };

			CMLCreate create = new CMLCreate(nodeName, parentReference, null, null, null,
					CONSTANT_VALUES_MAP.get(params.getNodeType()), properties);

			CML cml = new CML();
			cml.setCreate(new CMLCreate[] { create });

			// ==================================================================================================
			// ASPECTO DEL MODELO POR DEFECTO DE ALFRESCO ANEXADO AL NODO:
			// http://www.alfresco.org/model/content/1.0
			// ==================================================================================================
			CMLAddAspect aspectTitled = new CMLAddAspect(CONSTANT_VALUES_MAP.get("ASPECT_TITLED"), null, null,
					nodeName);
			// Only the titled aspect is added here, not the versionable and author aspects that
			// uploadDocument adds.
			cml.setAddAspect(new CMLAddAspect[] { aspectTitled });
			// ==================================================================================================

			UpdateResult[] result = WebServiceFactory.getRepositoryService().update(cml);

			/** ======================================= */
			/** OBTENEMOS EL UUID GENERADO AL DAR DE ALTA */
			/** ======================================= */
			uuid = result[0].getDestination().getUuid();
			// The path returned is the server's path for the new node, not the logical path the
			// caller gave.
			path = result[0].getDestination().getPath();

			logger.debug("[API-ALFRESCO] Se ha creado el folder correctamente ...");

		} catch (AuthenticationFault e) {
			String errorMessaje = "[API-ALFRESCO] ERROR: " + e.getMessage() + ". " + e.getMessage1();
			logger.error(errorMessaje, e);
			throw new RepositoryException(e);
		} catch (RepositoryFault e) {
			String errorMessaje = "[API-ALFRESCO] ERROR: " + e.getMessage() + ". " + e.getMessage1();
			logger.error(errorMessaje, e);
			if (e.getMessage1().contains("InvalidNodeRefException"))
				throw new RepositoryException("Se ha producido un error al recuperar el nodo, la referencia no existe. ",
						e);
			throw new RepositoryException(e.getMessage1(), e);
		} catch (RemoteException e) {
			String errorMessaje = "[API-ALFRESCO] ERROR: " + e.getMessage() + ". ";
			logger.error(errorMessaje, e);
			throw new RepositoryException(e.getMessage(), e);
		} finally {
			AuthenticationUtils.endSession();
			logger.debug("[API-ALFRESCO] Se ha cerrado la session establecida con alfresco ...");
		}
		String[] result = new String[2];
		result[0] = uuid;
		result[1] = path;

		return result;
	}

	/**
	 * Borrado de la carpeta definida en path o documentos existentes en Alfresco
	 * en base a un listado de UUIDs dados.
	 * 
	 * @param params
	 *            Parametros de entrada.
	 * @throws RepositoryException
	 */
	@Override
	public void deleteNode(Parameters params) throws RepositoryException {

		// At least one of path or uuids is required. When both are given, both deletions run, the
		// path deletion first.
		if (StringUtils.isEmptyOrNull(params.getPath()) && (params.getUuids() == null || params.getUuids().size() == 0))
			throw new RepositoryException(
					"Debe de especificar una ruta que borrar o un listado de uris para indeficicar los recursos deseados.");

		try {
			AuthenticationUtils.startSession(getUsername(params.getUsername()), getPassword(params.getPassword()));
			logger.debug("[API-ALFRESCO] Sesion establecida con alfresco ...");

			String consultaLucene;
			if (!StringUtils.isEmptyOrNull(params.getPath())) {

				// The PATH query matches the node at the formatted path. For path docs it reads
				// PATH:"<ROOT_PATH>/cm:docs", with ROOT_PATH's value in its place.
				consultaLucene = "PATH:\"" + getPathFormated(params.getPath()) + "\"";

				Query query = new Query("lucene", consultaLucene);

				CMLDelete delete = new CMLDelete(new Predicate(null, STORE, query));
				CML cml = new CML();
				cml.setDelete(new CMLDelete[] { delete });
				WebServiceFactory.getRepositoryService().update(cml);
			}

			if (params.getUuids() != null && params.getUuids().size() > 0) {
				consultaLucene = "";
				for (String s : params.getUuids()) {
					consultaLucene += "@sys\\:node-uuid:" + s + " OR ";
				}
				consultaLucene = consultaLucene.substring(0, consultaLucene.length() - 4);

				Query query = new Query("lucene", consultaLucene);

				CMLDelete delete = new CMLDelete(new Predicate(null, STORE, query));
				CML cml = new CML();
				cml.setDelete(new CMLDelete[] { delete });
				WebServiceFactory.getRepositoryService().update(cml);
			}

			logger.debug("[API-ALFRESCO] Se ha llevado a cabo la accion de borrado correctamente ...");

		} catch (Exception e) {
			logger.error("[API-ALFRESCO] ERROR: " + e.getMessage(), e);
			throw new RepositoryException(e);
		} finally {
			AuthenticationUtils.endSession();
			logger.debug("[API-ALFRESCO] Se ha cerrado la session establecida con alfresco ...");
		}
	}

	/**
	 * Mueve la carpeta definida en path desde la ruta a la ruta destino.
	 * 
	 * @param params
	 *            Parametros de entrada.
	 * @throws RepositoryException
	 */
	@Override
	public void moveNode(Parameters params) throws RepositoryException {
		String msgError = "";

		// paths must hold exactly two entries, the source and then the target. They are repository
		// paths used as given, not passed through getPathFormated.
		if (params.getPaths() == null || params.getPaths().size() != 2) {
			msgError += "Debe especificar la ruta de origen y de destino.";
		}

		if (StringUtils.isEmptyOrNull(params.getNodeName())) {
			msgError += "No se ha especificado el nombre del nodo.";
		}

		if (!msgError.equals(""))
			throw new RepositoryException(msgError);

		try {
			AuthenticationUtils.startSession(getUsername(params.getUsername()), getPassword(params.getPassword()));
			logger.debug("[API-ALFRESCO] Sesion establecida con alfresco ...");

			RepositoryServiceSoapBindingStub repositoryService = WebServiceFactory.getRepositoryService();

			String sourcePath = params.getPaths().get(0);
			String targetPath = params.getPaths().get(1);

			/** COMPROBAMOS SI EL ORIGEN EXISTE EN EL DESTINO */
			boolean existsFolderInTarget = false;
			// Whether the target exists is tested by a get on the child path; any RepositoryFault
			// counts as absent. For node name "Mi carpeta", the tested path is targetPath +
			// "/cm:Mi_carpeta".
			try {
				Reference targetChild = new Reference(STORE, null,
						targetPath + "/cm:" + normalizeNodeName(params.getNodeName()));
				repositoryService.get(new Predicate(new Reference[] { targetChild }, STORE, null));
				existsFolderInTarget = true;

			} catch (RepositoryFault e) {
				/* NOP */
			}

			// The source folder reference joins sourcePath and the node name as given, without a
			// cm: prefix or normalization, so the name must already be in the form the path syntax
			// expects.
			String fullPath = sourcePath + "/" + params.getNodeName();
			Reference folder = new Reference(STORE, null, fullPath);

			// If the target has no such folder, the whole source folder is moved there under the
			// normalized name.
			if (!existsFolderInTarget) {

				// movemos la carpeta completa
				Reference targetFolder = new Reference(STORE, null, targetPath);

				ParentReference targetParent = referenceToFolder(targetFolder);
				targetParent.setChildName(Constants.createQNameString("http://www.alfresco.org/model/content/1.0",
						normalizeNodeName(params.getNodeName())));

				CMLMove move = new CMLMove();
				move.setTo(targetParent);

				move.setWhere(new Predicate(new Reference[] { folder }, STORE, null));

				CML cml = new CML();
				cml.setMove(new CMLMove[] { move });
				repositoryService.update(cml);
				logger.debug(
						"[API-ALFRESCO] Se ha movido correctamente la carpeta " + params.getNodeName() + " desde ["
								+ sourcePath + "] a [" + targetPath + "]");

			} else {

				// If the target folder exists, the children of the source folder are moved into it
				// one at a time, and the source folder itself stays where it is.
				QueryResult qr = repositoryService.queryChildren(folder);

				ResultSetRow[] rows = qr.getResultSet().getRows();
				if (rows != null) {

					// Here the target folder path joins targetPath and the raw node name, unlike
					// the existence test above, which used /cm: and the normalized name.
					targetPath += "/" + params.getNodeName();
					Reference targetFolder = new Reference(STORE, null, targetPath);

					for (int i = 0; i < rows.length; i++) {
						NamedValue[] list = rows[i].getColumns();
						for (int j = 0; j < list.length; j++) {
							// Only rows with a cm:name column lead to a move. Each child's new
							// association name is its normalized cm:name.
							if (list[j].getName().equals(Constants.createQNameString(
									"http://www.alfresco.org/model/content/1.0", "name"))) {
								String childName = list[j].getValue();

								Reference child = new Reference(STORE, rows[i].getNode().getId(), null);

								ParentReference targetParent = referenceToFolder(targetFolder);
								targetParent.setChildName(Constants.createQNameString("http://www.alfresco.org/model/content/1.0",
										normalizeNodeName(childName)));

								CMLMove move = new CMLMove();
								move.setTo(targetParent);

								move.setWhere(new Predicate(new Reference[] { child }, STORE, null));

								CML cml = new CML();
								cml.setMove(new CMLMove[] { move });
								repositoryService.update(cml);

								logger.debug("[API-ALFRESCO] Se ha movido correctamente el hijo " + childName
										+ " desde [" + sourcePath + "] a [" + targetPath + "]");

							}
						}
					}

				}
			}

		} catch (Exception e) {
			logger.error("[API-ALFRESCO] ERROR: " + e.getMessage(), e);
			throw new RepositoryException(e);
		} finally {
			AuthenticationUtils.endSession();
			logger.debug("[API-ALFRESCO] Se ha cerrado la session establecida con alfresco ...");
		}
	}

	/**
	 * Metodo que devuelve el UUID correspondiente a una carpeta dado su path y su
	 * nombre.
	 * 
	 * @param params
	 *            Parametros de entrada.
	 * @return String UUID de la carpeta buscada.
	 * @throws RepositoryException
	 */
	@Override
	public String getFolderUuid(Parameters params) throws RepositoryException {

		String msgError = "";
		if (StringUtils.isEmptyOrNull(params.getPath())) {
			msgError += "No se ha especificado la ruta donde se encuentra de la carpeta.";
		}
		if (StringUtils.isEmptyOrNull(params.getNodeName())) {
			msgError += "No se ha especificado el nombre de la carpeta.";
		}

		if (!msgError.equals(""))
			throw new RepositoryException(msgError);

		// Reads the root path from configuration again and appends the given path with no cm:
		// formatting. For root R, path /P and name N, the lookup path is R/P/N. A trailing slash
		// on the path keeps the separator from being doubled.
		String path = ConfigUtils.getParametro("gestor.documental.alfresco.root.path") + params.getPath();
		String result = null;
		try {
			// The session uses getUsername(null) and getPassword(null); params holds no
			// credentials for this call.
			AuthenticationUtils.startSession(getUsername(null), getPassword(null));
			logger.debug("[API-ALFRESCO] Sesion establecida con alfresco ...");

			path += (path.endsWith("/") ? "" : "/") + params.getNodeName();
			logger.debug("[API-ALFRESCO] Path a buscar: " + path);

			// Creamos una referencia
			Reference refFolder = new Reference(STORE, null, path);
			try {

				Node[] nodes = WebServiceFactory.getRepositoryService()
						.get(new Predicate(new Reference[] { refFolder }, STORE, null));
				result = nodes[0].getReference().getUuid();
			} catch (Exception e) {
				logger.info("[API-ALFRESCO] No se encontro la carpeta " + params.getNodeName());
			}

		} catch (AuthenticationFault e) {
			logger.error("[API-ALFRESCO] ERROR ==> " + e.getMessage(), e);
			throw new RepositoryException(e.getMessage(), e);
		} finally {
			AuthenticationUtils.endSession();
			logger.debug("[API-ALFRESCO] Se ha cerrado la session establecida con alfresco ...");
		}

		return result;
	}

	/**
	 * Metodo que comprueba la existencia de un nodo dentro del repositorio
	 * documental.
	 * 
	 * @param path
	 *            Ruta del nodo a comprobar.
	 * @return Boolean TRUE si existe,FALSE resto de casos.
	 * @throws RepositoryException
	 */
	@Override
	public boolean existsNodeByPath(String path) throws RepositoryException {

		// The path is used as a raw repository path. Reading nodes[0] turns an empty result into
		// an exception, so both a fault and no match return false. Only an authentication fault
		// throws.
		try {
			AuthenticationUtils.startSession(getUsername(null), getPassword(null));
			logger.debug("[API-ALFRESCO] Sesion establecida con alfresco ...");

			// Creamos una referencia
			Reference refFolder = new Reference(STORE, null, path);
			try {

				Node[] nodes = WebServiceFactory.getRepositoryService()
						.get(new Predicate(new Reference[] { refFolder }, STORE, null));
				nodes[0].getReference().getUuid();

			} catch (Exception e) {
				logger.info("[API-ALFRESCO] No se encontro el nodo con ruta " + path);
				return false;
			}

		} catch (AuthenticationFault e) {
			logger.error("[API-ALFRESCO] ERROR ==> " + e.getMessage(), e);
			throw new RepositoryException(e.getMessage(), e);
		} finally {
			AuthenticationUtils.endSession();
			logger.debug("[API-ALFRESCO] Se ha cerrado la session establecida con alfresco ...");
		}
		return true;
	}

	/**
	 * Devuelve siempre un mapa vacio.
	 * 
	 * @param params
	 *            Parametros de consulta para la deteccion de los nodos.
	 * @return Map<String, Boolean> vacio.
	 * @throws RepositoryException
	 */
	@Override
	public Map<String, Boolean> existsNodesByUris(Parameters params) throws RepositoryException {
		return new HashMap<String, Boolean>();
	}

	/**
	 * Metodo que obtiene las uris o uuids de los nodos dado un path indicado en
	 * los parametros.
	 * 
	 * @param params
	 *            Parametros de entrada.
	 * @return HashMap<String, String> - Path,uuid.
	 * @throws RepositoryException
	 */
	@Override
	public HashMap<String, String> getNodesUrisByPaths(Parameters params) throws RepositoryException {

		if (params.getPaths() == null || params.getPaths().isEmpty())
			throw new RepositoryException("Debe de especificar al menos una ruta.");

		HashMap<String, String> resultMap = new HashMap<String, String>();

		try {
			AuthenticationUtils.startSession(getUsername(params.getUsername()), getPassword(params.getPassword()));
			logger.debug("[API-ALFRESCO] Sesion establecida con alfresco ...");

			// Each path is looked up on its own. A path that cannot be resolved is logged and left
			// out of the map, so a missing key means not found.
			for (String path : params.getPaths()) {
				try {
					// Creamos una referencia
					Reference refFolder = new Reference(STORE, null, getPathFormated(path));

					Node[] nodes = WebServiceFactory.getRepositoryService()
							.get(new Predicate(new Reference[] { refFolder }, STORE, null));

					// The key is the caller's logical path, not the formatted one.
					resultMap.put(path, nodes[0].getReference().getUuid());
				} catch (Exception e) {
					logger.error("[API-ALFRESCO] No se encontro el nodo con ruta " + path, e);
				}

			}
		} catch (AuthenticationFault e) {
			logger.error("[API-ALFRESCO] ERROR ==> " + e.getMessage(), e);
			throw new RepositoryException(e.getMessage(), e);
		} finally {
			AuthenticationUtils.endSession();
			logger.debug("[API-ALFRESCO] Se ha cerrado la session establecida con alfresco ...");
		}
		return resultMap;
	}

	/**
	 * Metodo que devuelve el path de un carpeta/documento dado un uuid.
	 * 
	 * @param uuid
	 *            UUID del recurso a consultar.
	 * @return String Path de la ruta asociada al uuid.
	 * @throws RepositoryException
	 */
	@Override
	public String getNodePath(String uuid) throws RepositoryException {
		String result = null;
		try {
			AuthenticationUtils.startSession(getUsername(null), getPassword(null));
			logger.debug("[API-ALFRESCO] Sesion establecida con alfresco ...");

			// Creamos una referencia
			Reference refFolder = new Reference(STORE, uuid, null);
			try {

				Node[] nodes = WebServiceFactory.getRepositoryService()
						.get(new Predicate(new Reference[] { refFolder }, STORE, null));
				// Returns the server's repository path for the uuid. If the lookup fails, the
				// error is logged and null is returned.
				result = nodes[0].getReference().getPath();
			} catch (Exception e) {
				logger.error("[API-ALFRESCO] No se encontro la carpeta con uuid: " + uuid, e);
			}

		} catch (AuthenticationFault e) {
			logger.error("[API-ALFRESCO] ERROR ==> " + e.getMessage(), e);
			throw new RepositoryException(e.getMessage(), e);
		} finally {
			AuthenticationUtils.endSession();
			logger.debug("[API-ALFRESCO] Se ha cerrado la session establecida con alfresco ...");
		}
		return result;

	}

	/**
	 * Metodo que implementa la accion de asignar usuarios como hijos de un grupo de
	 * Alfresco.
	 * 
	 * @param users
	 *            Usuarios a asignar al grupo.
	 * @param group
	 *            Grupo padre.
	 * @throws RepositoryException
	 */
	@Override
	public void addUsersToGroup(String[] users, String group) throws RepositoryException {

		try {
			AuthenticationUtils.startSession(getUsername(null), getPassword(null));
			logger.debug("[API-ALFRESCO] Sesion establecida con alfresco ...");

			// The GROUP_ prefix is always added here, so group must be the bare name: X gives
			// GROUP_X, while GROUP_X would give GROUP_GROUP_X.
			String parentAuthority = "GROUP_" + group;
			String[] result = WebServiceFactory.getAccessControlService().addChildAuthorities(parentAuthority, users);
			for (String r : result) {
				logger.debug("[API-ALFRESCO] Result: [" + r + "]");
			}

		} catch (AuthenticationFault e) {
			logger.error("[API-ALFRESCO] ERROR ==> " + e.getMessage(), e);
			throw new RepositoryException(e.getMessage(), e);
		} catch (AccessControlFault e) {
			logger.error("[API-ALFRESCO] ERROR ==> " + e.getMessage(), e);
			throw new RepositoryException(e.getMessage(), e);
		} catch (RemoteException e) {
			logger.error("[API-ALFRESCO] ERROR ==> " + e.getMessage(), e);
			throw new RepositoryException(e.getMessage(), e);
		} finally {
			AuthenticationUtils.endSession();
			logger.debug("[API-ALFRESCO] Se ha cerrado la session establecida con alfresco ...");
		}

	}

	/**
	 * Returns the groups that directly contain the given group. The GROUP_ prefix is added only
	 * when it is missing, so both X and GROUP_X query GROUP_X. Each call opens and ends its own
	 * session with the default credentials, and getAllGroups calls it once for each group it
	 * visits.
	 */
	@Override
	public String[] getGroups(String group) throws RepositoryException {

		try {

			logger.debug("[API-ALFRESCO] Estableciendo la conexion con alfresco ...");
			AuthenticationUtils.startSession(getUsername(null), getPassword(null));
			logger.debug("[API-ALFRESCO] Sesion establecida con alfresco ...");

			SiblingAuthorityFilter filter = new SiblingAuthorityFilter();
			filter.setAuthorityType("GROUP");
			filter.setImmediate(true);

			String authority = group;
			if (!group.startsWith("GROUP_"))
				authority = "GROUP_" + authority;

			String[] result = WebServiceFactory.getAccessControlService().getParentAuthorities(authority, filter);
			return result;

		} catch (AuthenticationFault e) {
			logger.error("[API-ALFRESCO] ERROR ==> " + e.getMessage(), e);
			throw new RepositoryException(e.getMessage(), e);
		} catch (AccessControlFault e) {
			logger.error("[API-ALFRESCO] ERROR ==> " + e.getMessage(), e);
			throw new RepositoryException(e.getMessage(), e);
		} catch (RemoteException e) {
			logger.error("[API-ALFRESCO] ERROR ==> " + e.getMessage(), e);
			throw new RepositoryException(e.getMessage(), e);
		} finally {
			AuthenticationUtils.endSession();
			logger.debug("[API-ALFRESCO] Se ha cerrado la session establecida con alfresco ...");
		}

	}

	/**
	 * Starts from the direct parent groups of the given group and expands them through
	 * getAllGroups into all their ancestor groups. GROUP_ALF_SINCRO is left out, along with any
	 * group reached only through it.
	 */
	@Override
	public List<String> getAuthorizedGroups(String group) throws RepositoryException {

		try {

			logger.debug("[API-ALFRESCO] Estableciendo la conexion con alfresco ...");
			AuthenticationUtils.startSession(getUsername(null), getPassword(null));
			logger.debug("[API-ALFRESCO] Sesion establecida con alfresco ...");

			SiblingAuthorityFilter filter = new SiblingAuthorityFilter();
			filter.setAuthorityType("GROUP");
			filter.setImmediate(true);

			String authority = group;
			if (!group.startsWith("GROUP_"))
				authority = "GROUP_" + authority;

			String[] result = WebServiceFactory.getAccessControlService().getParentAuthorities(authority, filter);
			List<String> addedGroups = new ArrayList<String>();
			getAllGroups(addedGroups, result);

			return addedGroups;

		} catch (AuthenticationFault e) {
			logger.error("[API-ALFRESCO] ERROR ==> " + e.getMessage(), e);
			throw new RepositoryException(e.getMessage(), e);
		} catch (AccessControlFault e) {
			logger.error("[API-ALFRESCO] ERROR ==> " + e.getMessage(), e);
			throw new RepositoryException(e.getMessage(), e);
		} catch (RemoteException e) {
			logger.error("[API-ALFRESCO] ERROR ==> " + e.getMessage(), e);
			throw new RepositoryException(e.getMessage(), e);
		} finally {
			AuthenticationUtils.endSession();
			logger.debug("[API-ALFRESCO] Se ha cerrado la session establecida con alfresco ...");
		}

	}

	/**
	 * Returns every group that contains userConsult, directly or through other groups, because the
	 * immediate flag is false here. The user authority is passed as given, with no prefix.
	 * hasPermissionsBD uses this list as the authorities whose access entries count.
	 */
	@Override
	public String[] getUserGroups(Parameters params) throws RepositoryException {

		try {

			logger.debug("[API-ALFRESCO] Estableciendo la conexion con alfresco ...");
			AuthenticationUtils.startSession(getUsername(params.getUsername()), getPassword(params.getPassword()));
			logger.debug("[API-ALFRESCO] Sesion establecida con alfresco ...");

			SiblingAuthorityFilter filter = new SiblingAuthorityFilter();
			filter.setAuthorityType("GROUP");
			filter.setImmediate(false);

			String authority = params.getUserConsult();

			String[] result = WebServiceFactory.getAccessControlService().getParentAuthorities(authority, filter);
			return result;

		} catch (AuthenticationFault e) {
			logger.error("[API-ALFRESCO] ERROR ==> " + e.getMessage(), e);
			throw new RepositoryException(e.getMessage(), e);
		} catch (AccessControlFault e) {
			logger.error("[API-ALFRESCO] ERROR ==> " + e.getMessage(), e);
			throw new RepositoryException(e.getMessage(), e);
		} catch (RemoteException e) {
			logger.error("[API-ALFRESCO] ERROR ==> " + e.getMessage(), e);
			throw new RepositoryException(e.getMessage(), e);
		} finally {
			AuthenticationUtils.endSession();
			logger.debug("[API-ALFRESCO] Se ha cerrado la session establecida con alfresco ...");
		}

	}

	/**
	 * Starts from the direct groups of userConsult and expands them with getAllGroups. This leaves
	 * out GROUP_ALF_SINCRO and lists each ancestor before the groups it contains.
	 */
	@Override
	public List<String> getUserAllGroups(Parameters params) throws RepositoryException {

		try {

			logger.debug("[API-ALFRESCO] Estableciendo la conexion con alfresco ...");
			AuthenticationUtils.startSession(getUsername(params.getUsername()), getPassword(params.getPassword()));
			logger.debug("[API-ALFRESCO] Sesion establecida con alfresco ...");

			SiblingAuthorityFilter filter = new SiblingAuthorityFilter();
			filter.setAuthorityType("GROUP");
			filter.setImmediate(true);

			String authority = params.getUserConsult();

			String[] result = WebServiceFactory.getAccessControlService().getParentAuthorities(authority, filter);

			List<String> addedGroups = new ArrayList<String>();
			getAllGroups(addedGroups, result);
			return addedGroups;

		} catch (AuthenticationFault e) {
			logger.error("[API-ALFRESCO] ERROR ==> " + e.getMessage(), e);
			throw new RepositoryException(e.getMessage(), e);
		} catch (AccessControlFault e) {
			logger.error("[API-ALFRESCO] ERROR ==> " + e.getMessage(), e);
			throw new RepositoryException(e.getMessage(), e);
		} catch (RemoteException e) {
			logger.error("[API-ALFRESCO] ERROR ==> " + e.getMessage(), e);
			throw new RepositoryException(e.getMessage(), e);
		} finally {
			AuthenticationUtils.endSession();
			logger.debug("[API-ALFRESCO] Se ha cerrado la session establecida con alfresco ...");
		}

	}

	/**
	 * Depth-first walk: for each group not yet listed, its parents are visited through getGroups
	 * before the group itself is added, so ancestors come first. For A inside B inside C, starting
	 * from A, the list ends as C, B, A. Skipping GROUP_ALF_SINCRO also keeps the walk from going
	 * past it.
	 */
	private void getAllGroups(List<String> addedGroups, String[] result) throws RepositoryException {
		if (result != null && result.length > 0) {

			for (String current : result) {
				if (!current.equals("GROUP_ALF_SINCRO")) {
					if (!addedGroups.contains(current)) {
						getAllGroups(addedGroups, getGroups(current));
						addedGroups.add(current);
					}
				}
			}

		}
	}

	/**
	 * Borra grupos de alfresco.
	 * 
	 * @param groupNames
	 *            Nombres de los grupos a borrar.
	 * @throws RepositoryException
	 */
	@Override
	public void deleteGroups(String[] groupNames) throws RepositoryException {

		try {
			AuthenticationUtils.startSession(getUsername(null), getPassword(null));
			logger.debug("[API-ALFRESCO] Sesion establecida con alfresco ...");

			// Finds the group nodes with a Lucene query on cm:authorityName, built the same way as
			// the uuid queries. For names X and Y the query is "@cm\:authorityName:GROUP_X OR
			// @cm\:authorityName:GROUP_Y", so the bare names must be passed.
			String consultaLucene = "";
			for (String groupName : groupNames) {
				consultaLucene += "@cm\\:authorityName:GROUP_" + groupName + " OR ";
			}

			consultaLucene = consultaLucene.substring(0, consultaLucene.length() - 4);
			Query query = new Query("lucene", consultaLucene);

			Node[] nodes = WebServiceFactory.getRepositoryService()
					.get(new Predicate(null, STORE, query));

			if (nodes != null) {
				for (Node n : nodes) {

					String uuid = n.getReference().getUuid();
					String path = n.getReference().getPath();
					String type = n.getType();
					logger.debug("Nodo encontrado: " + type + " - " + uuid);
					// Each found node is deleted in its own CML update, so an error leaves the
					// groups deleted before it already gone.
					CMLDelete delete = new CMLDelete(new Predicate(new Reference[] { n.getReference() }, null, null));
					CML cml = new CML();
					cml.setDelete(new CMLDelete[] { delete });
					WebServiceFactory.getRepositoryService().update(cml);

					logger.debug("[API-ALFRESCO] Grupo eliminado [" + uuid + " - " + path + " - " + type + "]");
				}
			} else {
				logger.debug("[API-ALFRESCO] Sin resultados en la busqueda ...");
			}

		} catch (AuthenticationFault e) {
			logger.error("[API-ALFRESCO] ERROR ==> " + e.getMessage(), e);
			throw new RepositoryException(e.getMessage(), e);
		} catch (AccessControlFault e) {
			logger.error("[API-ALFRESCO] ERROR ==> " + e.getMessage(), e);
			throw new RepositoryException(e.getMessage(), e);
		} catch (RemoteException e) {
			logger.error("[API-ALFRESCO] ERROR ==> " + e.getMessage(), e);
			throw new RepositoryException(e.getMessage(), e);
		} finally {
			AuthenticationUtils.endSession();
			logger.debug("[API-ALFRESCO] Se ha cerrado la session establecida con alfresco ...");
		}
	}

	@Override
	public void createGroups(String[] groupNames) throws RepositoryException {

		try {
			AuthenticationUtils.startSession(getUsername(null), getPassword(null));
			logger.debug("[API-ALFRESCO] Sesion establecida con alfresco ...");

			// A null array creates nothing. All the names are sent in one createAuthorities call
			// with a null parent authority.
			if (groupNames != null) {

				NewAuthority[] newAuthorities = new NewAuthority[groupNames.length];
				int contador = 0;
				for (String groupName : groupNames) {
					newAuthorities[contador++] = new NewAuthority("GROUP", groupName);
				}

				WebServiceFactory.getAccessControlService().createAuthorities(null, newAuthorities);
				logger.debug("[API-ALFRESCO] Se han creado los grupos correctamente ...");
			}

		} catch (AuthenticationFault e) {
			logger.error("[API-ALFRESCO] ERROR ==> " + e.getMessage(), e);
			throw new RepositoryException(e.getMessage(), e);
		} catch (AccessControlFault e) {
			logger.error("[API-ALFRESCO] ERROR ==> " + e.getMessage(), e);
			throw new RepositoryException(e.getMessage(), e);
		} catch (RemoteException e) {
			logger.error("[API-ALFRESCO] ERROR ==> " + e.getMessage(), e);
			throw new RepositoryException(e.getMessage(), e);
		} finally {
			AuthenticationUtils.endSession();
			logger.debug("[API-ALFRESCO] Se ha cerrado la session establecida con alfresco ...");
		}
	}

	@Override
	public void assignPermissions(Parameters params) throws RepositoryException {

		try {

			AuthenticationUtils.startSession(getUsername(params.getUsername()), getPassword(params.getPassword()));
			logger.debug("[API-ALFRESCO] Sesion establecida con alfresco ...");

			// The uuid list must be non-empty. The query is built the same way as in
			// updateDocument, and every ACE below applies to all the matched nodes.
			String consultaLucene = "";
			for (String s : params.getUuids()) {
				consultaLucene += "@sys\\:node-uuid:" + s + " OR ";
			}
			consultaLucene = consultaLucene.substring(0, consultaLucene.length() - 4);
			Query query = new Query("lucene", consultaLucene);
			Predicate predicate = new Predicate(null, STORE, query);

			ACE[] aces = null;
			// Permissions line up with the groups first, then the users. For groups g1 and g2 and
			// user u1, permissions[0] and [1] give the groups' roles and permissions[2] gives u1's
			// role.
			if (params.getGroups() != null && params.getGroups().length > 0) {
				aces = new ACE[params.getGroups().length];
				int i = 0;
				for (String group : params.getGroups()) {
					int permission = params.getPermissions()[i];
					String permissionType = getPermissionType(permission);
					String authority = group;
					if (!group.startsWith("GROUP_"))
						authority = "GROUP_" + authority;
					// Every ACE is granted with AccessStatus.acepted. A permission code that
					// getPermissionType does not map gives a null role.
					aces[i++] = new ACE(authority, permissionType, AccessStatus.acepted);
				}
			}

			if (params.getUsers() != null && params.getUsers().length > 0) {

				ACE[] groupsAces = aces == null ? new ACE[0] : aces;
				// Arrays.copyOf keeps the group ACEs at the front and adds empty slots for the
				// users, which the loop then fills.
				aces = Arrays.copyOf(groupsAces, groupsAces.length + params.getUsers().length);
				int i = 0;
				for (String user : params.getUsers()) {
					int permission = params.getPermissions()[groupsAces.length + i];
					String permissionType = getPermissionType(permission);
					aces[groupsAces.length + i++] = new ACE(user, permissionType, AccessStatus.acepted);
				}
			}

			if (aces != null) {
				ACL[] result = WebServiceFactory.getAccessControlService().addACEs(predicate, aces);

				/** =============================== */
				/** ANULAMOS LA HERENCIA DE PERMISO */
				/** =============================== */
				WebServiceFactory.getAccessControlService().setInheritPermission(predicate, Boolean.FALSE);

				for (ACL acl : result) {
					// Logs only the first ACE of each returned ACL.
					logger.debug("[API-ALFRESCO] Resultado de aplicar permisos: "
							+ acl.getReference().getPath() + " - " + acl.getAces()[0].getAccessStatus().getValue());
				}
			}
		} catch (AuthenticationFault e) {
			logger.error("ERROR ==> " + e.getMessage(), e);
			throw new RepositoryException(e.getMessage(), e);
		} catch (RemoteException e) {
			logger.error("ERROR ==> " + e.getMessage(), e);
			throw new RepositoryException(e.getMessage(), e);
		} finally {
			AuthenticationUtils.endSession();
			logger.debug("[API-ALFRESCO] Se ha cerrado la session establecida con alfresco ...");
		}

	}

	/**
	 * Maps the Parameters permission constants to the role names in CONSTANT_VALUES_MAP. Any other
	 * value returns null, and DIRECTOR maps through ROL_MANAGER, which is Coordinator here.
	 */
	private String getPermissionType(int permission) {
		String permissionType = null;

		if (permission == Parameters.LECTOR)
			permissionType = CONSTANT_VALUES_MAP.get("ROL_CONSUMER");
		else if (permission == Parameters.EDITOR)
			permissionType = CONSTANT_VALUES_MAP.get("ROL_EDITOR");
		else if (permission == Parameters.CONTRIBUIDOR)
			permissionType = CONSTANT_VALUES_MAP.get("ROL_CONTRIBUTOR");
		else if (permission == Parameters.COLABORADOR)
			permissionType = CONSTANT_VALUES_MAP.get("ROL_COLLABORATOR");
		else if (permission == Parameters.COORDINADOR)
			permissionType = CONSTANT_VALUES_MAP.get("ROL_COORDINATOR");
		else if (permission == Parameters.DIRECTOR)
			permissionType = CONSTANT_VALUES_MAP.get("ROL_MANAGER");

		return permissionType;
	}

	/**
	 * Metodo que comprueba los permisos de acceso a un conjunto de nodos dentro del
	 * repositorio documental Alfresco. Devuelve un mapa con los permisos en el
	 * siguiente formato: <b>[nodo_17,true]</b>; <b>[nodo_19,false]</b>. Si no se
	 * ha suministrado contraseña, se toma el usuario indicado como usuario
	 * consultado y se hace uso de la Base de Datos de Alfresco para la obtencion
	 * de los permisos de acceso.
	 * 
	 * @param params
	 *            Parametros a especificar en el Proceso
	 * @return HashMap<String,Boolean> Key- UUID | Value - BOOLEAN
	 * @throws RepositoryException
	 */
	@Override
	public HashMap<String, Boolean> hasPermissions(Parameters params) throws RepositoryException {

		HashMap<String, Boolean> resultPermissions = new HashMap<String, Boolean>();

		// A null or blank password switches to the database check. The given username becomes the
		// user to check and the username is cleared, which changes the caller's params. The
		// sessions opened later then use whatever getUsername returns for null.
		if (params.getPassword() == null || params.getPassword().trim().equals("")) {
			/**
			 * Sin contraseña se consultan los permisos en la Base de Datos de Alfresco
			 */
			params.setUserConsult(params.getUsername());
			params.setUsername(null);
			resultPermissions = hasPermissionsBD(params);

		} else {

			try {

				// An empty or null uuid list returns an empty map before any session is opened.
				if (params.getUuids() == null || params.getUuids().isEmpty()) {
					return resultPermissions;
				}

				AuthenticationUtils.startSession(getUsername(params.getUsername()), getPassword(params.getPassword()));
				logger.debug("[API-ALFRESCO] Sesion establecida con alfresco ...");

				logger.debug("[API-ALFRESCO] Se comprobaran los permisos de acceso a [" + params.getUuids().size()
						+ "] referencias ...");

				StringBuffer sb = null;
				try {

					sb = new StringBuffer("\nPermisos establecidos para [" + getUsername(username) + "] en {\n");
					String consultaLucene = "";
					for (String s : params.getUuids()) {
						consultaLucene += "@sys\\:node-uuid:" + s + " OR ";
					}
					consultaLucene = consultaLucene.substring(0, consultaLucene.length() - 4);
					Query query = new Query("lucene", consultaLucene);

					String[] permissionTypes = null;
					// Each level lists the roles that satisfy it: LECTOR accepts five roles,
					// EDITOR and CONTRIBUIDOR three each, COLABORADOR two, and COORDINADOR and
					// DIRECTOR only Coordinator.
					if (params.getPermission() == Parameters.LECTOR) {
						permissionTypes = new String[] { "Coordinator", "Collaborator", "Contributor", "Editor",
								"Consumer" };
					} else if (params.getPermission() == Parameters.EDITOR) {
						permissionTypes = new String[] { "Coordinator", "Collaborator", "Editor" };
					} else if (params.getPermission() == Parameters.CONTRIBUIDOR) {
						permissionTypes = new String[] { "Coordinator", "Collaborator", "Contributor" };
					} else if (params.getPermission() == Parameters.COLABORADOR) {
						permissionTypes = new String[] { "Coordinator", "Collaborator" };
					} else if (params.getPermission() == Parameters.COORDINADOR) {
						permissionTypes = new String[] { "Coordinator" };
					} else if (params.getPermission() == Parameters.DIRECTOR) {
						permissionTypes = new String[] { CONSTANT_VALUES_MAP.get("ROL_MANAGER") };
					}
					if (permissionTypes == null)
						throw new RepositoryException("Debe especificar el permiso a comprobar.");

					// The service answers per node and role, so one uuid can come back several
					// times with different statuses.
					HasPermissionsResult[] result = WebServiceFactory.getAccessControlService()
							.hasPermissions(new Predicate(null, STORE, query), permissionTypes);

					if (result != null) {
						for (HasPermissionsResult p : result) {
							// A granted status for any listed role makes the uuid TRUE, and a
							// later denied row never lowers it. Rows denied-then-granted give
							// TRUE, and so do granted-then-denied. A uuid with only denied rows
							// maps to FALSE, and a uuid with no rows is left out.
							if (p.getAccessStatus().getValue().toUpperCase()
									.equals("acepted".toUpperCase())) {
								resultPermissions.put(p.getReference().getUuid(), Boolean.TRUE);
							} else {
								Boolean permission = Boolean.FALSE;
								if (resultPermissions.containsKey(p.getReference().getUuid())) {
									Boolean currentPermission = resultPermissions.get(p.getReference().getUuid());
									if (currentPermission.equals(Boolean.TRUE)) {
										permission = Boolean.TRUE;
									}
								}
								resultPermissions.put(p.getReference().getUuid(), permission);
							}

							sb.append(p.getReference().getPath() + "} - # " + p.getAccessStatus().getValue() + " #\n");
						}
						logger.debug(sb.toString() + "\n");
					} else {

						logger.debug("[API-ALFRESCO] No se han obtenido resultados para la consulta LUCENE ["
								+ consultaLucene + "]");
						return resultPermissions;
					}

				} catch (AxisFault f) {

					// An AxisFault raised inside this block is logged with its first fault detail
					// and not rethrown, so the map built so far is returned.
					sb.append("\tPermiso: " + f.getFaultDetails()[0].getTextContent() + "\n");
					logger.debug(sb.toString() + "\n");
				}

			} catch (AuthenticationFault e) {
				logger.error("[API-ALFRESCO] ERROR ==> " + e.getMessage(), e);
				throw new RepositoryException(e.getMessage(), e);
			} catch (RemoteException e) {
				logger.error("[API-ALFRESCO] ERROR ==> " + e.getMessage(), e);
				throw new RepositoryException(e.getMessage(), e);
			} finally {
				AuthenticationUtils.endSession();
				logger.debug("[API-ALFRESCO] Se ha cerrado la session establecida con alfresco ...");
			}
		}
		return resultPermissions;
	}

	/**
	 * Devuelve los permisos de acceso de un usuario sobre los nodos especificados
	 * indicados en función de los permisos mínimos a comprobar que haya que
	 * especificar.
	 * 
	 * @param params
	 *            Parametros de la operación.
	 * @return HashMap<String,Boolean> Key - UUID. Value - BOOLEAN
	 * @throws RepositoryException
	 */
	@Override
	public HashMap<String, Boolean> hasPermissionsBD(Parameters params) throws RepositoryException {

		// Answers the permission check from the Alfresco database instead of the web service. A
		// node is authorized when its ACL holds an entry for one of the accepted roles, granted to
		// a group that userConsult belongs to. Null params, no uuids or a blank userConsult return
		// an empty map.
		HashMap<String, Boolean> resultPermissions = new HashMap<String, Boolean>();

		try {

			if (params == null || params.getUuids() == null || params.getUuids().isEmpty()
					|| params.getUserConsult() == null || params.getUserConsult().trim().isEmpty())
				return resultPermissions;

			// Marcadores de los UUIDs de los nodos a consultar si procede
			String uuidsList = "";
			// Placeholders are built only for up to 100 uuids; for three uuids, uuidsList is "?,
			// ?, ?". With 101 or more, the SQL has no uuid filter and returns every authorized
			// node, and the final loop keeps only the requested uuids.
			if (params.getUuids().size() <= 100) {
				for (String uuid : params.getUuids()) {
					uuidsList += "?, ";
				}
			}
			if (!uuidsList.isEmpty())
				uuidsList = uuidsList.substring(0, uuidsList.length() - 2);

			// Obtenemos los permisos a comprobar
			String[] permissionTypes = null;
			if (params.getPermission() == Parameters.LECTOR) {
				permissionTypes = new String[] { "Coordinator", "Collaborator", "Contributor", "Editor", "Consumer" };
			} else if (params.getPermission() == Parameters.EDITOR) {
				permissionTypes = new String[] { "Coordinator", "Collaborator", "Editor" };
			} else if (params.getPermission() == Parameters.CONTRIBUIDOR) {
				permissionTypes = new String[] { "Coordinator", "Collaborator", "Contributor" };
			} else if (params.getPermission() == Parameters.COLABORADOR) {
				permissionTypes = new String[] { "Coordinator", "Collaborator" };
			} else if (params.getPermission() == Parameters.COORDINADOR) {
				permissionTypes = new String[] { "Coordinator" };
			} else if (params.getPermission() == Parameters.DIRECTOR) {
				permissionTypes = new String[] { CONSTANT_VALUES_MAP.get("ROL_MANAGER") };
			}
			if (permissionTypes == null)
				throw new RepositoryException("Debe especificar el permiso a comprobar.");
			// Role names are inlined as quoted literals; for COLABORADOR this gives 'Coordinator',
			// 'Collaborator'. They come from the fixed lists above, not from the caller.
			String permissionsList = "";
			for (String rol : permissionTypes) {
				permissionsList += "'" + rol + "', ";
			}
			permissionsList = permissionsList.substring(0, permissionsList.length() - 2);

			// Obtenemos la lista de grupos del usuario a comprobar
			String[] userConsultGroups = getUserGroups(params);
			String groupsList = "";
			for (String group : userConsultGroups) {
				groupsList += "?, ";
			}
			// Recortamos el separador final de la lista; sin grupos, la consulta no devuelve ningun nodo
			groupsList = groupsList.isEmpty() ? "NULL" : groupsList.substring(0, groupsList.length() - 2);

			// Tipos de nodo por los que filtrar si se indica el tipo
			String nodesTypes = "";
			// Type keys are resolved through CONSTANT_VALUES_MAP and inlined as quoted literals.
			// The list is added to the SQL only when getNodeType is non-blank.
			if (params.getNodesTypes() != null) {
				for (String type : params.getNodesTypes()) {
					nodesTypes += "'" + CONSTANT_VALUES_MAP.get(type) + "', ";
				}
			}
			if (!nodesTypes.isEmpty())
				nodesTypes = nodesTypes.substring(0, nodesTypes.length() - 2);

			// secuencia de consulta para comprobar los permisos del usuario
			// haciendo uso de sus ACEs
			String sql = "SELECT DISTINCT N.UUID"
					+ " FROM ALF_NODE N, ALF_ACL_MEMBER AM, ALF_ACCESS_CONTROL_ENTRY AE, ALF_PERMISSION P, ALF_AUTHORITY A";

			if (params.getNodeType() != null && !params.getNodeType().trim().isEmpty())
				sql += ", ALF_QNAME Q";

			// Joins each node to its ACL members, each member to its access entry, and each entry
			// to its permission name and its authority name.
			sql += " WHERE" + " N.ACL_ID = AM.ACL_ID"
					+ " AND AM.ACE_ID = AE.ID"
					+ " AND AE.PERMISSION_ID = P.ID" + " AND P.NAME IN (" + permissionsList + ") AND"
					+ " AE.AUTHORITY_ID = A.ID" + " AND A.AUTHORITY IN (" + groupsList + ")";

			if (params.getNodeType() != null && !params.getNodeType().trim().isEmpty()) {
				sql += " AND N.TYPE_QNAME_ID = Q.ID AND Q.LOCAL_NAME IN(" + nodesTypes + ")";
			}
			if (!uuidsList.trim().isEmpty()) {
				sql += " AND N.UUID IN(" + uuidsList + ")";
			}

			// Ejecución de la sentencia contra la Base de Datos de Alfresco
			databaseConnect();
			// Parameters are bound in the order their placeholders appear in the SQL: all the
			// groups first, then the uuids.
			PreparedStatement preStatement = conn.prepareStatement(sql);
			int parameterIndex = 1;
			for (String group : userConsultGroups) {
				preStatement.setString(parameterIndex++, group);
			}
			if (!uuidsList.trim().isEmpty()) {
				for (String uuid : params.getUuids()) {
					preStatement.setString(parameterIndex++, uuid);
				}
			}
			java.sql.ResultSet result = preStatement.executeQuery();

			List<String> authorizedUuids = new ArrayList<String>();

			// Analizamos el resultado y recuperar los nodos que se han podido
			// obtener
			int numResults = 0;
			// DISTINCT already removes repeated uuids; numResults only feeds the debug log.
			while (result.next()) {
				String uuid = result.getString(1);
				authorizedUuids.add(uuid);
				numResults++;
			}
			logger.debug("Num. results: " + numResults);

			// Para cada uuid de la lista suministrada, se comprobara si ese
			// uuid esta devuelto en el resultado,
			// y en función de si es así o no, se introducira con valor true o
			// false
			for (String uuid : params.getUuids()) {

				if (authorizedUuids.contains(uuid))
					resultPermissions.put(uuid, Boolean.TRUE);
				else
					resultPermissions.put(uuid, Boolean.FALSE);
			}
		} catch (SQLException e) {
			logger.error("[API-ALFRESCO] ERROR ==> " + e.getMessage(), e);
			throw new RepositoryException(e.getMessage(), e);
		} finally {
			/** CERRAMOS CONEXION CON LA BASE DE DATOS */
			databaseDisconnect();
			logger.debug("[API-ALFRESCO] Se ha cerrado la session establecida con alfresco ...");
		}
		return resultPermissions;
	}

	@Override
	public void addAspects(Parameters params) throws RepositoryException {

		try {
			AuthenticationUtils.startSession(getUsername(params.getUsername()), getPassword(params.getPassword()));
			logger.debug("[API-ALFRESCO] Sesion establecida con alfresco ...");

			// All uuids share one predicate, and each aspect key becomes one CMLAddAspect on it.
			// For 2 uuids and 3 aspects, one update applies 3 add-aspect statements to both nodes.
			// Keys are resolved through CONSTANT_VALUES_MAP; for example, ASPECT_TITLED becomes
			// the cm titled aspect.
			int uuids_size = params.getUuids().size();
			Reference[] refs = new Reference[uuids_size];

			for (int i = 0; i < uuids_size; i++) {
				refs[i] = new Reference(STORE, params.getUuids().get(i), null);
			}
			Predicate predicate = new Predicate(refs, STORE, null);

			CML cml = new CML();
			int aspects_size = params.getAspects().size();
			CMLAddAspect[] aspects = new CMLAddAspect[aspects_size];

			for (int i = 0; i < aspects_size; i++) {
				aspects[i] = new CMLAddAspect(CONSTANT_VALUES_MAP.get(params.getAspects().get(i)), null, predicate,
						null);
			}

			cml.setAddAspect(aspects);
			UpdateResult[] results = WebServiceFactory.getRepositoryService().update(cml);
			logger.debug("[API-ALFRESCO] Resultado de la actualizacion de los aspectos: " + results.length);

		} catch (AuthenticationFault e) {
			String errorMessaje = "[API-ALFRESCO] ERROR: " + e.getMessage() + ". " + e.getMessage1();
			logger.error(errorMessaje, e);
			throw new RepositoryException(e);
		} catch (RepositoryFault e) {
			String errorMessaje = "[API-ALFRESCO] ERROR: " + e.getMessage() + ". " + e.getMessage1();
			logger.error(errorMessaje, e);
			if (e.getMessage1().contains("InvalidNodeRefException"))
				throw new RepositoryException("Se ha producido un error al recuperar el nodo, la referencia no existe. ",
						e);
			throw new RepositoryException(e.getMessage1(), e);
		} catch (RemoteException e) {
			String errorMessaje = "[API-ALFRESCO] ERROR: " + e.getMessage() + ". ";
			logger.error(errorMessaje, e);
			throw new RepositoryException(e.getMessage(), e);
		} finally {
			AuthenticationUtils.endSession();
			logger.debug("[API-ALFRESCO] Se ha cerrado la session establecida con alfresco ...");
		}
	}

	@Override
	public void removeAspects(Parameters params) throws RepositoryException {

		try {
			AuthenticationUtils.startSession(getUsername(params.getUsername()), getPassword(params.getPassword()));
			logger.debug("[API-ALFRESCO] Sesion establecida con alfresco ...");

			// Works like addAspects: one predicate over all the uuids and one remove statement per
			// aspect key. An unknown key sends a null aspect name.
			int uuids_size = params.getUuids().size();
			Reference[] refs = new Reference[uuids_size];

			for (int i = 0; i < uuids_size; i++) {
				refs[i] = new Reference(STORE, params.getUuids().get(i), null);
			}
			Predicate predicate = new Predicate(refs, STORE, null);

			CML cml = new CML();
			int aspects_size = params.getAspects().size();
			CMLRemoveAspect[] aspects = new CMLRemoveAspect[aspects_size];

			for (int i = 0; i < aspects_size; i++) {
				aspects[i] = new CMLRemoveAspect(CONSTANT_VALUES_MAP.get(params.getAspects().get(i)), predicate, null);
			}

			cml.setRemoveAspect(aspects);
			UpdateResult[] results = WebServiceFactory.getRepositoryService().update(cml);
			logger.debug("[API-ALFRESCO] Resultado de la actualizacion de los aspectos: " + results.length);

		} catch (AuthenticationFault e) {
			String errorMessaje = "[API-ALFRESCO] ERROR: " + e.getMessage() + ". " + e.getMessage1();
			logger.error(errorMessaje, e);
			throw new RepositoryException(e);
		} catch (RepositoryFault e) {
			String errorMessaje = "[API-ALFRESCO] ERROR: " + e.getMessage() + ". " + e.getMessage1();
			logger.error(errorMessaje, e);
			if (e.getMessage1().contains("InvalidNodeRefException"))
				throw new RepositoryException("Se ha producido un error al recuperar el nodo, la referencia no existe. ",
						e);
			throw new RepositoryException(e.getMessage1(), e);
		} catch (RemoteException e) {
			String errorMessaje = "[API-ALFRESCO] ERROR: " + e.getMessage() + ". ";
			logger.error(errorMessaje, e);
			throw new RepositoryException(e.getMessage(), e);
		} finally {
			AuthenticationUtils.endSession();
			logger.debug("[API-ALFRESCO] Se ha cerrado la session establecida con alfresco ...");
		}
	}

	@Override
	public Map<String, List<String>> recoveryAspects(Parameters params) throws RepositoryException {

		logger.debug("[API-ALFRESCO] Ejecutando el metodo <<recoveryAspects(Parameters params)>> ...");

		HashMap<String, List<String>> result = new HashMap<String, List<String>>();

		try {
			AuthenticationUtils.startSession(getUsername(params.getUsername()), getPassword(params.getPassword()));
			logger.debug("[API-ALFRESCO] Sesion establecida con alfresco ...");

			int uuids_size = params.getUuids().size();
			Reference[] refs = new Reference[uuids_size];

			for (int i = 0; i < uuids_size; i++) {
				refs[i] = new Reference(STORE, params.getUuids().get(i), null);
			}
			Predicate predicate = new Predicate(refs, STORE, null);

			Node[] resultQuery = WebServiceFactory.getRepositoryService().get(predicate);

			if (resultQuery != null && resultQuery.length > 0) {

				for (Node node : resultQuery) {
					String[] aspects = node.getAspects();
					// Keyed by the uuid of each returned node. The list wraps the node's aspect
					// array, so its size is fixed.
					result.put(node.getReference().getUuid(), Arrays.asList(aspects));
				}
			}

		} catch (AuthenticationFault e) {
			String errorMessaje = "[API-ALFRESCO] ERROR: " + e.getMessage() + ". " + e.getMessage1();
			logger.error(errorMessaje, e);
			throw new RepositoryException(e);
		} catch (RepositoryFault e) {
			String errorMessaje = "[API-ALFRESCO] ERROR: " + e.getMessage() + ". " + e.getMessage1();
			logger.error(errorMessaje, e);
			if (e.getMessage1().contains("InvalidNodeRefException"))
				throw new RepositoryException("Se ha producido un error al recuperar el nodo, la referencia no existe. ",
						e);
			throw new RepositoryException(e.getMessage1(), e);
		} catch (RemoteException e) {
			String errorMessaje = "[API-ALFRESCO] ERROR: " + e.getMessage() + ". ";
			logger.error(errorMessaje, e);
			throw new RepositoryException(e.getMessage(), e);
		} catch (Exception e) {
			logger.error("[API-ALFRESCO] ERROR: " + e.getMessage(), e);
			throw new RepositoryException(e);
		} finally {
			AuthenticationUtils.endSession();
			logger.debug("[API-ALFRESCO] Se ha cerrado la session establecida con alfresco ...");
		}
		return result;
	}

	@Override
	public HashMap<String, Object> getMetadata(Parameters params) throws RepositoryException {

		if (params == null)
			throw new RepositoryException("No se han especificado parametros de consulta.");

		// Exactly one uuid and at least one property name are required before a session is opened.
		if (params.getUuids() == null || params.getUuids().size() == 0) {
			throw new RepositoryException(
					"Debe especificar una URI existente en el repositorio documental para realizar la consulta.");
		} else if (params.getUuids().size() > 1) {
			throw new RepositoryException("Debe especificar <<unicamente>> una URI existente en el repositorio documental para realizar la consulta.");
		}

		if (params.getPropertiesNames() == null || params.getPropertiesNames().isEmpty()) {
			throw new RepositoryException("Debe especificar el nombre de al menos un metadato para realizar la consulta.");
		}

		HashMap<String, Object> metadata = new HashMap<String, Object>();
		try {
			AuthenticationUtils.startSession(getUsername(params.getUsername()), getPassword(params.getPassword()));
			logger.debug("[API-ALFRESCO] Sesion establecida con alfresco ...");

			String uuid = params.getUuids().get(0);
			Set<String> propertiesNames = params.getPropertiesNames();

			Reference reference = new Reference(STORE, uuid, null);
			Node[] nodes = WebServiceFactory.getRepositoryService()
					.get(new Predicate(new Reference[] { reference }, STORE, null));
			NamedValue[] namedValues = nodes[0].getProperties();

			for (NamedValue namedValue : namedValues) {
				String name = namedValue.getName();
				// Properties are matched by local name, as in getDocumentInfoByPath. Requested
				// names the node lacks are added afterwards with null values.
				String propName = name.substring(name.lastIndexOf("}") + 1, name.length());
				if (propertiesNames.contains(propName)) {
					if (namedValue.getIsMultiValue().equals(Boolean.TRUE))
						metadata.put(propName, namedValue.getValues());
					else
						metadata.put(propName, namedValue.getValue());
				}
			}

			for (String propertyName : propertiesNames) {
				if (!metadata.containsKey(propertyName))
					metadata.put(propertyName, null);

			}

			logger.debug("[API-ALFRESCO] Se han recuperado los metadatos del nodo " + uuid);

		} catch (AuthenticationFault e) {
			String errorMessaje = "[API-ALFRESCO] ERROR: " + e.getMessage() + ". " + e.getMessage1();
			logger.error(errorMessaje, e);
			throw new RepositoryException(e);
		} catch (RepositoryFault e) {
			String errorMessaje = "[API-ALFRESCO] ERROR: " + e.getMessage() + ". " + e.getMessage1();
			logger.error(errorMessaje, e);
			if (e.getMessage1().contains("InvalidNodeRefException"))
				throw new RepositoryException("Se ha producido un error al recuperar el nodo, la referencia no existe. ",
						e);
			throw new RepositoryException(e.getMessage1(), e);
		} catch (RemoteException e) {
			String errorMessaje = "[API-ALFRESCO] ERROR: " + e.getMessage() + ". ";
			logger.error(errorMessaje, e);
			throw new RepositoryException(e.getMessage(), e);
		} finally {
			AuthenticationUtils.endSession();
			logger.debug("[API-ALFRESCO] Se ha cerrado la session establecida con alfresco ...");
		}

		return metadata;
	}

	@Override
	public HashMap<String, Properties> getNodesMetadata(Parameters params) throws RepositoryException {

		if (params == null)
			throw new RepositoryException("No se han especificado parametros de consulta.");

		if (params.getUuids() == null || params.getUuids().size() == 0) {
			throw new RepositoryException(
					"Debe especificar al menos una URI existente en el repositorio documental para realizar la consulta.");
		}
		if (params.getPropertiesNames() == null || params.getPropertiesNames().isEmpty()) {
			throw new RepositoryException("Debe especificar el nombre de al menos un metadato para realizar la consulta.");
		}

		HashMap<String, Properties> nodesMetadata = new HashMap<String, Properties>();
		try {
			AuthenticationUtils.startSession(getUsername(params.getUsername()), getPassword(params.getPassword()));
			logger.debug("[API-ALFRESCO] Sesion establecida con alfresco ...");

			// Each uuid is fetched on its own and gets its own Properties. A failure on any uuid
			// stops the whole call.
			for (String uuid : params.getUuids()) {

				Set<String> propertiesNames = params.getPropertiesNames();
				Properties properties = new Properties();

				Reference reference = new Reference(STORE, uuid, null);
				Node[] nodes = WebServiceFactory.getRepositoryService()
						.get(new Predicate(new Reference[] { reference }, STORE, null));
				NamedValue[] namedValues = nodes[0].getProperties();

				for (NamedValue namedValue : namedValues) {
					String name = namedValue.getName();
					String propName = name.substring(name.lastIndexOf("}") + 1, name.length());

					if (propertiesNames.contains(propName)) {
						if (namedValue.getIsMultiValue().equals(Boolean.TRUE)) {
							// Null values are skipped because Properties, being a Hashtable,
							// rejects them. Requested names the node lacks are simply absent,
							// unlike getMetadata, which maps them to null.
							if (namedValue.getValues() != null)
								properties.put(propName, namedValue.getValues());
						} else {
							if (namedValue.getValue() != null)
								properties.put(propName, namedValue.getValue());
						}
					}
				}

				nodesMetadata.put(uuid, properties);
				logger.debug("[API-ALFRESCO] Se han recuperado los metadatos del nodo " + uuid);
			}

		} catch (AuthenticationFault e) {
			String errorMessaje = "[API-ALFRESCO] ERROR: " + e.getMessage() + ". " + e.getMessage1();
			logger.error(errorMessaje, e);
			throw new RepositoryException(e);
		} catch (RepositoryFault e) {
			String errorMessaje = "[API-ALFRESCO] ERROR: " + e.getMessage() + ". " + e.getMessage1();
			logger.error(errorMessaje, e);
			if (e.getMessage1().contains("InvalidNodeRefException"))
				throw new RepositoryException("Se ha producido un error al recuperar el nodo, la referencia no existe. ",
						e);
			throw new RepositoryException(e.getMessage1(), e);
		} catch (RemoteException e) {
			String errorMessaje = "[API-ALFRESCO] ERROR: " + e.getMessage() + ". ";
			logger.error(errorMessaje, e);
			throw new RepositoryException(e.getMessage(), e);
		} finally {
			AuthenticationUtils.endSession();
			logger.debug("[API-ALFRESCO] Se ha cerrado la session establecida con alfresco ...");
		}

		return nodesMetadata;
	}

	@Override
	public void updateMetadata(Parameters params) throws RepositoryException {

		try {
			AuthenticationUtils.startSession(getUsername(params.getUsername()), getPassword(params.getPassword()));
			logger.debug("[API-ALFRESCO] Sesion establecida con alfresco ...");

			// One CMLUpdate applies the same metadata to every uuid. Keys go through
			// getNamedValues, so a key not in CONSTANT_VALUES_MAP is written in
			// CUSTOM_MODEL_NAMESPACE.
			int uuids_size = params.getUuids().size();
			Reference[] refs = new Reference[uuids_size];

			for (int i = 0; i < uuids_size; i++) {
				refs[i] = new Reference(STORE, params.getUuids().get(i), null);
			}
			Predicate predicate = new Predicate(refs, STORE, null);
			CML cml = new CML();

			NamedValue[] metadata = getNamedValues(params.getMetadata());

			cml.setUpdate(new CMLUpdate[] { new CMLUpdate(metadata, predicate, null) });
			UpdateResult[] results = WebServiceFactory.getRepositoryService().update(cml);
			logger.debug("[API-ALFRESCO] Resultado de la actualizacion de los metadatos: " + results.length);

		} catch (AuthenticationFault e) {
			String errorMessaje = "[API-ALFRESCO] ERROR: " + e.getMessage() + ". " + e.getMessage1();
			logger.error(errorMessaje, e);
			throw new RepositoryException(e);
		} catch (RepositoryFault e) {
			String errorMessaje = "[API-ALFRESCO] ERROR: " + e.getMessage() + ". " + e.getMessage1();
			logger.error(errorMessaje, e);
			if (e.getMessage1().contains("InvalidNodeRefException"))
				throw new RepositoryException("Se ha producido un error al recuperar el nodo, la referencia no existe. ",
						e);
			throw new RepositoryException(e.getMessage1(), e);
		} catch (RemoteException e) {
			String errorMessaje = "[API-ALFRESCO] ERROR: " + e.getMessage() + ". ";
			logger.error(errorMessaje, e);
			throw new RepositoryException(e.getMessage(), e);
		} finally {
			AuthenticationUtils.endSession();
			logger.debug("[API-ALFRESCO] Se ha cerrado la session establecida con alfresco ...");
		}
	}

	@Override
	public String getPropertyNameInAPI(String propName) {

		// Names starting with proc_, exp_, doc_ or rel_ belong to the custom model: doc_firmas
		// becomes CUSTOM_MODEL_NAMESPACE + doc_firmas, while title becomes the content-model
		// qualified name for title. A null or blank name returns null.
		if (propName != null && !propName.trim().equals("")) {

			/** COMPROBAMOS SI EL METADATO ES PROPIO */
			if (propName.startsWith("proc_") || propName.startsWith("exp_") || propName.startsWith("doc_")
					|| propName.startsWith("rel_"))
				return CUSTOM_MODEL_NAMESPACE + propName;
			else
				return Constants.createQNameString("http://www.alfresco.org/model/content/1.0", propName);
		}
		return null;
	}

	/**
	 * Builds one NamedValue per map entry, in the map's iteration order. A key found in
	 * CONSTANT_VALUES_MAP, such as name, takes that qualified name, and any other key is placed in
	 * CUSTOM_MODEL_NAMESPACE. Values must be a String, Date, ArrayList or String[]; a Date is
	 * written as ISO 8601 text.
	 */
	private NamedValue[] getNamedValues(HashMap<String, Object> metadata) {
		NamedValue[] namedValues = new NamedValue[metadata.size()];
		int cont = 0;
		String propName = null;

		Iterator<String> it = metadata.keySet().iterator();
		while (it.hasNext()) {

			String key = it.next();
			Object value = metadata.get(key);
			if (CONSTANT_VALUES_MAP.containsKey(key))
				propName = CONSTANT_VALUES_MAP.get(key);
			else
				propName = CUSTOM_MODEL_NAMESPACE + key;

			NamedValue nv = null;
			if (value instanceof String) {
				String tmp = (String) value;
				// A doc_firmas value that does not start with < is treated as Base64 and decoded
				// using the platform default charset. A value starting with < is kept as it is.
				if (key.equals("doc_firmas")) {
					/**
					 * El contenido de la firma se guarda decodificado de
					 * Base64
					 */
					if (!tmp.startsWith("<"))
						tmp = new String(Base64.decodeBase64(tmp));
				}
				nv = Utils.createNamedValue(propName, tmp);
			} else if (value instanceof Date)
				nv = Utils.createNamedValue(propName, ISO8601DateFormat.format((Date) value));
			else if (value instanceof ArrayList<?>) {
				List<String> values = (ArrayList<String>) value;

				// doc_firmas keeps every list element as a multi-value. For any other key, only
				// the first element is sent, so a list becomes a single value.
				if (key.equals("doc_firmas")) {
					if (values != null) {
						String[] result = new String[values.size()];
						int i = 0;
						/**
						 * El contenido de la firma se guarda decodificado de
						 * Base64
						 */
						for (String v : values) {
							if (!v.startsWith("<"))
								result[i++] = new String(Base64.decodeBase64(v));
							else
								result[i++] = v;
						}
						nv = Utils.createNamedValue(propName, result);
					}
				} else
					nv = Utils.createNamedValue(propName, values.get(0));
			} else {
				// Any value that is not a String, Date or ArrayList must be a String[]. For
				// doc_firmas, each element is decoded by the same < rule.
				String[] tmps = (String[]) value;

				if (key.equals("doc_firmas")) {
					String[] result = new String[tmps.length];
					for (int i = 0; i < tmps.length; i++) {
						/**
						 * El contenido de la firma se guarda decodificado de
						 * Base64
						 */
						if (!tmps[i].startsWith("<"))
							result[i] = new String(Base64.decodeBase64(tmps[i]));
						else
							result[i] = tmps[i];
					}
					nv = Utils.createNamedValue(propName, result);
				} else
					nv = Utils.createNamedValue(propName, tmps);
			}
			namedValues[cont] = nv;
			cont++;
		}
		return namedValues;
	}

	@Override
	public HashMap<String, NodeProperties> recoveryMetadata(Parameters params, boolean recoveryEmptyToo)
			throws RepositoryException {

		logger.debug("[API-ALFRESCO] Ejecutando el metodo <<recoveryMetadata(Parameters params, boolean recoveryEmptyToo)>> ...");

		// Returns, for each node the server resolves, a NodeProperties with its path, type and
		// properties keyed by full qualified name rather than local name.
		HashMap<String, NodeProperties> result = new HashMap<String, NodeProperties>();

		try {
			AuthenticationUtils.startSession(getUsername(params.getUsername()), getPassword(params.getPassword()));
			logger.debug("[API-ALFRESCO] Sesion establecida con alfresco ...");

			int uuids_size = params.getUuids().size();
			Reference[] refs = new Reference[uuids_size];

			for (int i = 0; i < uuids_size; i++) {
				refs[i] = new Reference(STORE, params.getUuids().get(i), null);
			}
			Predicate predicate = new Predicate(refs, STORE, null);

			Node[] resultQuery = WebServiceFactory.getRepositoryService().get(predicate);

			if (resultQuery != null && resultQuery.length > 0) {

				for (Node node : resultQuery) {
					HashMap<String, Object> properties = new HashMap<String, Object>();
					NamedValue[] namedValues = node.getProperties();

					if (namedValues != null && namedValues.length > 0) {
						for (NamedValue namedValue : namedValues) {

							// A property is kept when its single value is non-empty or it has a
							// values array; with recoveryEmptyToo, every property is kept. For
							// example, a cm:description with value "" is dropped unless
							// recoveryEmptyToo is true.
							if ((namedValue.getValue() != null && !namedValue.getValue().isEmpty()) || namedValue.getValues() != null
									|| recoveryEmptyToo) {
								/**
								 * Las propiedades multivalor se recuperan como lista de valores y el
								 * resto como valor simple
								 */
								if (namedValue.getIsMultiValue().equals(Boolean.TRUE))
									properties.put(namedValue.getName(), namedValue.getValues());
								else
									properties.put(namedValue.getName(), namedValue.getValue());
							}
						}
					}

					result.put(node.getReference().getUuid(), new NodeProperties(node.getReference().getUuid(),
							node.getReference().getPath(), node.getType(), properties));
				}
			}

		} catch (AuthenticationFault e) {
			String errorMessaje = "[API-ALFRESCO] ERROR: " + e.getMessage() + ". " + e.getMessage1();
			logger.error(errorMessaje, e);
			// An authentication fault gets a fixed message here instead of the fault's own
			// message.
			throw new RepositoryException("Error en la autenticacion del usuario. ", e);
		} catch (RepositoryFault e) {
			String errorMessaje = "[API-ALFRESCO] ERROR: " + e.getMessage() + ". " + e.getMessage1();
			logger.error(errorMessaje, e);
			if (e.getMessage1().contains("InvalidNodeRefException"))
				throw new RepositoryException("Se ha producido un error al recuperar el nodo, la referencia no existe. ",
						e);
			throw new RepositoryException(e.getMessage1(), e);
		} catch (RemoteException e) {
			String errorMessaje = "[API-ALFRESCO] ERROR: " + e.getMessage() + ". ";
			logger.error(errorMessaje, e);
			throw new RepositoryException(e.getMessage(), e);
		} catch (Exception e) {
			logger.error("[API-ALFRESCO] ERROR: " + e.getMessage(), e);
			throw new RepositoryException(e);
		} finally {
			AuthenticationUtils.endSession();
			logger.debug("[API-ALFRESCO] Se ha cerrado la session establecida con alfresco ...");
		}
		return result;
	}
}
