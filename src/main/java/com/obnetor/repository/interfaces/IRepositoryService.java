package com.obnetor.repository.interfaces;

import com.obnetor.repository.exceptions.RepositoryException;
import com.obnetor.repository.objects.NodeProperties;
import com.obnetor.repository.objects.Parameters;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

/**
 * Interfaz para unificar las llamadas al repositorio sin importar
 * la implementación (CMIS o API propietaria). 
 *
 */
public interface IRepositoryService {
	
	/**
	 * Returns a boxed Boolean, so a caller that unboxes the result must handle null, since the
	 * signature does not rule it out. Connection failures can also surface as RepositoryException
	 * instead of a false result, so a caller checking reachability should handle both outcomes.
	 */
	public Boolean testConnection(Parameters parameters) throws RepositoryException;
	
	/**
	 * Metodo para recuperar las uuids de carpetas (hijos directos o recursivos)
	 * @param parameters
	 *        Parametros necesarios para hacer la llamada, realizando las validaciones
	 *        necesarias. Por ejemplo, si no se le indica un path y solo su uuid, no sera
	 *        necesario realizar la llamada al sistema documental para obtener el path
	 * @param recursivo
	 *        Establecer a true se se desean recuperar los hijos recursivamente
	 * @throws RepositoryException
	 *         En caso de error de comunicación con el repositorio o en caso
	 *         de no haber encontrado el nodo padre.
	 * @return
	 *        Lista con los resultados de la búsqueda. 
	 */
	public List<String> recoveryChilds(Parameters parameters, boolean recursivo) throws RepositoryException;


	/**************************************************/
	/*************OPERACIONES DE OPERACION*************/
	/**************************************************/

	/**
	 * Método que crear una nueva carpeta en el repositorio especificado y 
	 * retorna su uuid en-coded. Se realizarán las validaciones necesarias.
	 * @param parameters
	 *        Parametros necesarios para hacer la llamada, realizando las validaciones
	 *        necesarias. Por ejemplo, si no se le indica un path y solo su uuid, no sera
	 *        necesario realizar la llamada al sistema documental para obtener el path
	 * @throws RepositoryException
	 *         En caso de error de comunicación con el repositorio, falta de parametros o
	 *         en caso de no existir la carpeta.
	 * @return
	 *         String[2] :	[0] uuid de la carpeta creada, 
	 *         					[1] path de la carpeta creada
	 */
	public String[] createNode(Parameters parameters) throws RepositoryException;

	/**
	 * Método para eliminar una carpeta del repositorio especificado. 
	 * Se realizarán las validaciones necesarias.
	 * @param parameters
	 *        Parametros necesarios para hacer la llamada, realizando las validaciones
	 *        necesarias. Por ejemplo, si no se le indica un path y solo su uuid, no sera
	 *        necesario realizar la llamada al sistema documental para obtener el path
	 * @throws RepositoryException
	 *         En caso de error de comunicación con el repositorio o en caso
	 *         de no existir la carpeta.
	 */
	public void deleteNode(Parameters parameters) throws RepositoryException;

	/**
	 * Método para mover una carpeta de un parent a otro del repositorio especificado. 
	 * Se realizarán las validaciones necesarias.
	 * @param parameters
	 *        Parametros necesarios para hacer la llamada, realizando las validaciones
	 *        necesarias. Por ejemplo, si no se le indica un path y solo su uuid, no sera
	 *        necesario realizar la llamada al sistema documental para obtener el path
	 * @throws RepositoryException
	 *         En caso de error de comunicación con el repositorio o en caso
	 *         de no existir la carpeta.
	 */
	public void moveNode(Parameters parameters) throws RepositoryException;
	
	/**
	 * Obtiene la uuid del folder del que es parte el documento con la uuid especificada.
	 * @param parameters
	 *        Parametros necesarios para hacer la llamada, realizando las validaciones
	 *        necesarias. Por ejemplo, si no se le indica un path y solo su uuid, no sera
	 *        necesario realizar la llamada al sistema documental para obtener el path
	 * @return
	 *        uuid-encoded del folder donde esta el documento
	 * @throws RepositoryException
	 *         Si el documento no se encontro o hubo algún problema de comunicación.
	 */
	public String getFolderUuid(Parameters parameters) throws RepositoryException;
	
