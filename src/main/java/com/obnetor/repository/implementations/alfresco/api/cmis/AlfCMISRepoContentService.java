package com.obnetor.repository.implementations.alfresco.api.cmis;

import com.obnetor.repository.exceptions.RepositoryException;
import com.obnetor.repository.implementations.alfresco.AlfRepositoryService;
import com.obnetor.repository.interfaces.IRepositoryService;
import com.obnetor.repository.objects.NodeProperties;
import com.obnetor.repository.objects.Parameters;
import com.obnetor.repository.utils.ConfigUtils;
import com.obnetor.repository.utils.DateUtils;
import com.obnetor.repository.utils.StringUtils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.rmi.RemoteException;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

import javax.xml.datatype.XMLGregorianCalendar;

import org.apache.chemistry.opencmis.client.api.CmisObject;
import org.apache.chemistry.opencmis.client.api.Document;
import org.apache.chemistry.opencmis.client.api.Folder;
import org.apache.chemistry.opencmis.client.api.ItemIterable;
import org.apache.chemistry.opencmis.client.api.OperationContext;
import org.apache.chemistry.opencmis.client.api.Policy;
import org.apache.chemistry.opencmis.client.api.Property;
import org.apache.chemistry.opencmis.client.api.Repository;
import org.apache.chemistry.opencmis.client.api.Session;
import org.apache.chemistry.opencmis.client.api.SessionFactory;
import org.apache.chemistry.opencmis.client.runtime.OperationContextImpl;
import org.apache.chemistry.opencmis.client.runtime.SessionFactoryImpl;
import org.apache.chemistry.opencmis.commons.PropertyIds;
import org.apache.chemistry.opencmis.commons.SessionParameter;
import org.apache.chemistry.opencmis.commons.data.Ace;
import org.apache.chemistry.opencmis.commons.data.ContentStream;
import org.apache.chemistry.opencmis.commons.enums.AclPropagation;
import org.apache.chemistry.opencmis.commons.enums.BindingType;
import org.apache.chemistry.opencmis.commons.enums.UnfileObject;
import org.apache.chemistry.opencmis.commons.enums.VersioningState;
import org.apache.chemistry.opencmis.commons.exceptions.CmisConnectionException;
import org.apache.chemistry.opencmis.commons.exceptions.CmisContentAlreadyExistsException;
import org.apache.chemistry.opencmis.commons.exceptions.CmisObjectNotFoundException;
import org.apache.chemistry.opencmis.commons.exceptions.CmisPermissionDeniedException;
import org.apache.chemistry.opencmis.commons.exceptions.CmisUnauthorizedException;
import org.apache.commons.io.FileUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Implementacion de gestion documental externa con un gestor Alfresco,
 * utilizando las APIS propias de este gestor.
 * ====================================================================================
 * IMPORTANTE: Obligatoriamente los parametros que se pasen al metodo han de ser
 * del tipo indicado en cada caso o no se recuperaran correctamente.
 * ====================================================================================
 */
public class AlfCMISRepoContentService extends AlfRepositoryService implements IRepositoryService {
		
	private static Log logger = LogFactory.getLog(AlfCMISRepoContentService.class);
	
	/**
	 * Mapa con los valores constantes aplicables a las clases que extiendan esta implementacion
	 */
	public static final HashMap<String, String> CONSTANT_VALUES_MAP = new HashMap<>();
	
	private static final String FOLDER_MODEL = "{http://www.alfresco.org/model/content/1.0}folder";
	private static final String DOCUMENT_MODEL = "{http://www.alfresco.org/model/content/1.0}content";
	private static final String OBJECT_MODEL = "{http://www.alfresco.org/model/content/1.0}cmobject";
	
	/**
	 * This is the default namespace for metadata keys that have no entry in CONSTANT_VALUES_MAP.
	 */
	private static final String APSCT_MODEL_PREFIX = "apsct:";
	private Map<String, String> parameters = null;
	private Repository repository = null;
    private Session session = null;
    private String STORE_PATH = null;
	
    
    static {
    	
    	// The common constants are copied first so that any key repeated below replaces the common
    	// value.
    	CONSTANT_VALUES_MAP.putAll(CONSTANT_VALUES_COMMONS_MAP);
    	
    	// PERMISOS
    	CONSTANT_VALUES_MAP.put("ROL_MANAGER", "Manager");
    	
    	// ASPECTOS
    	CONSTANT_VALUES_MAP.put("ASPECT_PROCEDIMIENTO", "P:apsct:AspectoProcedimiento");
		CONSTANT_VALUES_MAP.put("ASPECT_EXPEDIENTE", "P:apsct:AspectoExpediente");
		CONSTANT_VALUES_MAP.put("ASPECT_DOCUMENTO", "P:apsct:AspectoDocumento");
		CONSTANT_VALUES_MAP.put("ASPECT_RELACION_EXPEDIENTE", "P:apsct:AspectoRelacionExpediente");
		CONSTANT_VALUES_MAP.put("ASPECT_TITLED", "P:cm:titled");
		CONSTANT_VALUES_MAP.put("ASPECT_AUTHOR", "P:cm:author");
		CONSTANT_VALUES_MAP.put("ASPECT_VERSIONABLE", "P:cm:versionable");
		
		// TIPOS
		CONSTANT_VALUES_MAP.put("TYPE_PROC", "F:apsct:TipoProcedimiento");
		CONSTANT_VALUES_MAP.put("TYPE_ANIO", "F:apsct:TipoAnio");
		CONSTANT_VALUES_MAP.put("TYPE_MES", "F:apsct:TipoMes");
		CONSTANT_VALUES_MAP.put("TYPE_EXP", "F:apsct:TipoExpediente");
		CONSTANT_VALUES_MAP.put("TYPE_SUBCARPETAEXPEDIENTE", "F:apsct:TipoSubcarpetaExpediente");
		CONSTANT_VALUES_MAP.put("TYPE_BANDEJA", "F:apsct:TipoBandeja");
		CONSTANT_VALUES_MAP.put("TYPE_ASIENTO", "F:apsct:TipoAsiento");
		CONSTANT_VALUES_MAP.put("TYPE_DOCUMENTO", "D:apsct:TipoDocumento");
		CONSTANT_VALUES_MAP.put("TYPE_DOC_ASIENTO", "D:apsct:TipoDocumentoAsiento");
		CONSTANT_VALUES_MAP.put("TYPE_FOLDER", "cmis:folder");
		CONSTANT_VALUES_MAP.put("TYPE_CONTENT", "cmis:document");
		
		// PROPIEDADES
		CONSTANT_VALUES_MAP.put("name", "cmis:name");
		CONSTANT_VALUES_MAP.put("description", "cmis:description");
		CONSTANT_VALUES_MAP.put("author", "cm:author");
		CONSTANT_VALUES_MAP.put("created", "cmis:creationDate");
		CONSTANT_VALUES_MAP.put("title", "cm:title");
		CONSTANT_VALUES_MAP.put("mimetype", "cmis:contentStreamMimeType");
    }
    
	
	
	/**
	 * Constructor
	 * @throws RepositoryException 
	 */
	public AlfCMISRepoContentService() throws RepositoryException {
		parameters = new HashMap<>();
        parameters.put(SessionParameter.BROWSER_URL, ConfigUtils.getParametro("gestor.documental.alfresco.cmis.endpoint.address"));
        parameters.put(SessionParameter.BINDING_TYPE, BindingType.BROWSER.value());
        STORE_PATH = ConfigUtils.getParametro("gestor.documental.alfresco.workspace.store.path");
		
	}
	
	
	/**
	 * Constructor con parametros de configuracion
	 * @throws RepositoryException 
	 */
	public AlfCMISRepoContentService(String fileNameConfiguration) throws RepositoryException {
		// This must run before the getParametro calls below, so that they read with this
		// configuration name already set.
		ConfigUtils.setFileNameConfiguration(fileNameConfiguration);
		parameters = new HashMap<>();
        parameters.put(SessionParameter.BROWSER_URL, ConfigUtils.getParametro("gestor.documental.alfresco.cmis.endpoint.address"));
        parameters.put(SessionParameter.BINDING_TYPE, BindingType.BROWSER.value());
        STORE_PATH = ConfigUtils.getParametro("gestor.documental.alfresco.workspace.store.path");
	}
	
	
	
	/**
     * Establece la conexion con el reposiorio
     * @param user
     * @param password
     * @throws RepositoryException 
     */
    private void createCmisClientSession(String user, String password) throws RepositoryException {
    	
        try {
        	
        	// Create Sesion Factory
            SessionFactory sessionFactory = SessionFactoryImpl.newInstance();
            // The parameter map and the session are instance fields. Every public operation
            // overwrites the credentials and replaces the session, so an instance holds one
            // session at a time.
            parameters.put(SessionParameter.USER, user);
            parameters.put(SessionParameter.PASSWORD, password);
            // The first repository the endpoint lists is always used. If the list is empty, get(0)
            // throws IndexOutOfBoundsException, which none of the catches below handle.
            repository = sessionFactory.getRepositories(parameters).get(0);
            
            // The repository id must be in the parameters before createSession is called.
            parameters.put(SessionParameter.REPOSITORY_ID, repository.getId());
            session = sessionFactory.createSession(parameters);
            
       } catch (CmisConnectionException e) {
    	   
            logger.error("[API-ALFRESCO] ERROR createCmisClientSession(" + username + ").CmisConnectionException.returning NULL-session");
            throw new RepositoryException(e);
            
        } catch (CmisUnauthorizedException unauthorized) {
        	
            logger.error("[API-ALFRESCO] ERROR createCmisClientSession(" + username + ").CmisUnauthorizedException.returning NULL-session");
            throw new RepositoryException(unauthorized);
            
        }catch (CmisPermissionDeniedException denied) {
        	
            logger.error("[API-ALFRESCO] ERROR createCmisClientSession(" + username + ").CmisPermissionDeniedException.returning NULL-session");
            throw new RepositoryException(denied);
            
        }
        
    }
	
    
    
    /**
     * Formatea la ruta para que comience y no acabe en Slash (/).
     * 
     * @param path - La ruta a formatear.
     * 
     * @return - La relativa formateada.
     */
    private String formatPath(String path) {
    	
    	// The result starts with "/" and loses one trailing "/": "a/b/" becomes "/a/b" and "a//"
    	// becomes "/a/". The root "/" becomes "", and a null path throws NullPointerException.
    	String newPath = path;
    	
    	if(!newPath.startsWith("/")) {
    		newPath = "/" + newPath;
    	}
    	
    	if(newPath.endsWith("/")) {
    		newPath = newPath.substring(0, newPath.length()-1);
    	}
    	
    	return newPath;
    }
    
    

	/**
     * Verifica que se puede establecer la conexion con el repositorio documental
     * @param params
     * @throws RepositoryException
     */
	@Override
	public Boolean testConnection(Parameters params) throws RepositoryException {
		
        // Every failure, including configuration errors, yields false. This method never throws in
        // practice.
        boolean testResult = false;
        
        try {
        	
        	logger.info("[API-ALFRESCO] Estableciendo la conexion con alfresco ...");
    		createCmisClientSession(getUsername(params.getUsername()), getPassword(params.getPassword()));
    		testResult = true;
    		
    	} catch (Exception e) {
			
    		logger.error("[API-ALFRESCO] No se ha podido establecer la conexion con alfresco ...");
			testResult = false;
    	}
    	
        return testResult;
	}


	/**
     * Este metodo nos permitira obtener el listado de uuids de un objeto a partir de la uri indicada.
     * El argumento 'requireInitSession' que indica si debe iniciarse la sesion con el repositorio
     * desde este metodo, es util en casos en los que este metodo sea invocado desde otros metodos,
     * para no iniciar sesiones concurrentes.
     * 
     * @param params
     * @param requireInitSession
     * @return
     * @throws RepositoryException 
     */
	@Override
	public List<String> recoveryChilds(Parameters params, boolean requireInitSession) throws RepositoryException {
		
		logger.info("[API-ALFRESCO] Ejecutando el metodo <<recoveryChildrens(String uuid)>> ...");
        
		if(params == null) {
			throw new RepositoryException("No se han especificado parametros de consulta.");
		}
		
		if(params.getUuids() == null || params.getUuids().size() ==  0) {
			throw new RepositoryException("Debe especificar una URI existente en el repositorio documental para realizar la consulta.");
		}
		
		if(params.getUuids().size() > 1) {
			throw new RepositoryException("Debe especificar <<unicamente>> una URI existente en el repositorio documental para realizar la consulta.");
		}
		
		
        List<String> result = new ArrayList<String>();
        
        try {
	        	
        	// With requireInitSession false the call reuses whatever session an earlier call left
        	// in the field.
        	if(requireInitSession) {
        		
				// Establish Alfresco Session
				createCmisClientSession(getUsername(params.getUsername()), getPassword(params.getPassword()));
				logger.info("[API-ALFRESCO] Sesion establecida con alfresco ...");
        	}
			
        	// Exactly one uuid is accepted; the checks above reject zero or more than one.
        	String uuid = params.getUuids().get(0);
        	// getObject on a missing id throws instead of returning null, and that is rethrown as
        	// a RepositoryException. A document uuid gives an empty list.
        	CmisObject cmisObject = session.getObject(STORE_PATH + uuid);
			if(cmisObject != null  && (cmisObject instanceof Folder)) {
				
				Folder folder = (Folder) cmisObject;
				ItemIterable<CmisObject> children = folder.getChildren();
				if(children != null) {
					for (CmisObject child : children) {
						// Children ids are cut at ';' in the same way, so they can be passed back
						// as uuids.
						String childUuid = child.getId().split(";")[0];
						result.add(childUuid);
					}
				}
			}
        	
        } catch (Exception ex) {
            
        	logger.error("[API-ALFRESCO] ERROR: " + ex.getMessage(), ex);
            throw new RepositoryException(ex);
        }
        
        return result;
        
	}

	
	/**
	 * Guarda el contenido aportado en el parametro 'content' en el gestor documental en
	 * la ruta indicada en el parametro 'path'.
	 * Requiere que la ruta exista previamente en el gestor documental.
	 * 
	 * @param params
	 * @return -Identificador del contenido alojado en el gestor documental.
	 * @throws RepositoryException
	 */
	@Override
	public String uploadDocument(Parameters params) throws RepositoryException {
				
		// The path must name an existing folder; any other node fails the cast below and is
		// reported as the generic storage error.
		if(StringUtils.isEmptyOrNull(params.getPath())) {
			throw new RepositoryException("La ruta donde se subira el fichero no puede ser nula o vacia.");
		}
		
		String uuid = null;
		
		try {
			
			// Establish Alfresco Session
			createCmisClientSession(getUsername(params.getUsername()), getPassword(params.getPassword()));
			logger.info("[API-ALFRESCO] Sesion establecida con alfresco ...");
			
			// 1. ==> Alta del documento
			Folder folder = (Folder) session.getObjectByPath(formatPath(params.getPath()));
			
			// Content must be non-null, because its length is read for the content stream.
			ByteArrayInputStream input = new ByteArrayInputStream(params.getContent());
	        ContentStream contentStream = session.getObjectFactory().createContentStream(params.getNodeName(), 
	        		params.getContent().length, params.getContentType(), input);
	        
	        Map<String, Object> properties = new HashMap<String, Object>();
	        
	        // A null or unknown node type falls back to cmis:document.
	        String docType = CONSTANT_VALUES_MAP.get(params.getNodeType());
	        if(docType == null || docType.trim().equals("")) {
	        	docType = CONSTANT_VALUES_MAP.get("TYPE_CONTENT");
	        } 
        	
	        properties.put(PropertyIds.OBJECT_TYPE_ID, docType);
            properties.put(PropertyIds.NAME, params.getNodeName());
            
            // The document exists from this point on. A failure in the property update below
            // throws, but the created document stays in the folder.
            Document doc = folder.createDocument(properties, contentStream, VersioningState.MAJOR);
            // Only the part before the first ';' is kept, so "abc;1.0" becomes "abc". Every uuid
            // this class returns has this form, and it is what the lookups later prefix with
            // STORE_PATH.
            uuid = doc.getId().split(";")[0];
			
            // 2. ==> Actualizacion del workflow de negocio
            CmisObject cmisObject = session.getObject(STORE_PATH + uuid);
            
            // The titled and author aspects are added in the same update as the metadata, so that
            // cm:title and cm:author can be set on the new document.
            properties = new HashMap<String, Object>();
            List<Object> aspects = cmisObject.getProperty(PropertyIds.SECONDARY_OBJECT_TYPE_IDS).getValues();
            if(aspects == null || aspects.isEmpty()) {
            	aspects = new ArrayList<Object>();
            }
			aspects.add(CONSTANT_VALUES_MAP.get("ASPECT_TITLED"));
			aspects.add(CONSTANT_VALUES_MAP.get("ASPECT_AUTHOR"));
			properties.put(PropertyIds.SECONDARY_OBJECT_TYPE_IDS, aspects);
			
        	Map<String, Object> metadataProperties = new HashMap<String, Object>();
        	if((params.getMetadata() != null) && !params.getMetadata().isEmpty()) {
        		// This writes "name" into the caller's metadata map, so the map passed in comes
        		// back with that key.
        		params.getMetadata().put("name", params.getNodeName());
        		metadataProperties = getProperties(params.getMetadata());
        	} else {
        		metadataProperties.put(PropertyIds.NAME, params.getNodeName());
        	}
			properties.putAll(metadataProperties);
			
			
			// Actualizamos las propiedades definidas
			// en el workflow de negocio.
			cmisObject.updateProperties(properties);

			logger.info("[API-ALFRESCO] Se ha llevado a cabo la accion de alta correctamente ...");
            
		} catch(CmisContentAlreadyExistsException e) {
			
			String msgError = "[API-ALFRESCO] ERROR: " + e.getMessage() + ". ";        	
        	logger.error(msgError, e);
			// A name clash in the target folder gets its own message; every other failure shares
			// the generic one below.
			throw new RepositoryException("CmisContentAlreadyExistsException:Ya existe un documento con el nombre " + params.getNodeName() + " en la misma ruta del repositorio.", e);
		
		} catch(Exception e) {
			
			String msgError = "[API-ALFRESCO] ERROR: " + e.getMessage() + ". ";        	
        	logger.error(msgError, e);
			throw new RepositoryException("Error al almacenar el documento en el repositorio.", e);
		}
		
		return uuid;
	}
	
	
	
