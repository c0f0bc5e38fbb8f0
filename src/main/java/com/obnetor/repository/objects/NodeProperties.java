package com.obnetor.repository.objects;

import java.io.Serializable;
import java.util.HashMap;

/**
 * Objeto en JAVA que representa un nodo del repositorio: su uuid, su ruta,
 * su tipo, su contenido (solo documentos) y sus propiedades.
 * 
 */
public class NodeProperties implements Serializable {

	private static final long serialVersionUID = 1L;

	private String uuid;
	private String path;
	private String type;
	private byte[] content;
	private HashMap<String, Object> properties;

	public NodeProperties(String uuid, String path, String type, HashMap<String, Object> properties) {
		this(uuid, path, type, null, properties);
	}

	public NodeProperties(String uuid, String path, String type, byte[] content, HashMap<String, Object> properties) {
		this.uuid = uuid;
		this.path = path;
		this.type = type;
		this.content = content;
		this.properties = properties;
	}

	public String getUuid() {
		return uuid;
	}

	public String getPath() {
		return path;
	}

	public String getType() {
		return type;
	}

	public byte[] getContent() {
		return content;
	}

	public HashMap<String, Object> getProperties() {
		return properties;
	}
}
