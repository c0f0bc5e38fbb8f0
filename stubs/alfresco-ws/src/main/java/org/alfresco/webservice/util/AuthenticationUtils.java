// SUSTITUTO de Alfresco: cliente de servicios web sobre un repositorio en memoria (stubs/alfresco-ws). No es codigo de Alfresco.

package org.alfresco.webservice.util;

import org.alfresco.webservice.authentication.AuthenticationFault;

/**
 * Sesion del hilo actual. Sustituto del inicio de sesion: acepta cualquier usuario con clave.
 */
public class AuthenticationUtils {

	private static final ThreadLocal<String> TICKET = new ThreadLocal<String>();

	public static void startSession(String username, String password) throws AuthenticationFault {
		TICKET.set(MemoryStore.abrirSesion(username, password));
	}

	public static void endSession() {
		MemoryStore.cerrarSesion(TICKET.get());
		TICKET.remove();
	}

	public static String getTicket() {
		return TICKET.get();
	}
}