	/**
	 * Permite actualizar el contenido y/o el nombre de un determinado fichero y ademas permite aportar
	 * nuevos metadatos o actualizar alguno ya existente.
	 * 
	 * @param params
	 * @throws RepositoryException
	 */
	@Override
	public void updateDocument(Parameters params) throws RepositoryException {
		
		// VALIDACION de parametros de entrada.
		if((params.getUuids() == null || params.getUuids().isEmpty()) 
				&& (params.getPath() == null || params.getPath().trim().equals(""))) {
			// At least a uuid list or a path is required. When uuids are given, the path is
			// ignored.
			throw new RepositoryException("Debe de especificar un recurso para poder ejecutar la actualizacion.");
		}

		try {
			
			// Establish Alfresco Session
			createCmisClientSession(getUsername(params.getUsername()), getPassword(params.getPassword()));
			logger.info("[API-ALFRESCO] Sesion establecida con alfresco ...");
			
			// 1. Si vienen informados los uuids tendremos que actualizar los recursos
			// que identificamos con ellos.
			if(params.getUuids() != null && !params.getUuids().isEmpty()) {
				
				// Every uuid must be a document; a folder fails the cast and stops the remaining
				// uuids.
				for(String id : params.getUuids()) {
					
					// Objeto a actualizar
					Document doc = (Document) session.getObject(STORE_PATH + id);
					
					// Actualizamos el contenido y posiblemente el nombre
					String docName = params.getUpdateName() ? params.getNodeName() : doc.getName();
					// The content stream is renamed only when updateName is set; otherwise the
					// current name is reused. The node is actually renamed through cmis:name
					// below.
					updateDocument(doc, params.getContent(), docName);
					
					
					// Actualizamos los metadatos si esta informado el parametro correspondiente.
					Map<String, Object> metadataProperties = new HashMap<String, Object>();
					
					if(params.getMetadata() != null && !params.getMetadata().isEmpty()) {
						metadataProperties.putAll(getProperties(params.getMetadata()));
					}
					
					// Si fue indicado, actualizaremos tambien el nombre del recurso
					// con el nombre indicado.
					if(params.getUpdateName()) {
						metadataProperties.put(CONSTANT_VALUES_MAP.get("name"), params.getNodeName());
					}

					if(!metadataProperties.isEmpty()) {
						
						// The node is fetched again after the content change, so that the property
						// update works on its current state and not on the copy read before it.
						doc = (Document) session.getObject(STORE_PATH + id);
						doc.updateProperties(metadataProperties);
					}
				}
			} 
			
			// 2. Si no vino el uuid identificativo, se habra informado
			// la ruta, entonces lo buscamos por la ruta aportada.
			else if(params.getPath() != null) {
				
				// Objeto a actualizar
				Document doc = (Document) session.getObjectByPath(formatPath(params.getPath()));

				// Actualizamos el contenido y posiblemente el nombre
				String docName = params.getUpdateName() ? params.getNodeName() : doc.getName();
				// This is the same sequence as the uuid branch, resolved by path.
				updateDocument(doc, params.getContent(), docName);
				
				
				// Actualizamos los metadatos si esta informado el parametro correspondiente.
				Map<String, Object> metadataProperties = new HashMap<String, Object>();
				
				if(params.getMetadata() != null && !params.getMetadata().isEmpty()) {
					metadataProperties.putAll(getProperties(params.getMetadata()));
				}
				
				// Si fue indicado, actualizaremos tambien el nombre del recurso
				// con el nombre indicado.
				if(params.getUpdateName()) {
					metadataProperties.put(CONSTANT_VALUES_MAP.get("name"), params.getNodeName());
				}

				if(!metadataProperties.isEmpty()) {
					
					doc = (Document) session.getObjectByPath(formatPath(params.getPath()));
					doc.updateProperties(metadataProperties);
				}
			}
			
			logger.info("[API-ALFRESCO] Se ha completado la actualizacion de documentos ...");
            
            
		} catch (Exception e) {
			
			String msgError = "[API-ALFRESCO] ERROR: " + e.getMessage() + ". ";        	
        	logger.error(msgError, e);
        	throw new RepositoryException(e.getMessage(), e);
		}
	}


	
	/**
	 * Actualiza en el documento el contenido por el indicado.
	 * 
	 * @throws Exception
	 */
	private void updateDocument(Document doc, byte[] content, String name) throws Exception {
		
		// Sin contenido nuevo solo se actualizan el nombre y los metadatos.
		if(content == null) {
			// A null content is not an error; only the name and the metadata change.
			return;
		}
		
		String docType = doc.getType().getId();

		// Only D:apsct:TipoDocumento and cmis:document nodes take new content. Other types are
		// logged and skipped without an exception.
		if(docType.equals(CONSTANT_VALUES_MAP.get("TYPE_DOCUMENTO")) 
				|| docType.equals(CONSTANT_VALUES_MAP.get("TYPE_CONTENT"))) {
			
			ByteArrayInputStream input = new ByteArrayInputStream(content);
	        // The existing MIME type is kept, whatever the new bytes are.
	        ContentStream contentStream = session.getObjectFactory().createContentStream(name, 
	        		content.length, doc.getContentStreamMimeType(), input);
	        
	        // true overwrites any existing content.
	        doc.setContentStream(contentStream, true);	
		}
		
		else {
			logger.error("[ERROR] Se ha intentando actualizar contenido en un nodo cuyo contenido no es actualizable. ");
		}
	}
	
	
	
	/**
	 * Recupera los distintos contenidos de los documentos indicados en el parametro 'uuids'.
	 * 
	 * @param params
	 * @return -Un mapa que contendra como key el uuid del recurso y como valor el contenido recuperado de este.
	 * @throws RepositoryException
	 */
	@Override
	public Map<String, byte[]> downloadDocuments(Parameters params) throws RepositoryException {
		
		// If neither uuids nor a path are given, the result is an empty map.
		Map<String, byte[]> result = null;
		
		try {
			
			// Establecemos session
			createCmisClientSession(getUsername(params.getUsername()), getPassword(params.getPassword()));
			logger.info("[API-ALFRESCO] Sesion establecida con alfresco ...");
			
			result = new HashMap<String, byte[]>();
			
			// Si se indicaron uuids, entonces tenemos que buscar por cada uuid sus documentos.
			if(params.getUuids() != null && !params.getUuids().isEmpty()) {
				
				for(String uuid : params.getUuids()) {
					
					try {
						
						// Keys in the result are the uuids exactly as they were passed in.
						Document doc = (Document) session.getObject(STORE_PATH + uuid);
						byte[] data = readInputStream(doc, params.getVersion());
						
						result.put(uuid, data);
						
					} catch (IOException e) {
						
						logger.error("[API-ALFRESCO] ERROR ==> " + e.getMessage(), e);
						
						// Only IOException gives a null entry for that uuid. An unknown version
						// raises a RepositoryException, which aborts the whole call.
						result.put(uuid, null);
					}
				}
				
			} 
			
			// Si no, se indico la ruta del documento que queremos recuperar.
			else if (params.getPath() != null) {
			
				String ruta = params.getPath();
				
				try {
					
					// Path mode: a folder returns its direct documents keyed by name, and
					// subfolders are skipped. A document returns its own content keyed by the
					// unformatted path.
					CmisObject cmisObject = session.getObjectByPath(formatPath(ruta));
					if(cmisObject != null) {
						
						if(cmisObject instanceof Folder) {
							
							Folder folder = (Folder) cmisObject;
							ItemIterable<CmisObject> children = folder.getChildren();
							if(children != null) {
								for (CmisObject child : children) {
									
									if(child instanceof Folder) {
										continue;
									}
									Document doc = (Document) child;
									String name = doc.getName();
									// Folder children always return their current content; the
									// version parameter is ignored here.
									byte[] data = readInputStream(doc.getContentStream().getStream());
									
									result.put(name, data);
								}
							}
						}
						
						else {

							Document doc = (Document) cmisObject;
							byte[] data = readInputStream(doc, params.getVersion());	
							
							result.put(ruta, data);
						}
					}
						
				} catch (RemoteException e) {
					
					logger.error("[API-ALFRESCO] ERROR ==> " + e.getMessage(), e);	
					// Only RemoteException, a subclass of IOException, becomes a null entry. Other
					// read failures abort the call.
					result.put(ruta, null);
				}
			} 
			
		} catch (Exception e) {
			
			logger.error("[API-ALFRESCO] ERROR ==> " + e.getMessage(), e);	
			throw new RepositoryException(e.getMessage(), e);
		}
		
		return result;
	}
	
	
	
	/**
	 * Recuperar la informacion del documento ubicado en la ruta indicada.
	 * 
	 * @param params
	 * @return
	 */
	@Override
	public NodeProperties getDocumentInfoByPath(Parameters params) throws RepositoryException {
		
		logger.info("[API-ALFRESCO] Ejecutando el metodo <<getNodesInfoByPath)>> ...");
		NodeProperties result = null;
		
		if(params == null) {
			throw new RepositoryException("No se han especificado parametros de consulta.");
		}
		
		if(params.getPath() == null || params.getPath().trim().equals("")) {
			throw new RepositoryException("Debe especificar una ruta existente en el repositorio documental para realizar la consulta.");
		}
		
		String path = params.getPath();
	
		try {
			
			// Establish Alfresco Session
			createCmisClientSession(getUsername(params.getUsername()), getPassword(params.getPassword()));
			logger.info("[API-ALFRESCO] Sesion establecida con alfresco ...");
			
			Document doc = null;
			try {
				
				CmisObject cmisObject = session.getObjectByPath(formatPath(path));
		        // A missing node, or one that is not a document, makes the method return null
		        // instead of throwing.
		        if(!(cmisObject instanceof Document)) {
		        	
		        	logger.info("[API-ALFRESCO] El nodo con ruta '" + path + "' no es un documento");
		        }
		        else {
		        	doc = (Document) cmisObject;
		        }
		        
			} catch(CmisObjectNotFoundException e) {
				logger.info("[API-ALFRESCO] No existe el nodo con ruta '" + path + "'");
				
			} catch(Exception ex) {
				logger.error("[API-ALFRESCO] Error al localizar el nodo con ruta '" + path + "'", ex);
				throw ex;
			}
	     
			if(doc != null) {
				
				// Recuperamos los datos del nodo.
				byte[] data = readInputStream(doc, params.getVersion());
				// The version suffix is cut from the id here as well.
				String uuid = doc.getId().split(";")[0];
				HashMap<String, Object> properties = null;
				
				// Si fueron indicados los nombres de las propiedades
				// que se quieren obtener del documento recuperado.
				Set<String> propertiesNames = params.getPropertiesNames();
				// When no property names are requested, properties stays null in the returned
				// NodeProperties.
				if(propertiesNames != null && !propertiesNames.isEmpty()) {
					
					properties = new HashMap<String, Object>();
					
					// Los recuperamos.
					for(String propName : propertiesNames) {
						
						String cmisPropName = null;
						// The name mapping is the same as in getProperties: mapped keys use
						// CONSTANT_VALUES_MAP, and others get apsct:, so "foo" is read as
						// "apsct:foo".
						if(CONSTANT_VALUES_MAP.containsKey(propName)) {
							cmisPropName = CONSTANT_VALUES_MAP.get(propName);
						} else {
							cmisPropName = AlfCMISRepoContentService.APSCT_MODEL_PREFIX + propName;
						}
						
						// Obtenemos la propiedad
						Property<Object> prop = doc.getProperty(cmisPropName);
						if(prop != null) {
							
							if(prop.isMultiValued()) {
								properties.put(propName, prop.getValues());
							} else {
								properties.put(propName, prop.getValue());
							}
						}
						else {
							// A requested property the node lacks is still returned, with a null
							// value.
							properties.put(propName, null);
						}
					}
				}

				result = new NodeProperties(uuid, path, doc.getType().getId(), data, properties);
			}
			
		}  catch (Exception ex) {
			logger.error("[API-ALFRESCO] No se ha podido recuperar la informacion del documento con ruta '" + path + "'", ex);
            throw new RepositoryException(ex);
        }
		
		return result;
	}

	
	
	/**
	 * Recupera las diferentes versiones del documento cuyo uuid es indicado.
	 * 
	 * @param params
	 * @return
	 * @throws RepositoryException 
	 */
	@Override
	public Map<String, byte[]> downloadDocumentVersions(Parameters params) throws RepositoryException {

		Map<String, byte[]> result = null;
		
		try {
			
			// Establish Alfresco Session
			createCmisClientSession(getUsername(params.getUsername()), getPassword(params.getPassword()));
			logger.info("[API-ALFRESCO] Sesion establecida con alfresco ...");
			result = new HashMap<String, byte[]>();
			
			Document doc = null;
			String docRef = null;
			if(params.getUuids() != null && !params.getUuids().isEmpty()) {
				
				// Obtenemos el documento del que queremos 
				// obtener las distintas versiones.
				docRef = params.getUuids().get(0);
				// Only the first uuid is used. The path is used only when no uuids are given.
				doc = (Document) session.getObject(STORE_PATH + docRef);
			} else if(params.getPath() != null) {
				
				docRef = params.getPath();
				doc = (Document) session.getObjectByPath(formatPath(docRef));
			}
			
			if(doc != null) {
				
				// Obtenemos y recorremos las distintas versiones del documento
				List<Document> docVersions = doc.getAllVersions();
				// Entries are keyed by version label. A version whose content cannot be read is
				// kept with a null value instead of failing the call.
				for (Document docVersion : docVersions) {
					
					logger.info("Version.label: " + docVersion.getVersionLabel());
					
					try {
					
						byte[] data = readInputStream(docVersion.getContentStream().getStream());
						result.put(docVersion.getVersionLabel(), data);
						
					} catch(Exception e) {
						
						logger.error("No pudo obtenerse la version " + docVersion.getVersionLabel() + " del documento " + docRef);
						
						result.put(docVersion.getVersionLabel(), null);
					}
				}
			}
		} catch (Exception e) {
			
			logger.error("[API-ALFRESCO] ERROR ==> " + e.getMessage(), e);
			throw new RepositoryException(e.getMessage(), e);
		}
		
		return result;
	}
	
		
	