	/**
	 * Buscamos el path del folder con la uuid especificada.
	 * Las uuid's en los objetos docdesk son hexUuid encoded, por lo que 
	 * su conversion a standard Uuid es sencilla, pero para recuperar su path
	 * real necesitamos decodificarla primero a hexUuid.
	 * @param uuid
	 *        UUid standard del documento o folder.
	 * @return
	 *        Path real donde se encuentra el documento o folder.
	 * @throws RepositoryException
	 *         Si el documento o folder no se encontraron o hubo un fallo en la
	 *         comunicacion.
	 */
	public String getNodePath(String uuid) throws RepositoryException;

	/**
	 * Metodo que comprueba la existencia de un folder o documento con el path especificado
	 * @param path
	 *        Path completo del folder o documento a comprobar
	 * @return
	 *        true si existe el folder o documento
	 * @throws RepositoryException
	 *         Si se produce un error de comunicacion
	 */
	public boolean existsNodeByPath(String path) throws RepositoryException;
	
	/**
	 * Metodo que comprueba la existencia de un listado de folders o documentos sin importar
	 * su tipo. Dado un map de key-uuid obtener un map key-true/false donde se indica la
	 *  existencia o no del objeto.
	 * @param parameters
	 *        Parametros necesarios para hacer la llamada, realizando las validaciones
	 *        necesarias. Por ejemplo, si no se le indica un path y solo su uuid, no sera
	 *        necesario realizar la llamada al sistema documental para obtener el path
	 * @return
	 *        Map key-uuid que contiene key-true/false. key coincide con los parametros
	 *        de entrada, como su propio nombre indica, indica que:
	 *        TRUE: el objeto acutalmente existe y se ha encontrado en el documental
	 *        FALSE: el objeto NO existe y no se ha encontrado
	 * @throws RepositoryException
	 *         Si hay un fallos de comunicacion con el repositorio
	*/
	public Map<String, Boolean> existsNodesByUris(Parameters parameters) throws RepositoryException;
	

	/**
	 * Metodo que recibe un listado de paths de folders o documentos y devuelve un map
	 * donde obtener los paths rellenos con las uuid de los elementos correspondientes
	 * @param parameters
	 *        Parametros necesarios para hacer la llamada, realizando las validaciones
	 *        necesarias. Por ejemplo, si no se le indica un path y solo su uuid, no sera
	 *        necesario realizar la llamada al sistema documental para obtener el path
	 * @return
	 *        Map key-uuid que contiene key-path. key coincide con los parametros
	 *        de entrada, su propio nombre indica que:
	 *        Si no se ha encontrado la uuid de un path de entrada, su valor sera NULL 
	 * @throws RepositoryException
	 *         Si hay un fallos de comunicacion con el repositorio   
	 */
	public HashMap<String, String> getNodesUrisByPaths(Parameters parameters) throws RepositoryException;
	

	/**
	 * Método para realizar la subida de un documento al repositorio.
	 * La propiedad DOCUMENT_PATH debe tener el path completo, incluyendo el
	 * nombre del documento. Ej: /Company Home/Docdesk/miDoc.pdf
	 * @param parameters
	 *        Parametros necesarios para hacer la llamada, realizando las validaciones
	 *        necesarias. Por ejemplo, si no se le indica un path y solo su uuid, no sera
	 *        necesario realizar la llamada al sistema documental para obtener el path.
	 * @return
	 * 		uuid del documento subido
	 * @throws RepositoryException
	 *         En caso de incompatibilidad de tipos mime-type, de error en la
	 *         recuperación del tipo mimetype del fichero o de no encontrar
	 *         el folder.
	 */
	public String uploadDocument(Parameters parameters) throws RepositoryException;

