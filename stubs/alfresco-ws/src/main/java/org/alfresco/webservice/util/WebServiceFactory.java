// SUSTITUTO de Alfresco: cliente de servicios web sobre un repositorio en memoria (stubs/alfresco-ws). No es codigo de Alfresco.

package org.alfresco.webservice.util;

import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.URI;

import org.alfresco.webservice.accesscontrol.AccessControlServiceSoapBindingStub;
import org.alfresco.webservice.action.ActionServiceSoapBindingStub;
import org.alfresco.webservice.authoring.AuthoringServiceSoapBindingStub;
import org.alfresco.webservice.content.ContentServiceSoapBindingStub;
import org.alfresco.webservice.repository.RepositoryServiceSoapBindingStub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

/**
 * Servicios del repositorio en memoria. Al fijar la direccion se atiende en su host y puerto la
 * subida por HTTP PUT: .../{uuid}/cm:{nombre}?ticket={ticket} escribe el contenido de ese nodo.
 */
public class WebServiceFactory {

	private static final RepositoryServiceSoapBindingStub REPOSITORY = new RepositoryServiceSoapBindingStub();
	private static final ContentServiceSoapBindingStub CONTENT = new ContentServiceSoapBindingStub();
	private static final AuthoringServiceSoapBindingStub AUTHORING = new AuthoringServiceSoapBindingStub();
	private static final ActionServiceSoapBindingStub ACTION = new ActionServiceSoapBindingStub();
	private static final AccessControlServiceSoapBindingStub ACCESS_CONTROL = new AccessControlServiceSoapBindingStub();

	private static String endpointAddress = null;
	private static HttpServer servidor = null;

	/**
	 * Unlike the real factory, which only records the address, setting it here also starts an HTTP
	 * listener on that host and port to take content uploads. The listener is rebuilt only when
	 * the port changes; a new host with the same port keeps the old one.
	 */
	public static synchronized void setEndpointAddress(String address) {
		endpointAddress = address;
		URI uri = URI.create(address);
		if (servidor != null && servidor.getAddress().getPort() == uri.getPort())
			return;
		try {
			if (servidor != null)
				servidor.stop(0);
			servidor = HttpServer.create(new InetSocketAddress(uri.getHost(), uri.getPort()), 0);
			servidor.createContext("/", WebServiceFactory::subir);
			// Arrancado desde un hilo demonio para que su hilo tampoco impida terminar al programa
			Thread arranque = new Thread(servidor::start);
			arranque.setDaemon(true);
			arranque.start();
			arranque.join();
		} catch (IOException | InterruptedException e) {
			System.err.println("No se pudo atender la subida de ficheros en " + address + ": " + e);
		}
	}

	public static String getEndpointAddress() {
		return endpointAddress;
	}

	private static void subir(HttpExchange exchange) throws IOException {
		String[] tramos = exchange.getRequestURI().getPath().split("/");
		String query = exchange.getRequestURI().getQuery();
		MemoryStore.Nodo nodo = tramos.length < 2 ? null : MemoryStore.nodo(tramos[tramos.length - 2]);
		int code = 200;
		if (!"PUT".equals(exchange.getRequestMethod()))
			code = 405;
		else if (query == null || !query.startsWith("ticket=") || MemoryStore.usuario(query.substring(7)) == null)
			code = 401;
		else if (nodo == null)
			code = 404;
		else
			try (InputStream in = exchange.getRequestBody()) {
				MemoryStore.escribirContenido(nodo, in.readAllBytes());
			}
		exchange.sendResponseHeaders(code, -1);
		exchange.close();
	}

	public static RepositoryServiceSoapBindingStub getRepositoryService() {
		return REPOSITORY;
	}

	public static ContentServiceSoapBindingStub getContentService() {
		return CONTENT;
	}

	public static AuthoringServiceSoapBindingStub getAuthoringService() {
		return AUTHORING;
	}

	public static ActionServiceSoapBindingStub getActionService() {
		return ACTION;
	}

	public static AccessControlServiceSoapBindingStub getAccessControlService() {
		return ACCESS_CONTROL;
	}
}
