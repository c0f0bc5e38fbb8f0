// SUSTITUTO de Alfresco: cliente de servicios web sobre un repositorio en memoria (stubs/alfresco-ws). No es codigo de Alfresco.

package org.alfresco.webservice.util;

import org.apache.axis.AxisFault;

/**
 * Base de los errores que devuelven los servicios: el mensaje va en message1.
 */
public class Fault extends AxisFault {

	private static final long serialVersionUID = 1L;

	private final String message1;

	public Fault(String message1) {
		super(message1);
		this.message1 = message1;
	}

	public String getMessage1() {
		return message1;
	}
}