	/**
	 * MEtodo para actualizar la versión mayor de un documento existente en el
	 * repositorio. Si este es de un tipo mime diferente al original (no soportado),
	 * se lanza una excepción. Si no se encuentra el documento con la uuid especificada,
	 * no se producirá subida alguna.
	 * @param parameters
	 *        Parametros necesarios para hacer la llamada, realizando las validaciones
	 *        necesarias. Por ejemplo, si no se le indica un path y solo su uuid, no sera
	 *        necesario realizar la llamada al sistema documental para obtener el path.
	 * @throws RepositoryException
	 *         En caso de incompatibilidad de tipos mime-type, de error en la recuperación
	 *         de la uuid del folder padre o de no encontrar el documento.
	 */
	public void updateDocument(Parameters parameters) throws RepositoryException;

	/**
	 * Downloads documents from given uuids, ignoring those unexistent and/or duplicated.
	 * 
	 * Permissions must be included in processParams in order to validate if the uuid is valid.
	 * But it's possible to ignore validation using the RepositoryParameterNames.IGNORE_VALIDATION
	 * property. Only use this property with trusted clients.
	 * 
	 * @param parameters
	 *        Parametros necesarios para hacer la llamada, realizando las validaciones
	 *        necesarias. Por ejemplo, si no se le indica un path y solo su uuid, no sera
	 *        necesario realizar la llamada al sistema documental para obtener el path.
	 * @return a map with uris as keys and byte[]s as values.
	 * @throws RepositoryException when there is an error in the communication.
	 */
	
	public Map<String, byte[]> downloadDocuments(Parameters parameters) throws RepositoryException;

	/**
	 * Downloads the properties of the document specified with the path.
	 * This is only avaible for documents, since folders don't store cm:content info.
	 * @param parameters
	 *        Contiene la información de la ruta del nodo para obtener la información
	 * 		  Parametros necesarios para hacer la llamada, realizando las validaciones
	 *        necesarias. Por ejemplo, si no se le indica un path y solo su uuid, no será
	 *        necesario realizar la llamada al sistema documental para obtener el path.
	 * @return
	 * 		  NodeProperties contiene la información necesaria para obtener toda la información
	 *        necesaria del documento
	 * @throws RepositoryException
	 *         En caso de que no se encuentre o se haya producido un error de conexion.
	 */
	
	public NodeProperties getDocumentInfoByPath(Parameters parameters) throws RepositoryException;

	/**
	 * Downloads the previous version of the given documents from given uuids.
	 * 
	 * Permissions must be included in processParams in order to validate if the uuid is valid.
	 * But it's possible to ignore validation using the RepositoryParameterNames.IGNORE_VALIDATION
	 * property. Only use this property with trusted clients.
	 * 
	 * @param parameters
	 *        Parametros necesarios para hacer la llamada, realizando las validaciones
	 *        necesarias. Por ejemplo, si no se le indica un path y solo su uuid, no sera
	 *        necesario realizar la llamada al sistema documental para obtener el path.
	 * @return a map with uris as keys and byte[]s as values.
	 * @throws RepositoryException when there is an error in the communication.
	 */
	public Map<String, byte[]> downloadDocumentVersions(Parameters parameters) throws RepositoryException;

	/**
	 * Downloads all the documents from a folder based in the uuid or/and its subfolders
	 * @param parameters
	 *        Parametros necesarios para hacer la llamada, realizando las validaciones
	 *        necesarias. Por ejemplo, si no se le indica un path y solo su uuid, no sera
	 *        necesario realizar la llamada al sistema documental para obtener el path
	 * @param recursivo
	 *        Establecer a true si se desean recuperar los hijos recursivamente
	 * @throws RepositoryException
	 *         Si no se encontro la carpeta o ha ocurrido algún problema con la comunicacion. 
	 */
	public Map<String, byte[]> downloadDocumentsInFolder(Parameters parameters, boolean recursivo) throws RepositoryException;