	/**
	 * Descarga en un mapa los documentos contenidos en la ruta indicada en los parametros.
	 * 
	 * @param params
	 * @return -Mapa con los nombres o los identificadores de los documentos como key del mapa.
	 * @throws RepositoryException
	 */
	@Override
	public Map<String, byte[]> downloadDocumentsInFolder(Parameters params, boolean isNameKey) throws RepositoryException {
		
		Map<String, byte[]> result = null;

		if(params == null) {
			throw new RepositoryException("No se han especificado parametros de consulta.");
		}
		
		if(params.getPath() == null || params.getPath().trim().equals("")) {
			throw new RepositoryException("Debe especificar una ruta existente en el repositorio documental para realizar la consulta.");
		}
		
		try {
			
			// Establecemos session
			createCmisClientSession(getUsername(params.getUsername()), getPassword(params.getPassword()));
			logger.info("[API-ALFRESCO] Sesion establecida con alfresco ...");
			
			result = new HashMap<String, byte[]>();
			
			String ruta = params.getPath();
			
			try {
				
				CmisObject cmisObject = session.getObjectByPath(formatPath(ruta));
				if(cmisObject != null) {
					
					if(cmisObject instanceof Folder) {
						
						Folder folder = (Folder) cmisObject;
						ItemIterable<CmisObject> children = folder.getChildren();
						if(children != null) {
							for (CmisObject child : children) {
								
								if(child instanceof Folder) {
									continue;
								}
								Document doc = (Document) child;
								String name = doc.getName();
								String uuid = doc.getId().split(";")[0];
								byte[] data = readInputStream(doc.getContentStream().getStream());
								
								// En el mapa de resultados usaremos como key para
								// cada documento descargado en nombre o el uuid en
								// funcion de los que indique el parametro isNameKey.
								if(isNameKey) {
									// With isNameKey the folder's documents are keyed by name,
									// otherwise by the cut uuid.
									result.put(name, data);
								} else {
									result.put(uuid, data);
								}
							}
						}
					} else {
    					Document doc = (Document) cmisObject;
    					byte[] data = readInputStream(doc.getContentStream().getStream());
    					// A path that names a document is keyed by the raw path, whatever
    					// isNameKey says.
    					result.put(ruta, data);
        			}
				}
					
			} catch (RemoteException e) {
				
				logger.error("[API-ALFRESCO] ERROR ==> " + e.getMessage(), e);	
				result.put(ruta, null);
			}
			
		} catch (Exception e) {
			
			logger.error("[API-ALFRESCO] ERROR ==> " + e.getMessage(), e);	
			throw new RepositoryException(e.getMessage(), e);
		}
		
		return result;
	}
	
	
	
	/**
	 * Recupera la lista con los nombres de los documentos en la carpeta
	 * dada la ruta de la misma facilitada en el parametro 'params'.
	 * 
	 * @param params
	 * @return
	 * @throws RepositoryException
	 */
	@Override
	public List<String> getDocumentsNamesInFolder(Parameters params) throws RepositoryException {

		List<String> result = new ArrayList<String>();
		
		try {
			
			// Establecemos session
			createCmisClientSession(getUsername(params.getUsername()), getPassword(params.getPassword()));
			logger.info("[API-ALFRESCO] Sesion establecida con alfresco ...");
			
			// The path must name a folder, and a null path throws inside formatPath. Both are
			// rethrown as RepositoryException.
			Folder folder = (Folder) session.getObjectByPath(formatPath(params.getPath()));
			if(folder != null) {
				
				ItemIterable<CmisObject> children = folder.getChildren();
				if(children != null) {
					
					for (CmisObject child : children) {
						
						if(child instanceof Folder) {
							continue;
						}
						Document doc = (Document) child; 
						String name = doc.getName();

						result.add(name);						
					}
				}

			}
			
		} catch (Exception e) {
			
			logger.error("[API-ALFRESCO] ERROR ==> " + e.getMessage(), e);	
			throw new RepositoryException(e.getMessage(), e);
		}
		
		return result;
	}
	
	
	
	/**
	 * Mueve los documentos indicados a la ruta indicada, actualizando
	 * su tipo y metadatos si fueron informados.
	 * 
	 * @throws RepositoryException
	 */
	@Override
	public void moveDocuments(Parameters params) throws RepositoryException {
		
		try {
			
			// Establecemos session
			createCmisClientSession(getUsername(params.getUsername()), getPassword(params.getPassword()));
			logger.info("[API-ALFRESCO] Sesion establecida con alfresco ...");
			
			// Obtenemos el directorio destino.
			Folder targetFolder = null;
			if(params.getPath() != null) {
				targetFolder = (Folder) session.getObjectByPath(formatPath(params.getPath()));
			}
			
			Folder currentFolder = null;
			
			List<String> uuids = params.getUuids();
			// A null uuid list throws here and is rethrown as a RepositoryException.
			for(String uuid : uuids) {
				
				Document doc = (Document) session.getObject(STORE_PATH + uuid);
				
				// Si vino informado el tipo del nodo a mover, entonces tenemos
				// que actualizarlo.
	        	if(params.getNodeType() != null) {
	        		
	        		// The type is changed before the move and before the metadata, so the new
	        		// type's properties can be set afterwards.
	        		Map<String, Object> properties = new HashMap<String, Object>();
	        		properties.put(PropertyIds.OBJECT_TYPE_ID, CONSTANT_VALUES_MAP.get(params.getNodeType()));
	        		doc.updateProperties(properties);
	        	}
	        	
	        	// Without a target path, documents are not moved; only the type and metadata are
	        	// updated.
	        	if(params.getPath() != null) {
	        		
	        		// Se toma como directorio origen el padre del primer documento.
	        		if(currentFolder == null) {
	        			// The parent of the first document serves as the source for every
	        			// document. All uuids must therefore share that parent.
	        			currentFolder = referenceToParent(doc);
	        		}

		        	doc.move(currentFolder, targetFolder);

					logger.info("[API-ALFRESCO] Se ha movido correctamente el recurso " + uuid 
							+ " desde [" + currentFolder.getPath() + "] a [" + targetFolder.getPath() + "]");
	        	}
	        	
	        	// Ademas, si vino informado establecemos las propiedades correspondientes.
	        	updateDocumentsMetadata(params, uuid, doc);
			}
			
		} catch (Exception e) {
			
			logger.error("[API-ALFRESCO] ERROR ==> " + e.getMessage(), e);	
			throw new RepositoryException(e.getMessage(), e);
		}
	}
	
	
	
	/**
	 * Copia en el repositorio la URI de fichero indicada con el nuevo nombre.
	 * 
	 * @throws RepositoryException
	 */
	@Override
	public HashMap<String, String> copyDocuments(Parameters params) throws RepositoryException {
		
		HashMap<String, String> copyResult = new HashMap<String, String>();
		
		try {
			
			// Establecemos session
			createCmisClientSession(getUsername(params.getUsername()), getPassword(params.getPassword()));
			logger.info("[API-ALFRESCO] Sesion establecida con alfresco ...");
			
			// Obtenemos el directorio destino.
			Folder targetFolder = null;
			if(params.getPath() != null) {
				targetFolder = (Folder) session.getObjectByPath(formatPath(params.getPath()));
			}
			
			Folder currentFolder = null;

			List<String> uuids = params.getUuids();
			for(String uuid : uuids) {
				
				// The context asks for ACLs and is used only by the copy with properties below.
				OperationContext operationContext = new OperationContextImpl();
				operationContext.setIncludeAcls(true);
				Document doc = (Document) session.getObject(STORE_PATH + uuid);
				
				// Generamos un mapa de propiedades para el nodo a copiar
				Map<String, Object> properties = new HashMap<String, Object>();
				String docType = (String) doc.getProperty(PropertyIds.OBJECT_TYPE_ID).getValue();

				// Tipo de nodo indicado en 'nodeType'.
				String nodeType = params.getNodeType();
				
				// Si el tipo para el nodo es diferente de null. Entonces se tendra
				// que actualiza el tipo del documento/carpeta, de cara al correcto
				// mantenimiento del workflow de negocio en Alfresco.
				if(nodeType != null && docType != null) {
					
					// The type is overridden only when the mapped node type differs from the
					// current one.
					if(!docType.equals(CONSTANT_VALUES_MAP.get(nodeType))) {

						properties.put(PropertyIds.OBJECT_TYPE_ID, CONSTANT_VALUES_MAP.get(nodeType));
					}
				}

				String uuidDestino = null;
				
				// Without a target path nothing is copied, and the uuid has no entry in the
				// result.
				if(params.getPath() != null) {
	        		
	        		// Se toma como directorio origen el padre del primer documento.
	        		if(currentFolder == null) {
	        			// As in moveDocuments, the first document's parent is reused; here it is
	        			// only shown in the log.
	        			currentFolder = referenceToParent(doc);
	        		}

	        		try {
	        			
	        			Document newDoc = null;
	        			
	        			// Aplicamos la nueva propiedad nombre en caso que haya sido indicada.
		        		if(params.getNodesNamesMap() != null && params.getNodesNamesMap().containsKey(uuid)) {
		        			
		        			properties.put(PropertyIds.NAME, params.getNodesNamesMap().get(uuid));
		        		}
		        		
		        		// Una vez se ha cubierto el mapa de propiedades, efectuamos la copia.
		        		if(!properties.isEmpty()) {
		        			// The full copy is used only when a type or name override exists.
		        			// Otherwise the plain copy keeps every property as is.
		        			newDoc = doc.copy(targetFolder, properties, VersioningState.MAJOR, 
		        					new ArrayList<Policy>(), new ArrayList<Ace>(), new ArrayList<Ace>(), operationContext);
		        		} else {
		        			newDoc = doc.copy(targetFolder);
		        		}
		        		
		        		// The result maps each source uuid to the new uuid cut at ';'.
		        		uuidDestino = newDoc.getId().split(";")[0];
		        		
		        		copyResult.put(uuid, uuidDestino);

						logger.info("[API-ALFRESCO] Se ha copiado correctamente el recurso " + uuid 
								+ " desde [" + currentFolder.getPath() + "] a [" + targetFolder.getPath() + "]");
						
						// Si el uuid actual es un documento, entonces si se hubiera facilitado metadatos
						// a su asiento, se debe actualizar el documento con el nuevo uuid.
						if(nodeType != null 
								&& (nodeType.equals("TYPE_DOCUMENTO") || (nodeType.equals("TYPE_DOC_ASIENTO")))) {
							
							HashMap<String, HashMap<String, Object>> documentsMetadata = params.getNodesMetadataMap();
							if(documentsMetadata != null) {
								
								HashMap<String, Object> docMetadata = documentsMetadata.get(uuid);
								if(docMetadata != null && docMetadata.containsKey("doc_id")) {
									String value = (String) docMetadata.get("doc_id");
									// The old uuid is replaced by the new one inside doc_id,
									// changing the caller's map: "x/OLD/y" becomes "x/NEW/y".
									// Metadata is still looked up under the source uuid.
									value = value.replace(uuid, uuidDestino);
									docMetadata.put("doc_id", value);
								}
							}
						}
	        			
						// Se actualiza los metadatos del documento con los facilitados.
						updateDocumentsMetadata(params, uuid, newDoc);
						
	    			} catch(CmisContentAlreadyExistsException e) {
	    				
	    				// A name clash is reported as a string starting with "ERROR:" instead of a
	    				// uuid, and the loop carries on.
	    				copyResult.put(uuid, "ERROR:Ya existe un documento con el nombre " + doc.getName() + " en la misma ruta del repositorio. ");
	    				
	    				logger.error("[API-ALFRESCO] ERROR ==> " + e.getMessage(), e);	
	    			} catch(Exception ex) {
	    				
	    				// Any other failure leaves a null value for that uuid and does not stop
	    				// the loop.
	    				copyResult.put(uuid, null);
	    				
	    				logger.error("[API-ALFRESCO] ERROR ==> " + ex.getMessage(), ex);	
	    			}
	        	}
			}
		} catch (Exception e) {
			
			logger.error("[API-ALFRESCO] ERROR ==> " + e.getMessage(), e);	
			throw new RepositoryException(e.getMessage(), e);
		}
		
		return copyResult;
	}
	
	
	
	/**
	 * Guarda grandes ficheros sin necesidad de cargar antes el contenido en base64.
	 * Sustituye el contenido del documento indicado por el primer uuid con el contenido
	 * del fichero facilitado, que despues se elimina del servidor.
	 * 
	 * @param params
	 * @param file  Fichero con el contenido a subir
	 * @return
	 * @throws RepositoryException
	 */
	@Override
	public int uploadLargeFile(Parameters params, File file) throws RepositoryException {
		
		try {
			
			// Establecemos session
			createCmisClientSession(getUsername(params.getUsername()), getPassword(params.getPassword()));
			logger.info("[API-ALFRESCO] Sesion establecida con alfresco ...");
			
			// Only the first uuid is used, and it must be an existing document.
			String uuid = params.getUuids().get(0);
			Document doc = (Document) session.getObject(STORE_PATH + uuid);
			
			// The whole file is read into memory as a byte array before upload.
			byte[] content = FileUtils.readFileToByteArray(file);
			
			ByteArrayInputStream input = new ByteArrayInputStream(content);
	        ContentStream contentStream = session.getObjectFactory().createContentStream(doc.getName(), 
	        		content.length, doc.getContentStreamMimeType(), input);

	        // The object is refreshed so the content is set on its current server state.
	        doc.refresh();
	        doc.setContentStream(contentStream, true);	
	
			logger.info("Subida finalizada correctamente");
			
			// Borramos el fichero creado en el filesystem del servidor.
			if(file.exists()) {
				
				logger.info("Se elimina el fichero f\u00edsico creado en el servidor");
				// The file is removed only after a successful upload. On failure it stays on disk.
				file.delete();
			}
		
		} catch (Exception e) {
			
			logger.error("[API-ALFRESCO] ERROR ==> " + e.getMessage(), e);	
			throw new RepositoryException(e.getMessage(), e);
		}
		
		// On success the method always returns 200; failures throw instead.
		return HttpURLConnection.HTTP_OK;
		
	}
	
	

	/**
	 * A partir de los metadatos facilitados para los nodos indicados,
	 * actualizamos la informacion del mapa para cada nodo.
	 * 
	 * @param params
	 * @param uuid
	 * @param doc
	 */
	private void updateDocumentsMetadata(Parameters params, String uuid, Document doc) {
		
		// Si vinieron informados los metadatos del nodo, tendremos
		// que actualizar las propiedades correspondientes.
    	HashMap<String, HashMap<String, Object>> documentsMetadata = params.getNodesMetadataMap();
    	// Metadata is looked up under the uuid given by the caller, which for copies is the source
    	// uuid, not the new one.
    	if(documentsMetadata != null && documentsMetadata.containsKey(uuid)) {
    		
    		HashMap<String, Object> metadata = documentsMetadata.get(uuid);
    		Map<String, Object> metadataProperties = getProperties(metadata);
    		doc.updateProperties(metadataProperties);
    	}
	}
	
	
	
	/**
	 * Obtiene la carpeta padre del documento.
	 * 
	 * @param doc
	 * @return
	 * @throws Exception 
	 */
	private Folder referenceToParent(Document doc) throws Exception {
		
		// A document filed in several folders uses its first parent only; a document with no
		// parent throws.
		return (Folder) doc.getParents().get(0);
	}
	
	
	
	/**
	 * Normaliza el nombre del nodo a crear.
	 */
	private String normalizeNodeName(String name) {
		// Each space becomes an underscore: "mi carpeta 1" becomes "mi_carpeta_1".
		return name.replace(" ", "_");
	}
		
    
    
	/**
	 * Permite crear un nodo carpeta en la ruta que se indica con
	 * el nombre establecido.
	 * 
	 * @param params
	 * 
	 * @return -Array con el identificador y la ruta de la carpeta creada.
	 * @throws RepositoryException
	 */
	@Override
	public String[] createNode(Parameters params) throws RepositoryException {

    	// Both missing fields are reported together in one message.
    	String msgError = "";
    	if(StringUtils.isEmptyOrNull(params.getPath())) {
    		msgError += "No se ha especificado la ruta donde crear el nodo.";
    	}
    	
    	if(StringUtils.isEmptyOrNull(params.getNodeName())) {
    		msgError += "No se ha especificado el nombre del nodo.";
    	}
    	
    	if(!msgError.equals("")) {
    		throw new RepositoryException(msgError);
    	}
		
		String uuid = null;
		String path = null;
		
		try {
			
			// Establish Alfresco Session
			createCmisClientSession(getUsername(params.getUsername()), getPassword(params.getPassword()));
			logger.info("[API-ALFRESCO] Sesion establecida con alfresco ...");
			
			// 1. ==> Se normaliza el nombre a crear.
            String nodeName = getNameNodeFormated(params.getNodeName());

			Map<String, Object> newNodeProps = new HashMap<String, Object>();
			
			// A null or unknown node type falls back to cmis:folder.
			String folderType = CONSTANT_VALUES_MAP.get(params.getNodeType());
			if(folderType == null || folderType.trim().equals("")) {
				
	        	// Si no viene informado el tipo, establecemos por defecto
				// el tipo folder generico de cmis.
				folderType = CONSTANT_VALUES_MAP.get("TYPE_FOLDER");
	        }
			
            newNodeProps.put(PropertyIds.OBJECT_TYPE_ID, folderType);
            newNodeProps.put(PropertyIds.NAME, nodeName);
           
            Folder parent = (Folder) session.getObjectByPath(formatPath(params.getPath()));
            Folder newFolder = parent.createFolder(newNodeProps);
            // This folder id is returned as given by the server and is not cut at ';'.
            uuid = newFolder.getId();
            path = newFolder.getPath();
            
            // Actualizamos el nodo si tiene metadatos.
            Map<String, Object> metadataProperties = new HashMap<String, Object>();
        	if((params.getMetadata() != null) && !params.getMetadata().isEmpty()) {
        		// The metadata "name" is forced to the formatted name, so a different name in the
        		// metadata is ignored. The caller's map is changed.
        		params.getMetadata().put("name", nodeName);
        		metadataProperties = getProperties(params.getMetadata());
        	} else {
        		metadataProperties.put(PropertyIds.NAME, nodeName);
        	}
			
			// Actualizamos las propiedades definidas en el workflow de negocio.
			newFolder.updateProperties(metadataProperties);
            
            logger.info("[API-ALFRESCO] Se ha creado la carpeta correctamente ...");
            
		} catch(CmisContentAlreadyExistsException e) {
			
			String msgError2 = "[API-ALFRESCO] ERROR: " + e.getMessage() + ". ";        	
        	logger.error(msgError2, e);
			// The message shows the name as passed in, not the formatted one.
			throw new RepositoryException("CmisContentAlreadyExistsException:Ya existe una carpeta con el nombre " + params.getNodeName() + " en la misma ruta del repositorio.", e);
		
		} catch(Exception e) {
			
			logger.error("[API-ALFRESCO] ERROR ==> " + e.getMessage(), e);	
			throw new RepositoryException(e.getMessage(), e);
		}
		
		String[] result = new String[]{uuid, path};
		
		return result;
	}

	
	
