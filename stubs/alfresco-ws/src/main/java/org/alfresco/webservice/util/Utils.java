// SUSTITUTO de Alfresco: cliente de servicios web sobre un repositorio en memoria (stubs/alfresco-ws). No es codigo de Alfresco.

package org.alfresco.webservice.util;

import org.alfresco.webservice.types.NamedValue;

public class Utils {

	public static NamedValue createNamedValue(String name, String value) {
		return new NamedValue(name, Boolean.FALSE, value, null);
	}

	public static NamedValue createNamedValue(String name, String[] values) {
		return new NamedValue(name, Boolean.TRUE, null, values);
	}
}