	/**
	 * Devuelve una lista de los ficheros que existen dentro de una carpeta
	 * identificada por su uuid o una ruta especificada.
	 * @param parameters
	 *        Parametros necesarios para hacer la llamada, realizando las validaciones
	 *        necesarias. Por ejemplo, si no se le indica un path y solo su uuid, no sera
	 *        necesario realizar la llamada al sistema documental para obtener el path.
	 * @return
	 *         Listado de los nombres de los documentos de la carpeta
	 * @throws RepositoryException
	 *         En caso de que no se encuentre la carpeta o se no haya
	 *         comunicación con el repositorio.
	 */
	public List<String> getDocumentsNamesInFolder(Parameters parameters) throws RepositoryException;

	/**
	 * Metodo para mover multitud de documentos al mismo destino.
	 * @param parameters
	 *        Parametros necesarios para hacer la llamada, realizando las validaciones
	 *        necesarias. Por ejemplo, si no se le indica un path y solo su uuid, no sera
	 *        necesario realizar la llamada al sistema documental para obtener el path.
	 * @throws RepositoryException 
	 *         Error en el destino (inexistente o error de lectura/escritura) 
	 */
	public void moveDocuments(Parameters parameters) throws RepositoryException;

	/**
	 * Copia el documento con la uuid pasada como parametro al directorio destino
	 * especificado. Acepta también la renombración del mismo.
	 * La comunicacion con el repositorio de documentos se delega en el waterfall que
	 * se indique en la configuracion.
	 * @param parameters
	 *        Parametros necesarios para hacer la llamada, realizando las validaciones
	 *        necesarias. Por ejemplo, si no se le indica un path y solo su uuid, no sera
	 *        necesario realizar la llamada al sistema documental para obtener el path.
	 * @return
	 * 	HashMap con la lista de documentos y su log de error en caso de 
	 * 	que los haya habido. String empty en caso de exito. Solo para
	 * 	los documentos (NodeProperties) que han terminado en error se añade
	 * 	a la lista. En caso de lista vacia el proceso ha sido exitoso.
	 * 
	 * @throws RepositoryException  
	 *         En caso de que el documento no exista o se produzca algún error en la
	 *         de lectura o escritura en los ficheros (local o docdesk)
	 */
	public HashMap<String, String> copyDocuments(Parameters parameters) throws RepositoryException;
	
	/**
	 * Sube un documento de gran tamaño al repositorio.
	 * @param parameters
	 *        Parametros necesarios para hacer la llamada, realizando las validaciones
	 *        necesarias. Por ejemplo, si no se le indica un path y solo su uuid, no sera
	 *        necesario realizar la llamada al sistema documental para obtener el path
	 * @param file
	 * 		  fichero subir
	 * @return
	 *        El ID del documento subido.
	 * @throws RepositoryException
	 *         En caso de error de entrada-salida o de comunicación con el
	 *         repositorio.
	 */
	public int uploadLargeFile(Parameters parameters, File file) throws RepositoryException;


	/**********************************************/
	/*************OPERACIONES SEGURIDAD*************/
	/**********************************************/

	/**
	 * Comprueba los permisos y los devuelve en forma de una lista de usuarios con sus
	 * respectivos permisos. Si es un nodo se indica herencia del folder padre.
	 * El formato de almacenamiento será: (LocalName,nombreUsuario) con los diferentes 
	 * tipos de permisos separados por guion medio. Ej: (Coordinator,usuario1) ó 
	 * (Contributor-~Consumer-~,usuario2) ó (Inherit,Coordinator-Contributor-~Consumer-~).
	 * Si el uuid especificado no existe, no devuelve autorizacion ninguna.
	 * @param parameters
	 *        Parametros necesarios para hacer la llamada, realizando las validaciones
	 *        necesarias. Por ejemplo, si no se le indica un path y solo su uuid, no sera
	 *        necesario realizar la llamada al sistema documental para obtener el path
	 * @return
	 *        HashMap con los usuarios como claves y los roles como valores.
	 * @throws RepositoryException
	 *         En caso de que el nodo no se encuente o se haya producido un error
	 *         de comunicación.
	 */
	public HashMap<String, Boolean> hasPermissions(Parameters parameters) throws RepositoryException;
	
