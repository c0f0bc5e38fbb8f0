// SUSTITUTO de Alfresco: cliente de servicios web sobre un repositorio en memoria (stubs/alfresco-ws). No es codigo de Alfresco.

package org.alfresco.webservice.util;

public class Constants {

	public static final String NAMESPACE_CONTENT_MODEL = "http://www.alfresco.org/model/content/1.0";

	public static final String ASPECT_VERSIONABLE = createQNameString(NAMESPACE_CONTENT_MODEL, "versionable");
	public static final String PROP_NAME = createQNameString(NAMESPACE_CONTENT_MODEL, "name");
	public static final String PROP_CONTENT = createQNameString(NAMESPACE_CONTENT_MODEL, "content");
	public static final String ASSOC_CONTAINS = createQNameString(NAMESPACE_CONTENT_MODEL, "contains");

	/** QName en formato {espacio de nombres}nombre */
	public static String createQNameString(String namespace, String name) {
		return "{" + namespace + "}" + name;
	}
}
