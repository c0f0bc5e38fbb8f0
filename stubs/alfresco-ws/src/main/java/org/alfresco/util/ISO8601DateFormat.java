// SUSTITUTO de Alfresco: cliente de servicios web sobre un repositorio en memoria (stubs/alfresco-ws). No es codigo de Alfresco.

package org.alfresco.util;

import java.text.SimpleDateFormat;
import java.util.Date;

public class ISO8601DateFormat {

	/** Fecha en formato ISO 8601, p.ej. 2020-05-31T10:00:00.000+02:00 */
	public static String format(Date date) {
		return new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSXXX").format(date);
	}
}