	/**
	 * Takes the same Parameters and returns the same map shape as hasPermissions, so a caller can
	 * switch between the two without changing how it reads the result. Nothing in the signature
	 * ties both methods to the same answer for the same input.
	 */
	public HashMap<String, Boolean> hasPermissionsBD(Parameters parameters) throws RepositoryException;

	/**
	 * Metodo para asignar permisos a una o varios usuarios, grupos o roles al 
	 * documento o folder con la uuid especificada.
	 * La asignacion de permisos no es recursiva.
	 * @param parameters
	 *        Parametros necesarios para hacer la llamada, realizando las validaciones
	 *        necesarias. Por ejemplo, si no se le indica un path y solo su uuid, no sera
	 *        necesario realizar la llamada al sistema documental para obtener el path
	 * @throws RepositoryException
	 *         En caso de que el nodo no se encuente o se haya producido un error
	 *         de comunicación.
	 */
	public void assignPermissions(Parameters parameters) throws RepositoryException;


	
	/****************************************/
	/*************OPERACIONES GRUPOS*************/
	/****************************************/
	
	/**
	 * Crea un conjunto de grupos con los nombres especificados el el array nombresGrupos
	 * @param nombresGrupos
	 *        Nombres de los grupos a crear
	 * @throws RepositoryException
	 *        Cuando se produce algún error con el servicio externo
	 */
	public void createGroups(String[] nombresGrupos) throws RepositoryException;
	
	/**
	 * Elimina un conjunto de grupos con los nombres especificados el el array nombresGrupos
	 * @param nombresGrupos
	 *        Nombres de los grupos a eliminar
	 * @throws RepositoryException
	 *        Cuando se produce algún error con el servicio externo
	 */
	public void deleteGroups(String[] nombresGrupos) throws RepositoryException;

	/**
	 * Añade un conjunto de usuarios al grupo indicado
	 * @param users
	 *        Usuarios a añadir
	 * @param groupName
	 *        Nombre del grupo
	 * @throws RepositoryException
	 *        Cuando se produce algún error con el servicio externo
	 */
	public void addUsersToGroup(String[] users, String groupName) throws RepositoryException;

	/**
	 * Obtenemos los grupos en los siguientes formatos:
	 * Nombre = "pastel" 		-> CN=pastelDocdesk, OU=docdesk
	 * Nombre = "Usuarios M" 	-> CN=UsuariosDocdesk, OU=docdesk
	 * Nombre = "Administradores"-> ??
	 * @param nombre
	 *        según los anteriores ejemplos
	 * @return
	 *        Nombres de los grupos encontrados
	 */
	public String[] getGroups(String nombre) throws RepositoryException;
	
	
	/**
	 * Takes a bare uuid rather than Parameters, so the caller passes the identifier directly and
	 * no path can be supplied alongside it. The result is a List, so it may hold duplicates and is
	 * read in order rather than by key.
	 */
	public List<String> getAuthorizedGroups(String uuid) throws RepositoryException;
	
	
	/**
	 * Metodo para obtener los grupos del usuario o del nodo con la uuid especificada.
	 * @param parameters
	 *        Parametros necesarios para hacer la llamada, realizando las validaciones
	 *        necesarias. Por ejemplo, si no se le indica un path y solo su uuid, no sera
	 *        necesario realizar la llamada al sistema documental para obtener el path
	 * @return
	 *         Listado con los nombres de los grupos del usuario.
	 * @throws RepositoryException
	 *         En caso de error de comunicación con el repositorio o en caso
	 *         de no existir el usuario.
	 */
	public String[] getUserGroups(Parameters parameters) throws RepositoryException;

	/**
	 * Obtener todos los grupos del usuario, tanto los directos como los indirectos
	 * (los grupos de los grupos del usuario). Lo delega al servicio de autenticación
	 * externo.
	 * @param parameters
	 *        Parametros necesarios para hacer la llamada, realizando las validaciones
	 *        necesarias. Por ejemplo, si no se le indica un path y solo su uuid, no sera
	 *        necesario realizar la llamada al sistema documental para obtener el path
	 * @return
	 *        Listado con los nombres de los grupos
	 * @throws RepositoryException
	 *         En caso de error de comunicación con el repositorio o en caso
	 *         de no existir el usuario.
	 */
	public List<String> getUserAllGroups(Parameters parameters) throws RepositoryException;