	/**
	 * Borra el nodo(s) o la ruta especificada. Si el nodo es una carpeta
	 * se borra todo lo contenido en ella.
	 * 
	 * @param params - Ruta y/o uuids de los nodos a borrar.
	 * 
	 * @throws RepositoryException
	 */
	@Override
	public void deleteNode(Parameters params) throws RepositoryException {
		
		// At least a path or one uuid is required. When both are given, both are deleted.
		if(StringUtils.isEmptyOrNull(params.getPath()) && (params.getUuids() == null || params.getUuids().size() == 0)) {
			throw new RepositoryException("Debe de especificar una ruta que borrar o un listado de uris para identificar los recursos deseados.");
		}
		
		try {

			// Establish Alfresco Session
			createCmisClientSession(getUsername(params.getUsername()), getPassword(params.getPassword()));
			logger.info("[API-ALFRESCO] Sesion establecida con alfresco ...");
			
			// Si se ha indicado una ruta a borrar, la recuperamos
			// y se borra aplicando el tipo de borrado indicado.
			if(!StringUtils.isEmptyOrNull(params.getPath())) {
				
				CmisObject cmisObject = session.getObjectByPath(formatPath(params.getPath()));
				if(cmisObject instanceof Folder) {
					
					Folder folder = (Folder) cmisObject;
					// This deletes every version of every descendant. With continueOnFailure set,
					// children that fail are skipped and the call still returns normally.
					folder.deleteTree(true, UnfileObject.DELETE, true);
				} 
				
				else {
					cmisObject.delete();
				}
			}
			
			// Si se indicaron uuids, entonces son borrados en
			// base al tipo de borrado deseado.
			if(params.getUuids() != null && params.getUuids().size() > 0) {
				
				for(String uuid : params.getUuids()) {

					CmisObject cmisObject = session.getObject(STORE_PATH + uuid);
					if(cmisObject instanceof Folder) {
						
						Folder folder = (Folder) cmisObject;
						folder.deleteTree(true, UnfileObject.DELETE, true);
					}
					
					else {
						cmisObject.delete();
					}
				}
			}
			
			
			logger.info("[API-ALFRESCO] Se ha llevado a cabo la accion de borrado correctamente ...");

		} catch (Exception e) {
			
			logger.error("[API-ALFRESCO] ERROR: " + e.getMessage(), e);
			throw new RepositoryException(e);
		}
	}
	


	/**
	 * Se mueve el nodo desde una ruta origen a una ruta destino.
	 * 
	 * @param params
	 * @throws RepositoryException
	 */
	@Override
	public void moveNode(Parameters params) throws RepositoryException {
		
		String msgError = "";
    	// Exactly two paths are required: the source parent first, then the target parent.
    	if(params.getPaths() == null || params.getPaths().size() != 2) {
    		msgError += "Debe especificar la ruta de origen y de destino.";
    	}
    	
    	if(StringUtils.isEmptyOrNull(params.getNodeName())) {
    		msgError += "No se ha especificado el nombre del nodo.";
    	}
    	
    	
    	if(!msgError.equals("")) {
    		throw new RepositoryException(msgError);
    	}
		
		try {
			
			// Establish Alfresco Session
			createCmisClientSession(getUsername(params.getUsername()), getPassword(params.getPassword()));
			logger.info("[API-ALFRESCO] Sesion establecida con alfresco ...");
			
			// La primera ruta indicada nos indicara la ruta origen
			// y la segunda la ruta destino.
			String sourcePath = params.getPaths().get(0);
	        String targetPath = params.getPaths().get(1);
	        
	        boolean existsFolderInTarget = false;
	        try {
	        	
	        	// Comprobamos si ya existe el destino que estaria en la ruta destino
	        	// mas el nombre del nodo que se va mover
	        	Parameters targetParams = new Parameters();
	        	targetParams.setPath(targetPath);
	        	targetParams.setNodeName(params.getNodeName());
	        	targetParams.setUsername(params.getUsername());
	        	targetParams.setPassword(params.getPassword());
	        	// getFolderUuid opens a new session with the same credentials. It replaces the
	        	// session field before the lookups below.
	        	String uuid = getFolderUuid(targetParams);
	        	if(!StringUtils.isEmptyOrNull(uuid)) {
	        		
	        		existsFolderInTarget = true;
	        	}
	        	
	        } catch(Exception e) {
	        	
	        	throw e;
	        }
	        
	        // This path is joined without formatPath, so sourcePath must already start with "/"
	        // and have no trailing "/".
	        String fullPath = sourcePath + "/" + params.getNodeName();
        	Folder folder = (Folder) session.getObjectByPath(fullPath);

	        // Si el nodo a mover no existe en el destino, lo movemos entero.
	        if(!existsFolderInTarget) {
	      	
		        // No folder with that name exists under the target, so the whole folder moves.
		        Folder sourceFolder = (Folder) session.getObjectByPath(formatPath(sourcePath));
		        Folder targetFolder = (Folder) session.getObjectByPath(formatPath(targetPath));
		      
		        // Movemos el nodo
		        folder.move(sourceFolder, targetFolder);
		        
		        logger.info("[API-ALFRESCO] Se ha movido correctamente la carpeta " + params.getNodeName() 
						+ " desde [" + sourcePath + "] a [" + targetPath + "]");
	        }
	        
	        // En caso contrario, solo movemos su contenido al destino.
	        else {
	        	
	        	// A folder with that name already exists under the target, so only the children
	        	// move into it. The emptied source folder stays in place.
	        	ItemIterable<CmisObject> children = folder.getChildren();
	        	if(children != null) {
	      		
	        		sourcePath += "/" + params.getNodeName();
	        		Folder sourceFolder = (Folder) session.getObjectByPath(sourcePath);
	      		
	        		targetPath += "/" + params.getNodeName();
	        		Folder targetFolder = (Folder) session.getObjectByPath(targetPath);
	      		
	        		for (CmisObject child : children) {
			
	        			String childName = child.getName();
	        			if (child instanceof Folder) {
	        				((Folder) child).move(sourceFolder, targetFolder);
	        			}
	        				
	        			if (child instanceof Document) {
	        				((Document) child).move(sourceFolder, targetFolder);
	        			}
	        			
	        			logger.info("[API-ALFRESCO] Se ha movido correctamente el hijo " + childName 
	        					+ " desde [" + sourcePath + "] a [" + targetPath + "]");
	        		}
	        	}
	        }
			
		} catch (Exception e) {
			
			logger.error("[API-ALFRESCO] ERROR: " + e.getMessage(), e);
			throw new RepositoryException(e);
		}
	}
	
	

	/**
	 * Obtenemos el identificador de una carpeta a partir de su ruta y nombre.
	 * 
	 * @param params
	 * @throws RepositoryException
	 */
	@Override
	public String getFolderUuid(Parameters params) throws RepositoryException {
		
		String msgError = "";
    	if(StringUtils.isEmptyOrNull(params.getPath())) {
    		msgError += "No se ha especificado la ruta donde se encuentra la carpeta.";
    	}
    	
    	if(StringUtils.isEmptyOrNull(params.getNodeName())) {
    		msgError += "No se ha especificado el nombre de la carpeta.";
    	}
    	
    	if(!msgError.equals("")) {
    		throw new RepositoryException(msgError);
    	}
	    
    	String path = params.getPath();
	    // The name is joined with exactly one "/": "/a" + "b" and "/a/" + "b" both give "/a/b".
	    path += path.endsWith("/") ? "" : "/";
	    path += params.getNodeName();
	    
		String uuid = null;

        try {
        		
			// Establish Alfresco Session
			createCmisClientSession(getUsername(params.getUsername()), getPassword(params.getPassword()));
			logger.info("[API-ALFRESCO] Sesion establecida con alfresco ...");
			
			logger.info("[API-ALFRESCO] Path a buscar: "+ path);
				
			CmisObject cmisObject = session.getObjectByPath(formatPath(path));
			if(cmisObject != null && (cmisObject instanceof Folder)) {
				// Only a folder yields a uuid. A document at that path, or a missing node, returns
				// null.
				uuid = cmisObject.getId().split(";")[0];
			} else {
				logger.info("[API-ALFRESCO] No se encontro la carpeta " + params.getNodeName() + " en la ruta " + params.getPath());
			}
		
		} catch (CmisObjectNotFoundException e) {
			logger.info("[API-ALFRESCO] No se encontro la carpeta " + params.getNodeName() + " en la ruta " + params.getPath());
		} catch (Exception e) {
			logger.error("[API-ALFRESCO] ERROR: " + e.getMessage(), e);
			throw new RepositoryException(e);
		}
        
        return uuid;
	}
	

	
	/**
	 * Comprueba si existe el nodo con la ruta indicada.
	 * 
	 * @param path
	 * @return
	 * @throws RepositoryException
	 */
	@Override
	public boolean existsNodeByPath(String path) throws RepositoryException {
		
		try {
			
			// This session uses the configured default credentials, not ones from a caller.
			try {
					
				// Establish Alfresco Session
				createCmisClientSession(getUsername(null), getPassword(null));
				logger.info("[API-ALFRESCO] Sesion establecida con alfresco ...");
				
				CmisObject cmisObject = session.getObjectByPath(formatPath(path));
				if(cmisObject == null) {
					
					logger.info("[API-ALFRESCO] No se encontro el nodo con ruta " + path);
					return false;
				}
				
			} catch(CmisObjectNotFoundException ex) {
				// A missing node usually throws instead of returning null, so both cases answer
				// false.
				logger.info("[API-ALFRESCO] No se encontro el nodo con ruta " + path);
				return false;
			}
 
		} catch (Exception e) {
			
			logger.error("[API-ALFRESCO] ERROR: " + e.getMessage(), e);
			throw new RepositoryException(e);
		}
		
		return true;
	}
	
	
	
	/**
	 * Comprueba si existen los nodos con los uuid facilitados.
	 * 
	 * @param params
	 * @return
	 * @throws RepositoryException
	 */
	@Override
	public Map<String, Boolean> existsNodesByUris(Parameters params) throws RepositoryException {
		
		if(params.getUuids() == null || params.getUuids().isEmpty()) {
			throw new RepositoryException("Debe de especificar al menos la uri de un documento.");
		}
		
		Map<String, Boolean> resultMap = new HashMap<String, Boolean>();
		
		try {
			
			// Establish Alfresco Session
			createCmisClientSession(getUsername(params.getUsername()), getPassword(params.getPassword()));
			logger.info("[API-ALFRESCO] Sesion establecida con alfresco ...");
			
			for(String uuid : params.getUuids()) {
				
		        boolean exists = false;
		          
		        try {

		        	CmisObject cmisObject = session.getObject(STORE_PATH + uuid);
		        	if(cmisObject != null) {
		            	exists = true;
		            }
		        	else {
		        		logger.info("[API-ALFRESCO] No se encontro el nodo con uri " + uuid);
		        	}
		        	
		        } catch(CmisObjectNotFoundException e) {
		        	logger.info("[API-ALFRESCO] No existe el nodo con uuid: " + uuid);
		        	
		        } catch(Exception ex) {
		        	// Any lookup failure counts as not existing; it never aborts the loop.
		        	logger.error("[API-ALFRESCO] Error al localizar el nodo con uri " + uuid, ex);
		        }
		        
		        resultMap.put(uuid, exists);
			}

		} catch (Exception e) {
			
			logger.error("[API-ALFRESCO] ERROR: " + e.getMessage(), e);
			throw new RepositoryException(e);
		}
		
		return resultMap;
	}

	

	/**
	 * Obtenemos las uris de los nodos que se encuentran en las rutas que se pasan.
	 * 
	 * Obtenemos un mapa con la ruta y el uuid.
	 * 
	 * @param params
	 * @return
	 * @throws RepositoryException
	 */
	@Override
	public HashMap<String, String> getNodesUrisByPaths(Parameters params) throws RepositoryException {
		
		if(params.getPaths() == null || params.getPaths().isEmpty()) {
			throw new RepositoryException("Debe de especificar al menos una ruta.");
		}
		
		HashMap<String, String> resultMap = new HashMap<String, String>();
		
		try {
			
			// Establish Alfresco Session
			createCmisClientSession(getUsername(params.getUsername()), getPassword(params.getPassword()));
			logger.info("[API-ALFRESCO] Sesion establecida con alfresco ...");
			
			for(String path : params.getPaths()) {

				try {
					
					CmisObject cmisObject = session.getObjectByPath(formatPath(path));
					if(cmisObject != null) {
		            	
						// Missing paths are left out of the map. Keys are the paths as given, not
						// formatted.
						resultMap.put(path, cmisObject.getId().split(";")[0]);
		            }
					else {
						logger.info("[API-ALFRESCO] No se encontro el nodo con ruta " + path);
					}
		        	
		        } catch(Exception e) {
		        	
		        	logger.error("[API-ALFRESCO] No se encontro el nodo con ruta " + path, e);
		        }
			}
			
		} catch (Exception e) {
			
			logger.error("[API-ALFRESCO] ERROR: " + e.getMessage(), e);
			throw new RepositoryException(e);
		}
		
		return resultMap;
	}
	

	
	/**
	 * Devuelve la ruta de un determinado nodo del repositorio documental
	 * a partir de la uri que le identifica.
	 * 
	 * @param uuid
	 * @return
	 * @throws RepositoryException
	 */
	@Override
	public String getNodePath(String uuid) throws RepositoryException {
		
		String result = null;
	
		try {
			
			// Establish Alfresco Session
			createCmisClientSession(getUsername(null), getPassword(null));
			logger.info("[API-ALFRESCO] Sesion establecida con alfresco ...");
			
			try {
	        	
	            CmisObject cmisObject = session.getObject(STORE_PATH + uuid);
	            if(cmisObject != null) {
	            	
	            	if(cmisObject instanceof Folder) {
	            		result = ((Folder) cmisObject).getPath();
	            	}
	            	
	            	if(cmisObject instanceof Document) {
	            		
	            		// A document filed in several folders reports its first path.
	            		result = ((Document) cmisObject).getPaths().get(0);
	            	}
	            } else {
	            	logger.error("[API-ALFRESCO] No se encontro el nodo con uuid: " + uuid);
	            }
	            
	        } catch(Exception e) {
	        	// Any lookup failure returns null instead of throwing.
	        	logger.error("[API-ALFRESCO] No se encontro el nodo con uuid: " + uuid, e);
	        }
			
		} catch (Exception e) {
			
			logger.error("[API-ALFRESCO] ERROR: " + e.getMessage(), e);
			throw new RepositoryException(e);
		}
		
		return result;
	}
	
	

	/**
	 * No implementado en esta implementacion.
	 */
	@Override
	public void addUsersToGroup(String[] users, String group) throws RepositoryException {
		
	}
	
	

