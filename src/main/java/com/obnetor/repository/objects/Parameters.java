package com.obnetor.repository.objects;

import java.io.Serializable;
import java.util.HashMap;
import java.util.List;
import java.util.Set;

/**
 * Parametros de las llamadas al repositorio documental. Cada operacion lee
 * solo los que necesita.
 * 
 */
public class Parameters implements Serializable {

	private static final long serialVersionUID = 1L;

	/** Permisos */
	public static final int LECTOR = 1;
	public static final int EDITOR = 2;
	public static final int CONTRIBUIDOR = 3;
	public static final int COLABORADOR = 4;
	public static final int COORDINADOR = 5;
	public static final int DIRECTOR = 6;

	/** Usuario con el que se abre la sesion (si es null, el de la configuracion) */
	private String username;
	/** Clave del usuario (si es null, la de la configuracion) */
	private String password;
	/** Usuario cuyos grupos o permisos se consultan */
	private String userConsult;
	/** Identificadores de los nodos */
	private List<String> uuids;
	/** Ruta del nodo */
	private String path;
	/** Rutas de los nodos */
	private List<String> paths;
	/** Nombre del nodo */
	private String nodeName;
	/** Clave del tipo del nodo (TYPE_...) */
	private String nodeType;
	/** Claves de los tipos de nodo por los que filtrar */
	private List<String> nodesTypes;
	/** Contenido del documento */
	private byte[] content;
	/** Tipo mime del contenido */
	private String contentType;
	/** Etiqueta de la version a descargar */
	private String version;
	/** Si se actualiza tambien el nombre del documento */
	private boolean updateName;
	/** Metadatos: nombre y valor */
	private HashMap<String, Object> metadata;
	/** Metadatos con lista de valores */
	private HashMap<String, List<String>> metadataListValues;
	/** Metadatos por uuid de nodo */
	private HashMap<String, HashMap<String, Object>> nodesMetadataMap;
	/** Nombres nuevos por uuid de nodo */
	private HashMap<String, String> nodesNamesMap;
	/** Nombres de los metadatos a recuperar */
	private Set<String> propertiesNames;
	/** Claves de los aspectos (ASPECT_...) */
	private List<String> aspects;
	/** Grupos a los que se asignan permisos */
	private String[] groups;
	/** Usuarios a los que se asignan permisos */
	private String[] users;
	/** Permisos a asignar, uno por grupo o usuario (LECTOR, EDITOR, ...) */
	private Integer[] permissions;
	/** Permiso minimo a comprobar (LECTOR, EDITOR, ...) */
	private int permission;
	/** Nodos de los que se quitan los permisos */
	private List<String> excludedUuids;
	/** Rutas de las que se quitan los permisos */
	private List<String> excludedPaths;

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public String getUserConsult() {
		return userConsult;
	}

	public void setUserConsult(String userConsult) {
		this.userConsult = userConsult;
	}

	public List<String> getUuids() {
		return uuids;
	}

	public void setUuids(List<String> uuids) {
		this.uuids = uuids;
	}

	public String getPath() {
		return path;
	}

	public void setPath(String path) {
		this.path = path;
	}

	public List<String> getPaths() {
		return paths;
	}

	public void setPaths(List<String> paths) {
		this.paths = paths;
	}

	public String getNodeName() {
		return nodeName;
	}

	public void setNodeName(String nodeName) {
		this.nodeName = nodeName;
	}

	public String getNodeType() {
		return nodeType;
	}

	public void setNodeType(String nodeType) {
		this.nodeType = nodeType;
	}

	public List<String> getNodesTypes() {
		return nodesTypes;
	}

	public void setNodesTypes(List<String> nodesTypes) {
		this.nodesTypes = nodesTypes;
	}

	public byte[] getContent() {
		return content;
	}

	public void setContent(byte[] content) {
		this.content = content;
	}

	public String getContentType() {
		return contentType;
	}

	public void setContentType(String contentType) {
		this.contentType = contentType;
	}

	public String getVersion() {
		return version;
	}

	public void setVersion(String version) {
		this.version = version;
	}

	public boolean getUpdateName() {
		return updateName;
	}

	public void setUpdateName(boolean updateName) {
		this.updateName = updateName;
	}

	public HashMap<String, Object> getMetadata() {
		return metadata;
	}

	public void setMetadata(HashMap<String, Object> metadata) {
		this.metadata = metadata;
	}

	public HashMap<String, List<String>> getMetadataListValues() {
		return metadataListValues;
	}

	public void setMetadataListValues(HashMap<String, List<String>> metadataListValues) {
		this.metadataListValues = metadataListValues;
	}

	public HashMap<String, HashMap<String, Object>> getNodesMetadataMap() {
		return nodesMetadataMap;
	}

	public void setNodesMetadataMap(HashMap<String, HashMap<String, Object>> nodesMetadataMap) {
		this.nodesMetadataMap = nodesMetadataMap;
	}

	public HashMap<String, String> getNodesNamesMap() {
		return nodesNamesMap;
	}

	public void setNodesNamesMap(HashMap<String, String> nodesNamesMap) {
		this.nodesNamesMap = nodesNamesMap;
	}

	public Set<String> getPropertiesNames() {
		return propertiesNames;
	}

	public void setPropertiesNames(Set<String> propertiesNames) {
		this.propertiesNames = propertiesNames;
	}

	public List<String> getAspects() {
		return aspects;
	}

	public void setAspects(List<String> aspects) {
		this.aspects = aspects;
	}

	public String[] getGroups() {
		return groups;
	}

	public void setGroups(String[] groups) {
		this.groups = groups;
	}

	public String[] getUsers() {
		return users;
	}

	public void setUsers(String[] users) {
		this.users = users;
	}

	public Integer[] getPermissions() {
		return permissions;
	}

	public void setPermissions(Integer[] permissions) {
		this.permissions = permissions;
	}

	public int getPermission() {
		return permission;
	}

	public void setPermission(int permission) {
		this.permission = permission;
	}

	public List<String> getExcludedUuids() {
		return excludedUuids;
	}

	public void setExcludedUuids(List<String> excludedUuids) {
		this.excludedUuids = excludedUuids;
	}

	public List<String> getExcludedPaths() {
		return excludedPaths;
	}

	public void setExcludedPaths(List<String> excludedPaths) {
		this.excludedPaths = excludedPaths;
	}
}