	/***************************************/
	/*************OPERACIONES ASPECTS*************/
	/***************************************/

	/**
	 * Asigna los nuevos aspectos especificados a los nodos indicados por el hashmap.
	 * En caso de desear limpiar la metadata previa, debe setearse el parametro flag
	 * CLEANPROPERTIES a true.
	 * @param parameters
	 *        Parametros necesarios para hacer la llamada, realizando las validaciones
	 *        necesarias. Por ejemplo, si no se le indica un path y solo su uuid, no sera
	 *        necesario realizar la llamada al sistema documental para obtener el path
	 * @throws RepositoryException
	 *         En caso de no poderse actualizar su metadata o esta actualización ha
	 *         sido incorrecta.
	 */
	public void addAspects(Parameters parameters) throws RepositoryException;

	/**
	 * Borra los aspectos especificados a los nodos indicados por el hashmap. 
	 * Si el aspecto ha sido añadido, no se podrá borrar y devolverá
	 * un codigo de error (ASPEC001).
	 * Si el nodo o documento tiene herencia, la ignora y puede seguir consumiendo
	 * el aspecto como propio.
	 * @param parameters
	 *        Parametros necesarios para hacer la llamada, realizando las validaciones
	 *        necesarias. Por ejemplo, si no se le indica un path y solo su uuid, no sera
	 *        necesario realizar la llamada al sistema documental para obtener el path
	 * @throws RepositoryException
	 *         En caso de no poderse actualizar su metadata o esta actualización ha
	 *         sido incorrecta.
	 */
	public void removeAspects(Parameters parameters) throws RepositoryException;

	/**
	 * Devuelve los aspectos de los nodos indicados por el hashmap de uuids.
	 * 
	 * Para cada uuid se devolvera un vector con todos aquellos aspectos heredados 
	 * (incluida su propia herencia). Los aspectos devueltos son los enviados en el formato:
	 * <pre>
	 * Formato: String Camino#Nombre
	 * Ej: <a href="http://www.alfresco.org/model/content/1.0#implicit">cm:implicit</a>
	 * </pre>
	 * @param parameters
	 *        Parametros necesarios para hacer la llamada, realizando las validaciones
	 *        necesarias. Por ejemplo, si no se le indica un path y solo su uuid, no sera
	 *        necesario realizar la llamada al sistema documental para obtener el path
	 * @return
	 * 	Map con la uuid de cada nodo como clave y la lista de sus aspectos como valor.
	 * @throws RepositoryException
	 *         En caso de fallo en la comunicación con el repositorio o de no encontrarse.
	 */
	public Map<String, List<String>> recoveryAspects(Parameters parameters) throws RepositoryException;
	

	/***********************************************/
	/*************OPERACIONES METADATA*************/
	/***********************************************/

	/** 
	 * Recupera la metadata completa asociada al documento o directorio 
	 * al que apunta el path. El formato de la metadata es: 
	 * el nombre Alfresco-XML como clave y el valor. El valor siempre 
	 * devolverá un array de strings aunque el tipo-valor solo sea de un solo registro. 
	 * Para obtener el valor debemos obtener el valor de la posicion 0 del array
	 * @param parameters
	 *        Parametros necesarios para hacer la llamada, realizando las validaciones
	 *        necesarias. Por ejemplo, si no se le indica un path y solo su uuid, no sera
	 *        necesario realizar la llamada al sistema documental para obtener el path
	 * @return 
	 * 	HashMap con la metadata indicada
	 * @throws RepositoryException
	 *        En caso de que el documento o folder especificado no exista o en su lugar
	 *        haya existido un error de comunicacion con el sistema documental.
	 */
	public HashMap<String, Object> getMetadata(Parameters parameters) throws RepositoryException;