	/**
	 * Obtiene los nombres de los grupos de los que es miembro un determinado grupo.
	 * 
	 * @param group
	 * @return
	 * @throws RepositoryException
	 */
	@Override
	public String[] getGroups(String group) throws RepositoryException {
		
		try {

			List<String> groupsList = new ArrayList<String>();
			
			// Establecemos la conexion con la bd de
			// alfresco a fin de obtener el grupo buscado.
			databaseConnect();
			
			// Si no empieza por el prefijo GROUP_ se lo anadimos.
			if(!group.startsWith("GROUP_")) {
				// A name without the prefix is looked up with it, so "ventas" is searched as
				// "GROUP_ventas".
				group = "GROUP_" + group;
			}

			// Obtenemos el id del nodo con el nombre buscado
			String sqlGroupNode = "select nd.id from alf_node nd, alf_node_properties np where "
					+ "np.node_id = nd.id "
		    		+ "and np.qname_id = 84 "
		    		+ "and np.string_value = ?";
			
			// Obtenemos los grupos del grupo.
			String sqlGroups = "select ca.parent_node_id, np.string_value from alf_child_assoc ca, alf_node_properties np "
	        		+ "where np.node_id = ca.parent_node_id "
	        		+ "and np.qname_id = 84 "
	        		+ "and child_node_id = (" + sqlGroupNode + ")";
			
			// The group subquery is compared with "=", so it must match at most one node or the
			// database rejects the query.
			PreparedStatement preStatement = conn.prepareStatement(sqlGroups);
			preStatement.setString(1, group);
			ResultSet resultSearchGroups = preStatement.executeQuery();
			while (resultSearchGroups.next()) {
					
				String parentNodeId = resultSearchGroups.getString(1);
				String groupName = resultSearchGroups.getString(2);

				System.out.println("[getGroups] Group: id= " + parentNodeId + ", name=" + groupName );
				groupsList.add(groupName);
			}
			
			String[] groupsArr = new String[groupsList.size()];
			groupsArr = groupsList.toArray(groupsArr);
			
			return groupsArr;
			
		} catch (SQLException e) {
			
			logger.error("[API-ALFRESCO] ERROR ==> " + e.getMessage(), e);
			throw new RepositoryException(e.getMessage(), e);
		}
		finally {
			
        	databaseDisconnect();
       	 	logger.info("[API-ALFRESCO] Se ha cerrado la session establecida con alfresco ...");
		}
	}

	
	
	/**
	 * Obtiene la lista con todos los grupos de los que el grupo indicado es miembro,
	 * directa o indirectamente.
	 * 
	 * @param group
	 * @return
	 * @throws RepositoryException
	 */
	@Override
	public List<String> getAuthorizedGroups(String group) throws RepositoryException {

		try {

			List<String> groupsList = new ArrayList<String>();
			
			// Establecemos la conexion con la bd de
			// alfresco a fin de obtener el grupo buscado.
			databaseConnect();
			
			// Si no empieza por el prefijo GROUP_ se lo anadimos.
			if(!group.startsWith("GROUP_")) {
				group = "GROUP_" + group;
			}
			
			// Obtenemos el id del nodo con el nombre buscado
			String sqlGroupNode = "select nd.id from alf_node nd, alf_node_properties np where "
					+ "np.node_id = nd.id "
		    		+ "and np.qname_id = 84 "
		    		+ "and np.string_value = ?";
			
			// Obtenemos los grupos del grupo.
			String sqlGroups = "select ca.parent_node_id, np.string_value from alf_child_assoc ca, alf_node_properties np "
	        		+ "where np.node_id = ca.parent_node_id "
	        		+ "and np.qname_id = 84 "
	        		+ "and child_node_id = (" + sqlGroupNode + ")";
			
			PreparedStatement preStatement = conn.prepareStatement(sqlGroups);
			preStatement.setString(1, group);
			ResultSet resultSearchGroups = preStatement.executeQuery();
			while (resultSearchGroups.next()) {
					
				String parentNodeId = resultSearchGroups.getString(1);
				String groupName = resultSearchGroups.getString(2);

				System.out.println("[getGroups] Group: id= " + parentNodeId + ", name=" + groupName );
				groupsList.add(groupName);
			}
			
			String[] groupsArr = new String[groupsList.size()];
			groupsArr = groupsList.toArray(groupsArr);
			
			List<String> addedGroups = new ArrayList<String>();
			// The result lists the groups above the one given; the group itself is not included.
			getAllGroups(addedGroups, groupsArr);
			
			return addedGroups;
			
		} catch (SQLException e) {
			
			logger.error("[API-ALFRESCO] ERROR ==> " + e.getMessage(), e);
			throw new RepositoryException(e.getMessage(), e);
		}
		finally {
			
        	databaseDisconnect();
       	 	logger.info("[API-ALFRESCO] Se ha cerrado la session establecida con alfresco ...");
		}	
	}
	
	

	/**
	 * Obtiene un array con todos los grupos a los que el usuario pertenece.
	 * 
	 * @param params
	 * @return
	 * @throws RepositoryException
	 */
	@Override
	public String[] getUserGroups(Parameters params) throws RepositoryException {

		List<String> groupsList = getUserAllGroups(params);
		
		String[] groupsArr = new String[groupsList.size()];
		groupsArr = groupsList.toArray(groupsArr);
		
		return groupsArr;
	}
	
	
	
	/**
	 * Obtiene la lista con todos los grupos a los que el usuario pertenece y los grupos
	 * de los que estos a su vez son miembros.
	 * 
	 * @param params
	 * @throws RepositoryException
	 */
	@Override
	public List<String> getUserAllGroups(Parameters params) throws RepositoryException {

		try {

			List<String> groupsList = new ArrayList<String>();
			
			// Establecemos la conexion con la bd de
			// alfresco a fin de obtener el grupo buscado.
			databaseConnect();
			
			// Obtenemos el id del nodo con el usuario buscado
			String sqlUserNode = "select nd.id from alf_node nd, alf_node_properties np where "
	    			+ "np.node_id = nd.id "
	    			+ "and  np.qname_id = 41 "
	    			+ "and upper(np.string_value) = upper(?)" ;
			
			// Obtenemos los grupos del usuario.
			String sqlGroups = "select ca.parent_node_id, np.string_value from alf_child_assoc ca, alf_node_properties np "
	        		+ "where np.node_id = ca.parent_node_id "
	        		+ "and np.qname_id = 84 "
	        		+ "and child_node_id = (" + sqlUserNode + ")";
			
			PreparedStatement preStatement = conn.prepareStatement(sqlGroups);
			// The user name is matched ignoring case on both sides.
			preStatement.setString(1, params.getUserConsult());
			ResultSet resultSearchGroups = preStatement.executeQuery();
			while (resultSearchGroups.next()) {
					
				String parentNodeId = resultSearchGroups.getString(1);
				String groupName = resultSearchGroups.getString(2);

				System.out.println("[getUserAllGroups] Group: id= " + parentNodeId + ", name=" + groupName );
				groupsList.add(groupName);
			}
			
			String[] groupsArr = new String[groupsList.size()];
			groupsArr = groupsList.toArray(groupsArr);
			
			List<String> addedGroups = new ArrayList<String>();
			// getAllGroups runs only after this result set has been read, because each getGroups
			// call it makes ends with databaseDisconnect.
			getAllGroups(addedGroups, groupsArr);
			
			return addedGroups;
			
		} catch (SQLException e) {
			
			logger.error("[API-ALFRESCO] ERROR ==> " + e.getMessage(), e);
			throw new RepositoryException(e.getMessage(), e);
		}
		finally {
			
        	databaseDisconnect();
       	 	logger.info("[API-ALFRESCO] Se ha cerrado la session establecida con alfresco ...");
		}
	}
	
	
	
	/**
	 * Recupera de forma recursiva los grupos padres de los grupos indicados,
	 * referenciandolos siempre por el nombre.
	 * 
	 * @param addedGroups
	 * @param result
	 * @throws RepositoryException
	 */
	private void getAllGroups(List<String> addedGroups, String[] result) throws RepositoryException {


		// Parents are added before the group that led to them. If G1 is in G2, [G1] gives [G2,
		// G1]. GROUP_ALF_SINCRO and the groups above it are never added. A group already in the
		// list is not expanded again.
		if(result != null && result.length > 0) {
			
			for(String current : result) {

				// El grupo GROUP_ALF_SINCRO no se tiene en cuenta.
				if(!current.equals("GROUP_ALF_SINCRO")) {
	
	    			// Controlamos que no se hubiera anadido antes
	    			if(!addedGroups.contains(current)) {
	    				
	    				// Buscamos los grupos padres de lo que hubiera
	    				String[] groups = getGroups(current);
	    				
	    				// Por recursividad, invocamos este metodo ya que el grupo
	    				// padre pude ser miembro de otros grupos.
	    				getAllGroups(addedGroups, groups);
	    				
	    				// Insertamos el nuevo grupo al resultado.
	    				addedGroups.add(current);
	    			}
				}
			}
    	}
	}
	
	
	
	/**
	 * No implementado en esta implementacion.
	 * 
	 * @param groupNames
	 * @throws RepositoryException
	 */
	@Override
	public void deleteGroups(String[] groupNames) throws RepositoryException {
	}

	
	
	/**
	 * No implementado en esta implementacion.
	 * 
	 * @param groupNames
	 * @throws RepositoryException
	 */
	@Override
	public void createGroups(String[] groupNames) throws RepositoryException {
	
	}
	


	/**
	 * Asigna los permisos indicados a los grupos y usuarios sobre los nodos indicados
	 * por uuid o ruta, y los elimina de los nodos excluidos.
	 * 
	 * @param params
	 * @throws RepositoryException
	 */
	@Override
	public void assignPermissions(Parameters params) throws RepositoryException {

		try {

			// Establish Alfresco Session
			createCmisClientSession(getUsername(params.getUsername()), getPassword(params.getPassword()));
			logger.info("[API-ALFRESCO] Sesion establecida con alfresco ...");
			
			// Si se indicaron uuids identificativos de recursos del repositorio para asignar permisos.
			if(params.getUuids() != null && !params.getUuids().isEmpty()) {
				
				for(String uuid : params.getUuids()) {
					
					// Uuids and the path are both handled; one does not exclude the other.
					CmisObject cmisObject = session.getObject(STORE_PATH + uuid);
					if(cmisObject != null) {
						assignPermissions(cmisObject, params.getGroups(), params.getUsers(), params.getPermissions());
					} else {
		            	logger.error("[API-ALFRESCO] No se encontro el nodo con uuid: " + uuid);
					}
				}
			}
			
			// Si se informo una ruta de contenido para asignar
			// permisos, entonces buscaremos el contenido y se le asignaran.
			if(params.getPath() != null && !params.getPath().trim().equals("")) {
				
				CmisObject cmisObject = session.getObjectByPath(formatPath(params.getPath()));
				if(cmisObject != null) {

					assignPermissions(cmisObject, params.getGroups(), params.getUsers(), params.getPermissions());

				} else {
	            	logger.error("[API-ALFRESCO] No se encontro el nodo con ruta: " + params.getPath());
				}
			}
			
			// Exclusions remove the same group and user entries that were added above, on the
			// listed nodes only.
			if(params.getExcludedUuids() != null && !params.getExcludedUuids().isEmpty()) {
				
				for(String uuid : params.getExcludedUuids()) {
				
					CmisObject cmisObject = session.getObject(STORE_PATH + uuid);
					if(cmisObject != null) {
						removePermissions(cmisObject, params.getGroups(), params.getUsers(), params.getPermissions());
					} else {
		            	logger.error("[API-ALFRESCO] No se encontro el nodo con uuid: " + uuid);
					}
				}
			}
			
			if(params.getExcludedPaths() != null && !params.getExcludedPaths().isEmpty()) {
				
				for(String path : params.getExcludedPaths()) {
					
					CmisObject cmisObject = session.getObjectByPath(formatPath(path));
					if(cmisObject != null) {
						removePermissions(cmisObject, params.getGroups(), params.getUsers(), params.getPermissions());
					} else {
		            	logger.error("[API-ALFRESCO] No se encontro el nodo con ruta: " + params.getPath());
					}							
				}
			}
			
		} catch (Exception ex) {
			
			logger.error("[API-ALFRESCO] ERROR: " + ex.getMessage(), ex);
            throw new RepositoryException(ex);
        }  
	}
	


	/**
	 * Asigna al objeto los permisos.
	 * 
	 * @param cmisObject
	 * @param groups
	 * @param users
	 * @param permissions
	 */
	private void assignPermissions(CmisObject cmisObject, String[] groups, String[] users, Integer[] permissions) {
		
		List<Ace> aces = getAces(cmisObject, groups, users, permissions);
		if(aces != null) {
			// OBJECTONLY applies the change to this node only, not to its children.
			cmisObject.addAcl(aces, AclPropagation.OBJECTONLY);
		}
	}
	
	

	/**
	 * Elimina del objeto los permisos.
	 * 
	 * @param cmisObject
	 * @param groups
	 * @param users
	 * @param permissions
	 */
	private void removePermissions(CmisObject cmisObject, String[] groups, String[] users, Integer[] permissions) {
		
		List<Ace> aces = getAces(cmisObject, groups, users, permissions);
		if(aces != null) {
			cmisObject.removeAcl(aces, AclPropagation.OBJECTONLY);
		}
	}
	
	

	/**
	 * Construye las entradas de control de acceso para los grupos y usuarios indicados.
	 * 
	 * @param cmisObject
	 * @param groups
	 * @param users
	 * @param permissions
	 * @return
	 */
	private List<Ace> getAces(CmisObject cmisObject, String[] groups, String[] users, Integer[] permissions) {
		
		List<Ace> aces = null;
		
		// Creamos el ACE para los grupos
		if(groups != null && groups.length > 0) {
			
			// Permissions are matched by position, groups first and then users. Groups {A,B} with
			// user {u} use permissions[0] for A, [1] for B and [2] for u, so the array needs at
			// least groups plus users entries.
			aces = new ArrayList<Ace>();
			
			// Aplicar los permisos a los grupos indicados
			int permissionIndex = 0;
			for(String group : groups) {
				
				// Obtenemos el permiso a nivel alfresco
				int permission = permissions[permissionIndex];
				String permissionType = getPermissionType(permission, cmisObject);
				
				String authority = group;

	            if(!group.startsWith("GROUP_")) {
	            	authority = "GROUP_" + group;
	            }
				
				// Group names get the "GROUP_" prefix when it is missing; user names are used as
				// given.
				Ace ace = session.getObjectFactory().createAce(authority, Arrays.asList(new String[]{permissionType}));
				aces.add(ace);

				permissionIndex++;
			}
		}

		
		// Creamos el ACE para los users
		if(users != null && users.length > 0) {
			
			if(aces == null) {
				aces = new ArrayList<Ace>();
			}
			
			// Aplicar los permisos a los usuarios indicados, a continuacion de los de los grupos
			int permissionIndex = groups != null ? groups.length : 0;
			for(String user : users) {
				
				// Obtenemos el permiso a nivel alfresco
				int permission = permissions[permissionIndex];
				String permissionType = getPermissionType(permission, cmisObject);
	
				Ace ace = session.getObjectFactory().createAce(user, Arrays.asList(new String[]{permissionType}));
				aces.add(ace);
	            
				permissionIndex++;
			}
		}
		
		// The result is null when there are neither groups nor users, and callers then skip the
		// ACL change.
		return aces;
	}
	
	

	/**
	 * Obtiene el tipo de permiso en alfresco a nivel de permiso del repositorio
	 * en nuestro gestor documental.
	 * 
	 * @param permission
	 * @return
	 */
	private String getPermissionType(int permission, CmisObject cmisObject) {
		
		// Folders and documents get their own model prefix; any other object gets the bare role
		// name. An unknown permission value returns null.
		String permissionType = null;
		String permissionPrefix = "";
		if(cmisObject instanceof Folder) {
			permissionPrefix = FOLDER_MODEL + ".";
		} else if(cmisObject instanceof Document) {
			permissionPrefix = DOCUMENT_MODEL + ".";
		}
		// ROL_MANAGER is the only role set in this class; every other role must come from
		// CONSTANT_VALUES_COMMONS_MAP.
		if(permission == Parameters.LECTOR) {
			permissionType = permissionPrefix + CONSTANT_VALUES_MAP.get("ROL_CONSUMER");
		} else if(permission == Parameters.EDITOR) {
			permissionType = permissionPrefix + CONSTANT_VALUES_MAP.get("ROL_EDITOR");
		} else if(permission == Parameters.CONTRIBUIDOR) {
			permissionType = permissionPrefix + CONSTANT_VALUES_MAP.get("ROL_CONTRIBUTOR");
		} else if(permission == Parameters.COLABORADOR) {
			permissionType = permissionPrefix + CONSTANT_VALUES_MAP.get("ROL_COLLABORATOR");
		} else if(permission == Parameters.COORDINADOR) {
			permissionType = permissionPrefix + CONSTANT_VALUES_MAP.get("ROL_COORDINATOR");
		} else if(permission == Parameters.DIRECTOR) {
			permissionType = permissionPrefix + CONSTANT_VALUES_MAP.get("ROL_MANAGER");
		}
		
		return permissionType;
	}
	
	
	