	/**
	 * Actualiza la metadata de los documentos indicados en el parametro NODEPROPERTIES.
	 * Solo se añadiran las propiedades nuevas, no se elimina otras existentes
	 * que no sea conflictiva con estas.
	 * La metada entra como XML format de Alfresco por lo que se prepara los tipos
	 * real de dato.
	 * <br> 
	 * OPERACIONES TRATADAS:<br>
	 * Update Folder: OK<br>
	 * Update Folder & Metadata: OK<br>
	 * Edit Metadata of a folder/document:<br>
	 * 	- sin titualidad: OK<br>
	 * 	- con titualidad: ERROR<br>
	 * @param parameters
	 *        Parametros necesarios para hacer la llamada, realizando las validaciones
	 *        necesarias. Por ejemplo, si no se le indica un path y solo su uuid, no sera
	 *        necesario realizar la llamada al sistema documental para obtener el path
	 * @throws RepositoryException
	 */
	public void updateMetadata(Parameters parameters) throws RepositoryException;
	
	
	/**
	 * Recuperamos el listado de las metadatas de los nodos dados. Los folders se indicaran
	 * con el valor NULL en su valor.
	 * 
	 * @param parameters
	 *        Parametros necesarios para hacer la llamada, realizando las validaciones
	 *        necesarias. Por ejemplo, si no se le indica un path y solo su uuid, no sera
	 *        necesario realizar la llamada al sistema documental para obtener el path
	 * @param recursivo
	 * 		  true,se recuperan todos los hijos del directorio
	 * @return
	 * HashMap con los nodes con sus antecesores containsNode=true
	 * 		key 	- uuid
	 * 		value 	- NodeProperties
	 *        
	 * @throws RepositoryException
	 * 		Si da error no comunicación, si no encuentra un nodo o despues de la comprobación
	 * 		estos tienen propiedades que no puede mostrar el usuario (bien porque no los conoce
	 * 		o por lo ya explicado). De esta manera se evita tener que tener control en el
	 * 		aplicativo.
	 */

	public HashMap<String, NodeProperties> recoveryMetadata(Parameters parameters, boolean recursivo) throws RepositoryException;

	
	/**
	 * Recoge N metadatas de los uuids especificados con las propertyName indicadas.
	 * Se ignoran propertyName inexistentes y las uid-nodes inexistentes. Los nodesUuids
	 * duplicados no son consideras.
	 * 
	 * Si los aspectos no los determinan las propertyNames deberán ser reforzados para poder
	 * conocer los valores de dichas propertyNames.
	 * 
	 * @param parameters
	 *        Parametros necesarios para hacer la llamada, realizando las validaciones
	 *        necesarias. Por ejemplo, si no se le indica un path y solo su uuid, no sera
	 *        necesario realizar la llamada al sistema documental para obtener el path
	 *        
	 * @return
	 * 		Se devuelve un map cuya clave es la uid-node y cuyo valor son sus propiedades.
	 */

	public HashMap<String, Properties> getNodesMetadata(Parameters parameters) throws RepositoryException;


/**************************************************/
/*************OPERACIONES AUXILIARES*************/
/**************************************************/

	/**
	 * Dado un listado de properyNames en sustitucion por el original 
	 * cm:propertyName
	 * @param propertyNames
	 *        nombreOriginal.propertyName
	 * @return
	 *  	propertyNames las systemPropertyNames sustitutorias de las originales
	 * @throws RepositoryException
	 * 		Si se produce algún error de comunicación con el repositorio se lanza
	 * 		la exception. Si se especifica alguna propiedad que no este en uso
	 * 		se ignorara esta, su retorno por tanto no tendra la misma cardinalidad
	 * 		que el requestedParams.
	 */
	public HashMap<String, String> getPropertiesNamesInAPI(Set<String> propertyNames) throws RepositoryException;
	
	/**
	 * Dado un properyName devuelve su sustituto para el original cm:propertyName
	 * @param propertyName
	 *        nombreOriginal.propertyName
	 * @return
	 *  	la systemPropertyName sustitutoria de la original
	 */
	public String getPropertyNameInAPI(String propertyName);
}