	/**
	 * Para cada uno de los uuids indicados, comprueba si el usuario consulta o alguno
	 * de sus grupos tiene permisos suficientes para darle acceso o no.
	 * 
	 * @param params
	 * @return
	 * @throws RepositoryException 
	 */
	@Override
	public HashMap<String, Boolean> hasPermissions(Parameters params) throws RepositoryException {
		
		HashMap<String, Boolean> resultPermissions = new HashMap<String, Boolean>();
		
		try {
				
			// An empty userConsult falls back to the caller's username, and params is changed in
			// place. The CMIS session below uses getUsername(null) and getPassword(null), not the
			// credentials in params.
			if(params.getUserConsult() == null || params.getUserConsult().trim().equals("")) {
				
				params.setUserConsult(params.getUsername());
			}
			
			// Operation Permissions
			createCmisClientSession(getUsername(null), getPassword(null));
			logger.info("[API-ALFRESCO] Sesion establecida con alfresco ...");
			
			// Obtenemos el identificador del permiso a validar
			Set<String> permissionTypes = null;
			
			if(params.getPermission() == Parameters.LECTOR) {

				permissionTypes = new HashSet<String>(Arrays.asList(new String[]{
						OBJECT_MODEL + "." + CONSTANT_VALUES_MAP.get("ROL_COORDINATOR"),
						OBJECT_MODEL + "." + CONSTANT_VALUES_MAP.get("ROL_COLLABORATOR"),
						OBJECT_MODEL + "." + CONSTANT_VALUES_MAP.get("ROL_CONTRIBUTOR"),
						OBJECT_MODEL + "." + CONSTANT_VALUES_MAP.get("ROL_EDITOR"),
						OBJECT_MODEL + "." + CONSTANT_VALUES_MAP.get("ROL_CONSUMER")}));		        	
			} else if(params.getPermission() == Parameters.EDITOR) {

				permissionTypes = new HashSet<String>(Arrays.asList(new String[]{
						OBJECT_MODEL + "." + CONSTANT_VALUES_MAP.get("ROL_COORDINATOR"),
						OBJECT_MODEL + "." + CONSTANT_VALUES_MAP.get("ROL_COLLABORATOR"),
						OBJECT_MODEL + "." + CONSTANT_VALUES_MAP.get("ROL_CONTRIBUTOR"),
						OBJECT_MODEL + "." + CONSTANT_VALUES_MAP.get("ROL_EDITOR")}));		        	
			} else if(params.getPermission() == Parameters.CONTRIBUIDOR) {

				permissionTypes = new HashSet<String>(Arrays.asList(new String[]{
						OBJECT_MODEL + "." + CONSTANT_VALUES_MAP.get("ROL_COORDINATOR"),
						OBJECT_MODEL + "." + CONSTANT_VALUES_MAP.get("ROL_COLLABORATOR"),
						OBJECT_MODEL + "." + CONSTANT_VALUES_MAP.get("ROL_CONTRIBUTOR")}));		        	
			} else if(params.getPermission() == Parameters.COLABORADOR) {

				permissionTypes = new HashSet<String>(Arrays.asList(new String[]{
						OBJECT_MODEL + "." + CONSTANT_VALUES_MAP.get("ROL_COORDINATOR"),
						OBJECT_MODEL + "." + CONSTANT_VALUES_MAP.get("ROL_COLLABORATOR")}));		        	
			} else if(params.getPermission() == Parameters.COORDINADOR) {

				permissionTypes = new HashSet<String>(Arrays.asList(new String[]{
						OBJECT_MODEL + "." + CONSTANT_VALUES_MAP.get("ROL_COORDINATOR")}));		        	
			} else if(params.getPermission() == Parameters.DIRECTOR) {

				permissionTypes = new HashSet<String>(Arrays.asList(new String[]{
						OBJECT_MODEL + "." + CONSTANT_VALUES_MAP.get("ROL_MANAGER")}));
			}
				

	        // Para los uuids indicados comprobamos si nuestro usuario
			// tiene el permiso requerido entre su listado de permisos.
			for (String uuid : params.getUuids()) {
				
				OperationContext operationContext = new OperationContextImpl();
				operationContext.setIncludeAcls(true);
				
				CmisObject cmisObject = null;
				
				try {
					
					// A missing node leaves cmisObject null; that uuid is logged and has no entry
					// in the result.
					cmisObject = session.getObject(STORE_PATH + uuid, operationContext);
				} catch(CmisObjectNotFoundException e) {
					
					logger.error("[API-ALFRESCO] No se encontro el nodo con uuid: " + uuid);
				}

				if(cmisObject != null) {
					
					Boolean hasPermission = Boolean.FALSE;
					Set<String> userPermissions = cmisObject.getPermissionsForPrincipal(params.getUserConsult());
					for(String permission : userPermissions) {
						
						if(permissionTypes.contains(permission)) {
							
							hasPermission = Boolean.TRUE;
							break;
						}
					}
					
					// Group permissions are checked only when the user has none directly. The
					// group list is read from the database again for every uuid.
					if(!hasPermission) {
						
						// Obtenemos la lista de grupos del usuario
						List<String> userGroups = getUserAllGroups(params);
						
						for(String group : userGroups) {
							
							Set<String> groupPermissions = cmisObject.getPermissionsForPrincipal(group);
							for(String permission : groupPermissions) {
								
								if(permissionTypes.contains(permission)) {
									
									hasPermission = Boolean.TRUE;
									break;
								}
							}

							if(hasPermission) {
								break;
							}
						}
					}

					resultPermissions.put(uuid, hasPermission);
					
				} else {
	            	logger.error("[API-ALFRESCO] No se encontro el nodo con uuid: " + uuid);
				}
			}
			
		} catch (Exception ex) {
			
			logger.error("[API-ALFRESCO] ERROR: " + ex.getMessage(), ex);
            throw new RepositoryException(ex);
        }
		
		return resultPermissions;
	}
	
	
	
	/**
	 * Para cada uno de los uuids indicados, comprueba mediante consulta a la base de datos
	 * de alfresco si los grupos del usuario consulta tienen permisos suficientes para
	 * darle acceso o no.
	 * 
	 * @param params
	 * @return
	 * @throws RepositoryException 
	 */
	@Override
	public HashMap<String, Boolean> hasPermissionsBD(Parameters params) throws RepositoryException {
		
		HashMap<String, Boolean> resultPermissions = new HashMap<String, Boolean>();
		
		try {

			// Si no se informaron los uuids y el usuario consulta
			// no se cargaran los permisos.
			if(params.getUuids() == null || params.getUuids().isEmpty() 
					|| params.getUserConsult() == null || params.getUserConsult().trim().isEmpty()) {
				
				// Without uuids or a user to check, the method returns an empty map and never
				// touches the database.
				return resultPermissions;
			}
				
			// Con hasta 100 uuids se filtra la consulta por ellos.
			String uuidsList = "";
			// With 100 uuids or fewer, one "?" placeholder is built per uuid, so 3 uuids give "?,
			// ?, ?". Above 100 the list stays empty and the query has no uuid filter at all. It
			// then returns every node the groups may reach, and the loop at the end keeps only the
			// requested uuids.
			if (params.getUuids().size() <= 100){
				for (String uuid : params.getUuids()) {
					uuidsList += "?, ";
				}
			}
			if(!uuidsList.isEmpty()) {
				uuidsList = uuidsList.substring(0, (uuidsList.length() - 2));
			}

			String[] permissionTypes = null;
			
			// Each level is granted by its own role or any role listed above it. For example,
			// EDITOR accepts Coordinator, Collaborator, Contributor or Editor. DIRECTOR accepts
			// only Manager, and Manager is not in any of the lower sets. Role names are inlined as
			// quoted literals, not bound.
			if(params.getPermission() == Parameters.LECTOR) {

				permissionTypes = new String[]{CONSTANT_VALUES_MAP.get("ROL_COORDINATOR"),
						CONSTANT_VALUES_MAP.get("ROL_COLLABORATOR"),
						CONSTANT_VALUES_MAP.get("ROL_CONTRIBUTOR"),
						CONSTANT_VALUES_MAP.get("ROL_EDITOR"),
						CONSTANT_VALUES_MAP.get("ROL_CONSUMER")};
				
			} else if(params.getPermission() == Parameters.EDITOR) {

				permissionTypes = new String[]{CONSTANT_VALUES_MAP.get("ROL_COORDINATOR"),
						CONSTANT_VALUES_MAP.get("ROL_COLLABORATOR"),
						CONSTANT_VALUES_MAP.get("ROL_CONTRIBUTOR"),
						CONSTANT_VALUES_MAP.get("ROL_EDITOR")};
				
			} else if(params.getPermission() == Parameters.CONTRIBUIDOR) {

				permissionTypes = new String[]{CONSTANT_VALUES_MAP.get("ROL_COORDINATOR"),
						CONSTANT_VALUES_MAP.get("ROL_COLLABORATOR"),
						CONSTANT_VALUES_MAP.get("ROL_CONTRIBUTOR")};
				
			} else if(params.getPermission() == Parameters.COLABORADOR) {

				permissionTypes = new String[]{CONSTANT_VALUES_MAP.get("ROL_COORDINATOR"),
						CONSTANT_VALUES_MAP.get("ROL_COLLABORATOR")};
				
			} else if(params.getPermission() == Parameters.COORDINADOR) {

				permissionTypes = new String[]{CONSTANT_VALUES_MAP.get("ROL_COORDINATOR")};
				
			} else if(params.getPermission() == Parameters.DIRECTOR) {

				permissionTypes = new String[]{CONSTANT_VALUES_MAP.get("ROL_MANAGER")};
			}
			// A permission value outside the six known levels ends the call here. This
			// RepositoryException is not a SQLException, so it passes the catch below and goes
			// straight to the caller; the finally still runs.
			if(permissionTypes == null) {
				throw new RepositoryException("Debe especificar el permiso a comprobar.");
			}
			
			// ==> Montamos el array de permisos.
			String permissionsList = ""; 
			for (String rol : permissionTypes) {
				permissionsList += "'" + rol + "', ";
			}
			permissionsList = permissionsList.substring(0, permissionsList.length() - 2);

			// ==> Obtenemos la lista de grupos a los que pertenece el usuario consulta
			String[] userConsultGroups = getUserGroups(params);
			String groupsList = "";
			// With no groups the IN list becomes "IN (NULL)", which matches no row, so every
			// requested uuid is reported as FALSE. Only group ACEs are checked here; permissions
			// granted to the user directly are not looked at.
			for (String group : userConsultGroups) {
				groupsList += "?, ";
			}
			// Sin grupos, la consulta no devuelve ningun nodo.
			groupsList = groupsList.isEmpty() ? "NULL" : groupsList.substring(0, groupsList.length() - 2);

			// ==> Si se informo una tipologias de nodos(aspecto procedimiento, aspecto documento, etc),
			// se cargaran unicamente los que sean de esos tipos.
			String nodesTypesList = "";
			if(params.getNodesTypes() != null) {
				for(String type : params.getNodesTypes()) {
					
					nodesTypesList += "'" + CONSTANT_VALUES_MAP.get(type) + "', ";
				}
			}
			if(!nodesTypesList.isEmpty()) {
				nodesTypesList = nodesTypesList.substring(0, nodesTypesList.length() - 2);
			}
			
			// SQL - Obtener los nodos sobre los que los grupos del usuario tienen alguno de los permisos.
			String sql = "SELECT DISTINCT N.UUID " 
					+ "FROM ALF_NODE N, ALF_ACL_MEMBER AM, ALF_ACCESS_CONTROL_ENTRY AE, ALF_PERMISSION P, ALF_AUTHORITY A";
			
			if(params.getNodeType() != null && !params.getNodeType().trim().isEmpty()) {
				sql += ", ALF_QNAME Q";
			}
				
			sql += " WHERE N.ACL_ID = AM.ACL_ID AND AM.ACE_ID = AE.ID AND AE.PERMISSION_ID = P.ID "
					+ "AND P.NAME IN (" + permissionsList + ") AND AE.AUTHORITY_ID = A.ID "
					+ "AND A.AUTHORITY IN (" + groupsList + ")";

			// Aplicamos el filtro por tipo de nodo.
			if(params.getNodeType() != null && !params.getNodeType().trim().isEmpty()) {
				// The ALF_QNAME join is added only when nodeType is set, but the IN list is built
				// from nodesTypes mapped through CONSTANT_VALUES_MAP.
				sql += " AND N.TYPE_QNAME_ID = Q.ID AND Q.LOCAL_NAME IN(" + nodesTypesList + ")";
			} 
			
			if(!uuidsList.trim().isEmpty()) {
				sql += " AND N.UUID IN(" + uuidsList + ")";
			}
			
			
			// Establecemos la conexion con la bd de
			// alfresco a fin de obtener el grupo buscado.
			databaseConnect();

            // The connection is opened only after getUserGroups has returned, because that call
            // runs its own databaseConnect and ends with databaseDisconnect in its finally block.
            PreparedStatement preStatement = conn.prepareStatement(sql);
            
            // Valores de los parametros en el orden en que aparecen en la consulta.
            int paramIndex = 1;
            // Parameters are bound in the order their placeholders appear in the SQL: every group
            // first (A.AUTHORITY IN), then the uuids (N.UUID IN). Changing the order of the WHERE
            // clauses means changing this order too.
            for (String group : userConsultGroups) {
            	preStatement.setString(paramIndex++, group);
            }
            if(!uuidsList.trim().isEmpty()) {
            	for (String uuid : params.getUuids()) {
            		preStatement.setString(paramIndex++, uuid);
            	}
            }
            
            ResultSet result = preStatement.executeQuery();

            List<String> authorizedUuids = new ArrayList<String>();
            int numResults = 0;
            while (result.next()) {

				String uuid = result.getString(1);

				authorizedUuids.add(uuid);
				numResults++;
			}
            logger.info("Num. results: " + numResults);
            
            // Marcamos el permiso a nivel de aplicacion para los uuids indicados.
            for(String uuid : params.getUuids()) {

            	// The result holds exactly one entry per requested uuid. An entry is TRUE only if
            	// the node came back from the query.
            	if(authorizedUuids.contains(uuid)) {
            		resultPermissions.put(uuid, Boolean.TRUE);
            	} else {
            		resultPermissions.put(uuid, Boolean.FALSE);
            	}
            }
            
		} catch (SQLException ex) {
			
			logger.error("[API-ALFRESCO] ERROR ==> " + ex.getMessage(), ex);
            throw new RepositoryException(ex.getMessage(), ex);
        }
		finally {
			
           	databaseDisconnect();
           	logger.info("[API-ALFRESCO] Se ha cerrado la session establecida con alfresco ...");
		}
		
		return resultPermissions;
	}
	

	
	/**
	 * Desactivamos la herencia de permisos de un nodo del repositorio.
	 * 
	 * @param uuid
	 * @throws RepositoryException
	 */
	public void disableInheritParentPermissions(String uuid) throws RepositoryException {
		
		try {
			
			// Establecemos la conexion con la bd de alfresco.
			databaseConnect();

			 // Eliminamos todos los permisos heredados del nodo
		    String sqlDelete = "DELETE FROM ALF_ACL_MEMBER AM "
		    		+ "WHERE (AM.ACL_ID = (SELECT N.ACL_ID FROM ALF_NODE N WHERE N.UUID = ?)) "
		    		+ "AND (POS > 0)";
		    
			// Three steps, in order. First delete the node's ACL members with POS > 0. Then insert
			// a new ALF_ACL_CHANGE_SET row. Then point the node's ACL at that change set with
			// INHERITS = 0. The UPDATE needs the id produced by the INSERT.
			PreparedStatement preStatement = conn.prepareStatement(sqlDelete);
			preStatement.setString(1, uuid);
			preStatement.executeUpdate();
			
			// Obtenemos la fecha actual.
			long timeMs = DateUtils.dateToLong(new Date());
			
            // Registrar un nuevo cambio en la secuencia ALF_ACL_CHANGE_SET
            String sqlInsert = "INSERT INTO ALF_ACL_CHANGE_SET (ID, COMMIT_TIME_MS) VALUES "
            		+ "(ALF_ACL_CHANGE_SET_SEQ.NEXTVAL, " + timeMs + ")";
            
            // Asking for the generated "ID" column is the only way the sequence value comes back.
            // The insert uses NEXTVAL sequence syntax, so it needs a database with sequences of
            // that form.
            String[] generatedColumns = {"ID"};
			Statement stmt = conn.createStatement();
            stmt.executeUpdate(sqlInsert, generatedColumns);
            
            // Obtenemos el ID insertado
            ResultSet keySet = stmt.getGeneratedKeys();
            // If the driver returns no generated key, -1 is written as the ACL's change set.
            long aclChangeSetId = -1;
            if (keySet.next()) {
            	aclChangeSetId = keySet.getLong(1);
            }
            
            // Desactivamos la herencia a nivel de ACL.
            String sqlUpdate = "UPDATE ALF_ACCESS_CONTROL_LIST ACL SET ACL.INHERITS = 0, ACL.ACL_CHANGE_SET = " + aclChangeSetId + " "
                    + "WHERE ACL.ID = (SELECT N.ACL_ID FROM ALF_NODE N WHERE N.UUID = ?)";
            
            preStatement = conn.prepareStatement(sqlUpdate);
            preStatement.setString(1, uuid);
            preStatement.executeUpdate();
            
		} catch (SQLException ex) {
			
			logger.error("[API-ALFRESCO] ERROR ==> " + ex.getMessage(), ex);
            throw new RepositoryException(ex.getMessage(), ex);
        }
		finally {
			
           	databaseDisconnect();
         	logger.info("[API-ALFRESCO] Se ha cerrado la session establecida con alfresco ...");
		}			
	}
	
	
	
	/**
	 * Estable los aspectos indicados en 'aspects' para los nodos cuyas uris se indican en 'uuids'.
	 * 
	 * @throws RepositoryException
	 */
	@Override
	public void addAspects(Parameters params) throws RepositoryException {
		
		try {

			// Establish Alfresco Session
			createCmisClientSession(getUsername(params.getUsername()), getPassword(params.getPassword()));
			logger.info("[API-ALFRESCO] Sesion establecida con alfresco ...");
			
			// Obtenemos los nodos para los que queremos aplicar los aspectos
			for(String uuid : params.getUuids()) {
				
				// A missing uuid throws inside getObject and aborts the loop, so the null branch
				// is rarely reached.
				CmisObject cmisObject = session.getObject(STORE_PATH + uuid);
				if(cmisObject != null) {
					
					// Flag para determinar si hay que actualizar el workflow de negocio.
					boolean toUpdate = false;
					
					HashMap<String, Object> props = new HashMap<String, Object>();
					
					// Si ya lo contiene lo obviamos
					List<Object> aspects = cmisObject.getProperty(PropertyIds.SECONDARY_OBJECT_TYPE_IDS).getValues();
					if(aspects == null || aspects.isEmpty()) {
						aspects = new ArrayList<Object>();
					}
					
					// Anadimos los nuevos aspectos.
					for(String aspectName : params.getAspects()) {
						
						String aspectId = CONSTANT_VALUES_MAP.get(aspectName);
						// An aspect already on the node is skipped. The node is updated only when
						// at least one aspect was added.
						if(!aspects.contains(aspectId)) {
						
							aspects.add(CONSTANT_VALUES_MAP.get(aspectName));
							toUpdate = true;
						}
					}
					
					// Si se anadio algun aspecto, entonces actualizamos
					// el workflow de negocio correspondiente.
					if(toUpdate) {
						
						props.put(PropertyIds.SECONDARY_OBJECT_TYPE_IDS, aspects);
						cmisObject.updateProperties(props);
					}
				} else {
	            	logger.error("[API-ALFRESCO] No se encontro el nodo con uuid: " + uuid);
				}
			}
			
		} catch (Exception ex) {
			
			logger.error("[API-ALFRESCO] ERROR: " + ex.getMessage(), ex);
            throw new RepositoryException(ex);
        }
	}

	
	
	/**
	 * Elimina los aspectos indicados en 'aspects' para los nodos cuyas uris se indican en 'uuids'.
	 */
	@Override
	public void removeAspects(Parameters params) throws RepositoryException {
		
		try {
			
			// Establish Alfresco Session
			createCmisClientSession(getUsername(params.getUsername()), getPassword(params.getPassword()));
			logger.info("[API-ALFRESCO] Sesion establecida con alfresco ...");
			
			for(String uuid : params.getUuids()) {
				
				CmisObject cmisObject = session.getObject(STORE_PATH + uuid);
				if(cmisObject != null) {
					
					// Eliminamos los aspectos de la lista finales
					HashMap<String, Object> props = new HashMap<String, Object>();
					
					List<Object> aspects = cmisObject.getProperty(PropertyIds.SECONDARY_OBJECT_TYPE_IDS).getValues();
					for(String aspectName : params.getAspects()) {
						
						if(aspects.contains(CONSTANT_VALUES_MAP.get(aspectName))) {
							aspects.remove(CONSTANT_VALUES_MAP.get(aspectName));
						}
					}

					// The secondary types are always written back, even when no aspect was
					// removed.
					props.put(PropertyIds.SECONDARY_OBJECT_TYPE_IDS, aspects);
					cmisObject.updateProperties(props);
				} else {
	            	logger.error("[API-ALFRESCO] No se encontro el nodo con uuid: " + uuid);
				}
			}
			
		} catch (Exception ex) {
			
			logger.error("[API-ALFRESCO] ERROR: " + ex.getMessage(), ex);
            throw new RepositoryException(ex);
        }
	}
	
	

    /**
     * Recupera los aspectos para el recurso con uuid indicado.
     * 
     * @param params
     * @return
     * @throws RepositoryException 
     */
	@Override
	public Map<String, List<String>> recoveryAspects(Parameters params) throws RepositoryException {
		
		logger.info("[API-ALFRESCO] Ejecutando el metodo <<recoveryAspects(Parameters params)>> ...");
		
		Map<String, List<String>> result = new HashMap<String, List<String>>();
		
		try {
			
			// Establish Alfresco Session
			createCmisClientSession(getUsername(params.getUsername()), getPassword(params.getPassword()));
			logger.info("[API-ALFRESCO] Sesion establecida con alfresco ...");
			
			// Para cada nodo, sus aspectos son sus tipos secundarios.
			for(String uuid : params.getUuids()) {
				
				CmisObject cmisObject = session.getObject(STORE_PATH + uuid);
				
				List<String> aspects = new ArrayList<String>();
				// Aspect ids are returned exactly as stored, for example "P:cm:titled", not as
				// keys of CONSTANT_VALUES_MAP.
				List<Object> values = cmisObject.getProperty(PropertyIds.SECONDARY_OBJECT_TYPE_IDS).getValues();
				if(values != null) {
					for(Object aspect : values) {
						aspects.add((String) aspect);
					}
				}
				
				result.put(uuid, aspects);
			}
			
		} catch (Exception ex) {
			
			logger.error("[API-ALFRESCO] ERROR: " + ex.getMessage(), ex);
            throw new RepositoryException(ex);
        }
		
		return result;
	}
	
	
	
    /**
     * Recupera los metadatos para el recurso con uuid indicado.
     * Como resultado se devuelve un mapa con tantos elementos como metadatos se soliciten.
     * Siendo el key del mapa el nombre del metadato y co el valor de este.
     * 
     * @param params
     * @return
     * @throws RepositoryException 
     */
	@Override
	public HashMap<String, Object> getMetadata(Parameters params) throws RepositoryException {
		
		if(params == null) {
			throw new RepositoryException("No se han especificado parametros de consulta.");
		}
		
		if(params.getUuids() == null || params.getUuids().size() ==  0) {
			throw new RepositoryException("Debe especificar una URI existente en el repositorio documental para realizar la consulta.");
		}
		
		// Exactly one uuid is accepted.
		if(params.getUuids().size() > 1) {
			throw new RepositoryException("Debe especificar <<unicamente>> una URI existente en el repositorio documental para realizar la consulta.");
		}

		// Se deben de indicar al menos los nombres de las propiedades a obtener 
		Set<String> propertiesNames = params.getPropertiesNames();
		if(propertiesNames == null || propertiesNames.isEmpty()) {
			throw new RepositoryException("Debe especificar el nombre de al menos un metadato para realizar la consulta.");
		}
		
		HashMap<String, Object> metadata = new HashMap<String, Object>();
		try {

			// Establish Alfresco Session
			createCmisClientSession(getUsername(params.getUsername()), getPassword(params.getPassword()));
			logger.info("[API-ALFRESCO] Sesion establecida con alfresco ...");
			
			String uuid = params.getUuids().get(0);
			
			// Recuperamos los metadatos indicados
			CmisObject cmisObject = session.getObject(STORE_PATH + uuid);
			if(cmisObject != null) {
				
				for(String propName : propertiesNames) {
					
					String cmisPropName = null;
					if(CONSTANT_VALUES_MAP.containsKey(propName)) {
						cmisPropName = CONSTANT_VALUES_MAP.get(propName);
					} else {
						cmisPropName = AlfCMISRepoContentService.APSCT_MODEL_PREFIX + propName;
					}
					
					// Obtenemos la propiedad
					Property<Object> prop = cmisObject.getProperty(cmisPropName);
					if(prop != null) {
						
						if(prop.isMultiValued()) {
							metadata.put(propName, prop.getValues());
						} else {
							metadata.put(propName, prop.getValue());
						}
					}
					else {
						// A requested property the node lacks is returned with a null value.
						metadata.put(propName, null);
					}
				}
			} else {
            	logger.error("[API-ALFRESCO] No se encontro el nodo con uuid: " + uuid);
			}
			
			logger.info("[API-ALFRESCO] Se han recuperado los metadatos del nodo " + uuid);
            
		} catch (Exception ex) {
			
			logger.error("[API-ALFRESCO] ERROR: " + ex.getMessage(), ex);
            throw new RepositoryException(ex);
        }
		
		return metadata;
	}
	
	
	
	/**
     * Dada la lista de uuids, recupera los metadatos asociados a cada uno de ellos.
     * Como resultado se devuelve un mapa que tendra como clave el id del nodo y
     * como valor todos los metadatos separados por clave valor.
     * 
     * @param params
     * @return
     * @throws RepositoryException
     */
	@Override
	public HashMap<String, Properties> getNodesMetadata(Parameters params) throws RepositoryException {
		
		if(params == null) {
			throw new RepositoryException("No se han especificado parametros de consulta.");
		}
		
		if(params.getUuids() == null || params.getUuids().size() ==  0) {
			throw new RepositoryException("Debe especificar al menos una URI existente en el repositorio documental para realizar la consulta.");
		}

		// Se deben de indicar al menos los nombres de las propiedades a obtener 
		Set<String> propertiesNames = params.getPropertiesNames();
		if(propertiesNames == null || propertiesNames.isEmpty()) {
			throw new RepositoryException("Debe especificar el nombre de al menos un metadato para realizar la consulta.");
		}
		
		HashMap<String, Properties> nodesMetadata = new HashMap<String, Properties>();
		try {

			// Establish Alfresco Session
			createCmisClientSession(getUsername(params.getUsername()), getPassword(params.getPassword()));
			logger.info("[API-ALFRESCO] Sesion establecida con alfresco ...");
			
			for(String uuid : params.getUuids()) {
				
				Properties properties = new Properties();
				
				// Recuperamos los metadatos indicados
				CmisObject cmisObject = session.getObject(STORE_PATH + uuid);
				if(cmisObject != null) {
					
					for(String propName : propertiesNames) {
						
						String cmisPropName = null;
						if(CONSTANT_VALUES_MAP.containsKey(propName)) {
							cmisPropName = CONSTANT_VALUES_MAP.get(propName);
						} else {
							cmisPropName = AlfCMISRepoContentService.APSCT_MODEL_PREFIX + propName;
						}
						
						// Obtenemos la propiedad
						Property<Object> prop = cmisObject.getProperty(cmisPropName);
						if(prop != null) {
							
							if(prop.isMultiValued()) {
								
								// Properties is a Hashtable and rejects null values, so properties
								// without a value are left out instead of being stored as null.
								if(prop.getValues() != null) {
									properties.put(propName, prop.getValues());
								}
							} else {
								
								if(prop.getValue() != null) {
									properties.put(propName, prop.getValue());
								}
							}
						}
					}
				} else {
	            	logger.error("[API-ALFRESCO] No se encontro el nodo con uuid: " + uuid);
				}
				
				// A node with no readable values, or one that getObject returned as null, still
				// gets an entry, holding an empty Properties.
				nodesMetadata.put(uuid, properties);
				
				logger.info("[API-ALFRESCO] Se han recuperado los metadatos del nodo " + uuid);
			}
            
		} catch (Exception ex) {
			
			logger.error("[API-ALFRESCO] ERROR: " + ex.getMessage(), ex);
            throw new RepositoryException(ex);
        }
		
		return nodesMetadata;
	}


	/**
	 * Actualiza los metadatos de un nodo.
	 * Los metadatos que se facilitan al metodo para actualizar se indican mediante el mapa 'metadata'.
	 * 
	 * IMPORTANTE: en caso que uno de los valores de los metadatos, sean una lista de valores para un mismo
	 * metadato, se debe de especificar en 'metadataListValues', de lo contrario se estaran pisando los valores
	 * existentes para el metadato a actualizar.
	 * 
	 * Si se informan uuids, estos tienen prioridad sobre la ruta.
	 * 
	 * @param params
	 * @throws RepositoryException
	 */
	@Override
	public void updateMetadata(Parameters params) throws RepositoryException {
		
		if(params == null) {
			throw new RepositoryException("No se han especificado parametros.");
		}
		
		// Validaciones de los elementos receptores de la modificacion.
		if((params.getUuids() == null || params.getUuids().isEmpty())
				&& (params.getPath() == null || params.getPath().trim().equals(""))) {
			throw new RepositoryException("Debe de especificar un recurso para poder ejecutar la actualizacion.");
		}
		

		// Validaciones de los metadatos recibidos.
		if((params.getMetadata() == null || params.getMetadata().isEmpty())
				&& (params.getMetadataListValues() == null || params.getMetadataListValues().isEmpty())) {
			throw new RepositoryException("Debe especificar al menos un metadato para realizar la actualizacion.");
		}

		try {
			
			// Obtenemos todos los nodos, bien desde la lista de uuids o la ruta que recibimos.
			
			// Establish Alfresco Session
			createCmisClientSession(getUsername(params.getUsername()), getPassword(params.getPassword()));
			logger.info("[API-ALFRESCO] Sesion establecida con alfresco ...");
			
			// Todos los resultados de obtencion los dejamos entre el mismo mapa de objetos.
			// El key sera el uuid para cada uno de los uuids pasados o el path indicado en caso que fuera informado.
			Map<String, CmisObject> cmisObjects = new HashMap<String, CmisObject>();
			
			// Obtenemos los nodos para los uuids indicados
			if(params.getUuids() != null && !params.getUuids().isEmpty()) {
				
				for(String uuid : params.getUuids()) {
					
					CmisObject cmisObject = session.getObject(STORE_PATH + uuid);
					if(cmisObject != null) {
						cmisObjects.put(uuid, cmisObject);
					} else {
		            	logger.error("[API-ALFRESCO] No se encontro el nodo con uuid: " + uuid);
					}
				}
			}
			
			// Si no se indicaron uuids, quiere decir que llego el
			// parametro path, entonces la obtenemos.
			else if(params.getPath() != null) {
				
				CmisObject cmisObject = session.getObjectByPath(formatPath(params.getPath()));
				if(cmisObject != null) {
					// A node found by path is keyed by the path as given.
					cmisObjects.put(params.getPath(), cmisObject);
				} else {
	            	logger.error("[API-ALFRESCO] No se encontro el nodo con ruta: " + params.getPath());
				}
			}
			

			// Obtenemos el mapa de propiedades para las propiedades del mapa de metadata.
			if(!cmisObjects.isEmpty()) {

				Map<String, Object> metadataProperties = new HashMap<String, Object>();
				if((params.getMetadata() != null) && !params.getMetadata().isEmpty()) {
					
					Map<String, Object> simpleProperties = getProperties(params.getMetadata());
					metadataProperties.putAll(simpleProperties);
				}					
				
				// Actualizamos las propiedades con valor repetible
				if(params.getMetadataListValues() != null && !params.getMetadataListValues().isEmpty()) {
					
					// Con un unico objeto nos vale para saber si las propiedades son repetitivas o no, por lo que nos
					// vale con coger el primer objeto del mapa.
					Map<String, Object> listProperties = getProperties(params.getMetadataListValues(), cmisObjects.get(cmisObjects.keySet().iterator().next()));
					metadataProperties.putAll(listProperties);
				}

				// Recorremos cada uno de los elementos para los que actualizaremos sus metadatos.
				Iterator<Map.Entry<String, CmisObject>> it = cmisObjects.entrySet().iterator();
			    while (it.hasNext()) {
			    	
			        Map.Entry<String, CmisObject> entry = it.next();
			        CmisObject cmisObject = entry.getValue();
			        
			        // Every target receives the same property map, whether it was selected by uuid
			        // or by path.
			        cmisObject.updateProperties(metadataProperties);
			    }
			}			
			
		} catch (Exception ex) {
			
			logger.error("[API-ALFRESCO] ERROR: " + ex.getMessage(), ex);
            throw new RepositoryException(ex);
        }  
	}
	
	
	
	/**
	 * Obtiene el nombre interior del repositorio documental
	 * a partir del nombre visto por la implementaciones.
	 * 
	 * @param propName
	 * @return
	 */
	@Override
	public String getPropertyNameInAPI(String propName) {
		
		// A null or blank name returns null. Otherwise the mapping is the same as in
		// getProperties: "title" becomes "cm:title" and "foo" becomes "apsct:foo".
		String result = null;
		if(propName != null && !propName.trim().equals("")) {
			
			if(CONSTANT_VALUES_MAP.containsKey(propName)) {
				result = CONSTANT_VALUES_MAP.get(propName);
			} else {
				result = AlfCMISRepoContentService.APSCT_MODEL_PREFIX + propName;
			}
		}
		
		return result;
	}
	
	
	
    /**
     * Recupera las propiedades de los recursos con los uuids indicados.
     * 
     * @param params
     * @return
     * @throws RepositoryException 
     */
	@Override
	public HashMap<String, NodeProperties> recoveryMetadata(Parameters params, boolean recoveryEmptyToo) throws RepositoryException {
		
		logger.info("[API-ALFRESCO] Ejecutando el metodo <<recoveryMetadata(Parameters params, boolean recoveryEmptyToo)>> ...");
		
		HashMap<String, NodeProperties> result = new HashMap<String, NodeProperties>();
		try {

			// Establish Alfresco Session
			createCmisClientSession(getUsername(params.getUsername()), getPassword(params.getPassword()));
			logger.info("[API-ALFRESCO] Sesion establecida con alfresco ...");
			
			for(String uuid : params.getUuids()) {
				
				HashMap<String, Object> properties = new HashMap<String, Object>();
				
				// Recuperamos los metadatos indicados
				CmisObject cmisObject = null;
				
				// A missing node is only logged and leaves no entry in the result.
				try {
					cmisObject = session.getObject(STORE_PATH + uuid);
				} catch(CmisObjectNotFoundException e) {
					logger.error("[API-ALFRESCO] No se encontro el nodo con uuid: " + uuid);
				}
				
				if(cmisObject != null) {

					try {
                        
                        List<Property<?>> nodeProperties = cmisObject.getProperties();
                        if(nodeProperties != null) {

                            for(Property<?> prop : nodeProperties) {
                            	
                            	// En funcion que se indique, recuperamos
                            	// todas las propiedades u unicamente las que
                            	// tienen valor.
                                if(prop.getValue() == null && (prop.getValues() == null || prop.getValues().isEmpty()) && !recoveryEmptyToo) {
                                	// Unless recoveryEmptyToo is set, properties with no single
                                	// value and no values are skipped.
                                	continue;
                                }

                                if(prop.isMultiValued()) {
                                	// Keys are full property ids such as "cmis:name", not the
                                	// short names used elsewhere.
                                	properties.put(prop.getId(), prop.getValues());
                                } else {
                                	properties.put(prop.getId(), prop.getValue());
                                }
                            }
                        }

                        String path = null;
                        if(cmisObject instanceof Folder) {
                            path = ((Folder) cmisObject).getPath();
                        } else if(cmisObject instanceof Document) {
                            // A document filed in several folders reports its first path.
                            path = ((Document) cmisObject).getPaths().get(0);
                        }

                        // A failure while reading one node drops only that node from the result.
                        result.put(uuid, new NodeProperties(uuid, path, cmisObject.getType().getId(), properties));
                    } catch (Exception e) {
                    	logger.error("[API-ALFRESCO] No se han podido recuperar las propiedades para el el nodo con uuid: " + uuid, e);
                    }
            	} else {
	            	logger.error("[API-ALFRESCO] No se encontro el nodo con uuid: " + uuid);
				}
				
				logger.info("[API-ALFRESCO] Se han recuperado los metadatos del nodo " + uuid);
			}
            
		} catch (Exception ex) {
			
			logger.error("[API-ALFRESCO] ERROR: " + ex.getMessage(), ex);
            throw new RepositoryException(ex);
        }
		
		return result;
	}


	/**
	 * Obtiene los valores de cada uno de los metadatos a actualizar en un mapa.
	 * 
	 * Las propiedades sin equivalencia en las constantes reciben el prefijo
	 * de namespace 'apsct:'.
	 * 
	 * Si el valor de la propiedad en el mapa es null, se incluye con valor null.
	 * 
	 * @param metadata
	 * @return
	 */
	private Map<String, Object> getProperties(HashMap<String, Object> metadata) {
		
		Map<String, Object> properties = new HashMap<String, Object>();
		
		Object value = null;
		String propName = null;
		for(Iterator<String> it = metadata.keySet().iterator(); it.hasNext(); ) {
			
			String key = it.next();
			value = metadata.get(key);
			
			// ALFRESCO: Los tipos de metadatos utilizados en esta implementacion,
			// estaran definidos bajo el namespace 'apsct'. Se buscara la equivalencia
			// a nivel de constantes '<metadata-key>'.
			// Si no esta indicada al node name le anadimos el namespace 'apsct:'.
			if(CONSTANT_VALUES_MAP.containsKey(key)) {
				// Keys found in CONSTANT_VALUES_MAP use their mapped id, for example "title"
				// becomes "cm:title". Any other key gets the apsct: prefix, so "foo" becomes
				// "apsct:foo".
				propName = CONSTANT_VALUES_MAP.get(key);
			} else {
				propName = AlfCMISRepoContentService.APSCT_MODEL_PREFIX + key;
			}
			
			// Si el valor a actualizar no es null, lo agregamos.
			if(value != null) {
				
				// Only String, Date, ArrayList and String[] values are handled. Any other type,
				// such as an Integer, reaches the String[] cast in the last branch and fails with
				// ClassCastException.
				if (value instanceof String) {
					
					// SI VIENE LA FIRMA EN XML, NO SE DECODIFICA.
					
					String tmp = (String) value;
					
					// A doc_firmas value that does not start with "<" is taken as Base64 and
					// decoded with the platform charset. "PGE+" is stored as "<a>", while a value
					// already starting with "<" is stored unchanged. Invalid Base64 throws
					// IllegalArgumentException.
					if(key.equals("doc_firmas") && !tmp.startsWith("<")) {
		
						// Decodificamos la firma recibida.
						tmp = new String(Base64.getDecoder().decode(tmp));
					}
					
					properties.put(propName, tmp);
	
				} else if(value instanceof Date) {
					
					properties.put(propName, value);
					
				} else if(value instanceof ArrayList) {
					
					@SuppressWarnings("unchecked")
				    List<String> values = (List<String>) value;
					
					if(key.equals("doc_firmas")) {

						List<String> result = new ArrayList<String>();
						
						if(values != null) {
							
							for(String val : values) {

								// Decodificamos la firma recibida si no es XML, en
								// ese caso pasamos la firma sin realizar ningun
								// tipo de operacion.
								if(!val.startsWith("<")) {
									result.add(new String(Base64.getDecoder().decode(val)));
								} else {
									result.add(val);
								}
							}
						}
						
						properties.put(propName, result);

					} else {
						// For keys other than doc_firmas only the first element is kept, so
						// ["a","b"] stores "a" and an empty list throws IndexOutOfBoundsException.
						properties.put(propName, values.get(0));
					}
						
				} else {
					
					String[] tmps = (String[]) value;
					List<String> values = Arrays.asList(tmps);
					
					if(key.equals("doc_firmas")) {

						List<String> result = new ArrayList<String>();
						for(String val : values) {
							
							// Decodificamos la firma recibida si no es XML, en
							// ese caso pasamos la firma sin realizar ningun
							// tipo de operacion.
							if(!val.startsWith("<")) {
								result.add(new String(Base64.getDecoder().decode(val)));
							} else {
								result.add(val);
							}
						}
						
						properties.put(propName, result);

					} else {
						// The same first-element rule applies to String[] values.
						properties.put(propName, values.get(0));
					}
				}
			}
			
			// ==> Si el valor es null, informamos el valor a null.
			else {
				// A null value stays in the map, so the later updateProperties clears that
				// property on the node instead of leaving it untouched.
				properties.put(propName, null);
			}
		}
		
		return properties;
	}
	
	

	/**
	 * Obtiene los valores de cada uno de los metadatos a actualizar en un mapa.
	 * 
	 * @param metadata
	 * @param cmisObject
	 * @return
	 * @throws RepositoryException 
	 */
	private Map<String, Object> getProperties(HashMap<String, List<String>> metadata, CmisObject cmisObject) throws RepositoryException {
		
		Map<String, Object> properties = new HashMap<String, Object>();
		
		List<String> value = null;
		String propName = null;
		
		// Recuperamos los metadatos definidos como listas; salvo las firmas,
		// de cada lista se toma el primer elemento.
		try {
			
			for(Iterator<String> it = metadata.keySet().iterator(); it.hasNext(); ) {
				
				String key = it.next();			
				value = metadata.get(key);
				
				// ALFRESCO: Los tipos de metadatos utilizados en esta implementacion,
				// estaran definidos bajo el namespace 'apsct'. Se buscara la equivalencia
				// a nivel de constantes. Si no esta indicada le anadimos el namespace 'apsct:'.
				if(CONSTANT_VALUES_MAP.containsKey(key)) {
					propName = CONSTANT_VALUES_MAP.get(key);
				} else {
					propName = AlfCMISRepoContentService.APSCT_MODEL_PREFIX + key;
				}
				
				// Si el valor a actualizar no es null, lo agregamos.
				if(value != null) {
					
					// SI VIENE LA FIRMA EN XML, NO SE DECODIFICA.
					if(key.equals("doc_firmas")) {
		
						List<String> result = new ArrayList<String>();
						
						if(value != null) {
							
							for(String val : value) {
								
								// Decodificamos la firma recibida si no es XML, en
								// ese caso pasamos la firma sin realizar ningun
								// tipo de operacion.
								if(!val.startsWith("<")) {
									result.add(new String(Base64.getDecoder().decode(val)));
								} else {
									result.add(val);
								}
							}						
						}
						
						properties.put(propName, result);
					} 
					
					// El resto de metadatos los procesamos
					// de forma convencional.
					else {
						
						// The date/non-date decision is made from this object's own property. If
						// the object has no property with that name, getProperty returns null, the
						// next line throws, and the error is rethrown as a RepositoryException.
						Property<Object> propertyDef  = cmisObject.getProperty(propName);
						
						// Las fechas se convierten al tipo Date.
						String propType = propertyDef.getType().name();
						if("DATETIME".equalsIgnoreCase(propType)) {
							
							// Only the first list element is used for non-signature keys. A
							// DATETIME value is parsed as text, so ["2020-01-01T00:00:00"] becomes
							// a Date and any later elements are dropped.
							XMLGregorianCalendar gc = DateUtils.stringToXMLGregorianCalendar(value.get(0), null);
							Date date = DateUtils.xmlGregorianCalendarToDate(gc);
							properties.put(propName, date);
						} else {
							properties.put(propName, value.get(0));
						}
					}
				}
				
				// ==> Si el valor es null, informamos el valor a null.
				else {
					properties.put(propName, null);
				}
			}
			
		} catch(Exception e) {
			e.printStackTrace();
			throw new RepositoryException(e);
		}
		
		return properties;
	}
	
	
	
	
	private byte[] readInputStream(InputStream inputStream) throws IOException {
		
		byte[] data = null;
		
		try {
			
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			
	        // The stream is copied one byte at a time until -1.
	        int read = inputStream.read();
	        while(read != -1) {
	        	
	            out.write(read);
	            read = inputStream.read();
	        }
	        
	        data = out.toByteArray();
	        
		} catch(IOException e) {
			e.printStackTrace();
			throw e;
		} finally {
			// The stream is always closed, even after a read error.
			inputStream.close();
		}
		
		return data;
	}
	

	private byte[] readInputStream(Document doc, String version) throws IOException, RepositoryException {
		
		byte[] data = null;
		InputStream inputStream = null;
		
        if (version != null && !version.trim().equals("")) {
        	
			// Obtenemos y recorremos las distintas versiones del documento
			List<Document> docVersions = doc.getAllVersions();
			for (Document docVersion : docVersions) {
				
				// The version label must match exactly. Without a match a RepositoryException is
				// thrown, not an IOException.
				if(docVersion.getVersionLabel().equals(version)) {
					inputStream = docVersion.getContentStream().getStream();
					
					// Salimos del bucle.
					break;
				}
			}
			
			if(inputStream == null) {
				throw new RepositoryException("No existe la version especificada '" + version + "'.");
			}
        }
		
		else {
			// With no version the current content is read; a document without content throws here.
			inputStream = doc.getContentStream().getStream();
		}
		
		try {
	        ByteArrayOutputStream out = new ByteArrayOutputStream();

	        int read = inputStream.read();
	        while(read != -1) {
	        	
	            out.write(read);
	            read = inputStream.read();
	        }
	        
	        data = out.toByteArray();
	        
		} catch(IOException e) {
			e.printStackTrace();
			throw e;
		} finally {
			inputStream.close();
		}
		
		return data;
	}
	
	
	
	
	
	/**
	 * Este metodo sirve para rellenar la propiedad descripcion
	 * de todos los documentos sin descripcion a partir de su nombre,
	 * quitando la extension.
	 * 
	 * @throws RepositoryException
	 */
	public void rellenarDescripcionesDocumentos() throws RepositoryException {
	
		try {
			
			// Establecemos la conexion con la bd.
			databaseConnect();
			
			// Recuperamos los documentos existentes en la bd sin descripcion.
			String queryStr = "select doc.alfresco_uri, doc.nombre from earegistro.documentos doc where doc.descripcion is null";
			
			// The table and column names are fixed in the query. alfresco_uri values are used as
			// uuids with the STORE_PATH prefix.
			PreparedStatement preStatement = conn.prepareStatement(queryStr);
			ResultSet results = preStatement.executeQuery();
			
			HashMap<String, String> docsDescriptionsMap = new HashMap<String, String>();
			while(results.next()) {
				
				String docUri = results.getString(1);
				String docName = results.getString(2);
				
				// Por defecto, la descripcion del documento
				// sera el nombre si el propio documento.
				String docDescription = docName;
				
				// Si el documento contiene extension, se eliminara
				int index = docName.lastIndexOf(".");
				// Only the last extension is removed: "informe.final.pdf" becomes "informe.final",
				// "LEEME" stays the same and ".bashrc" becomes "".
				if(index != -1) {
					docDescription = docName.substring(0, index);
				}
				
				// Guardamos la uri y la descripcion de forma temporal
				docsDescriptionsMap.put(docUri, docDescription);
			}
			
			// Failed uris are collected and printed at the end instead of stopping the loop.
			List<String> docsErrorAlfresco = new ArrayList<String>();
			
			// Rellenamos en alfresco la descripcion de cada documento.
			Iterator<Map.Entry<String, String>> it = docsDescriptionsMap.entrySet().iterator();
			while (it.hasNext()) {
				
				Map.Entry<String, String> entry = it.next();
				
				String docUri = entry.getKey();
				String docDescripcion = entry.getValue();
				
				try {
					
					// Se actualiza el metadato descripcion del documento a actualizar.
					createCmisClientSession(getUsername(null), getPassword(null));
					
					// A new CMIS session is opened for every document while the database
					// connection stays open.
					Document doc = (Document) session.getObject(STORE_PATH + docUri);

					// Actualizamos el nodo con la propiedad del metadato a modificar.
					Map<String, Object> metadataProperties = new HashMap<String, Object>();
					metadataProperties.put(CONSTANT_VALUES_MAP.get("description"), docDescripcion);
					doc.updateProperties(metadataProperties);
					
				} catch (Exception ex) {
					
					System.out.println("No se ha podido actualizar el metatado descripcion del documento con uri " + docUri);
					ex.printStackTrace();
					
					docsErrorAlfresco.add(docUri);
				}
			}
			
			// Como salida, se escribe en sysmout los uuids de alfresco para los 
			// que no se pudo hacer la actualizacion de su descripcion.
			String docsErrorAlfrescoStr = "";
			// The list is printed as quoted values separated by commas: 'a', 'b'.
			for(int index=0; index < docsErrorAlfresco.size(); index++) {
				docsErrorAlfrescoStr += (index > 0 ? ", " : "") + "'" + docsErrorAlfresco.get(index) + "'";
			}
			
			System.out.println("Docs. error Alfresco: " + docsErrorAlfrescoStr);
			
		} catch (SQLException e) {
			
			logger.error("[API-ALFRESCO] ERROR ==> " + e.getMessage(), e);
			throw new RepositoryException(e.getMessage(), e);
		}
		finally {
			
        	databaseDisconnect();
       	 	logger.info("[API-ALFRESCO] Se ha cerrado la session establecida con alfresco ...");
		}
	}
}
