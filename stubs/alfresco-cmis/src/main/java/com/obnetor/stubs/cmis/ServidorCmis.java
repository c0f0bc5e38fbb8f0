// SUSTITUTO del servidor CMIS de Alfresco (stubs/alfresco-cmis): no es Alfresco.

package com.obnetor.stubs.cmis;

import java.io.FileInputStream;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

import org.apache.chemistry.opencmis.commons.PropertyIds;
import org.apache.chemistry.opencmis.commons.enums.CmisVersion;
import org.apache.chemistry.opencmis.commons.impl.dataobjects.PropertiesImpl;
import org.apache.chemistry.opencmis.commons.impl.dataobjects.PropertyIdImpl;
import org.apache.chemistry.opencmis.commons.impl.dataobjects.PropertyStringImpl;
import org.apache.chemistry.opencmis.commons.server.CallContext;
import org.apache.chemistry.opencmis.commons.server.CmisService;
import org.apache.chemistry.opencmis.inmemory.server.InMemoryServiceFactoryImpl;
import org.apache.chemistry.opencmis.server.impl.CallContextImpl;
import org.apache.chemistry.opencmis.server.impl.browser.CmisBrowserBindingServlet;
import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.servlet.ServletContextHandler;
import org.eclipse.jetty.servlet.ServletHolder;

/**
 * Arranca Jetty en el host, puerto y ruta de la URL del enlace browser, con el servlet de OpenCMIS
 * sobre el repositorio InMemory (modelo de alfresco-types.xml) envuelto en AlfrescoCmisService.
 * Como Alfresco, el repositorio trae de serie la carpeta /Shared. El repositorio InMemory no comprueba claves.
 */
public class ServidorCmis {

	/** Fabrica de servicios: los de InMemory, envueltos con lo que aporta Alfresco */
	public static class Fabrica extends InMemoryServiceFactoryImpl {
		@Override
		public CmisService getService(CallContext context) {
			return new AlfrescoCmisService(super.getService(context));
		}
	}

	public static Server arrancar(String url) throws Exception {
		Map<String, String> settings = new HashMap<String, String>();
		settings.put("InMemoryServer.RepositoryId", "alfresco");
		settings.put("InMemoryServer.TypeDefinitionsFile", "alfresco-types.xml");
		settings.put("RepositoryFiller.Enable", "false");
		Fabrica fabrica = new Fabrica();
		fabrica.init(settings);

		CallContextImpl sistema = new CallContextImpl(CallContext.BINDING_BROWSER, CmisVersion.CMIS_1_1, "alfresco", null, null, null, fabrica, null);
		sistema.put(CallContext.USERNAME, "system");
		CmisService servicio = fabrica.getService(sistema);
		PropertiesImpl shared = new PropertiesImpl();
		shared.addProperty(new PropertyIdImpl(PropertyIds.OBJECT_TYPE_ID, "cmis:folder"));
		shared.addProperty(new PropertyStringImpl(PropertyIds.NAME, "Shared"));
		servicio.createFolder("alfresco", shared, servicio.getRepositoryInfo("alfresco", null).getRootFolderId(), null, null, null, null);

		URI uri = URI.create(url);
		ServletContextHandler contexto = new ServletContextHandler();
		contexto.setContextPath("/");
		contexto.setAttribute("org.apache.chemistry.opencmis.servicesfactory", fabrica);
		ServletHolder servlet = new ServletHolder(new CmisBrowserBindingServlet());
		servlet.setInitParameter("cmisVersion", "1.1");
		servlet.setInitParameter("callContextHandler", "org.apache.chemistry.opencmis.server.shared.BasicAuthCallContextHandler");
		contexto.addServlet(servlet, uri.getPath() + "/*");

		Server server = new Server(new InetSocketAddress(uri.getHost(), uri.getPort()));
		server.setHandler(contexto);
		server.start();
		return server;
	}

	/**
	 * @param args
	 *        Fichero repository.properties: se sirve en gestor.documental.alfresco.cmis.endpoint.address
	 */
	public static void main(String[] args) throws Exception {
		Properties configuracion = new Properties();
		try (InputStream in = new FileInputStream(args[0])) {
			configuracion.load(in);
		}
		String url = configuracion.getProperty("gestor.documental.alfresco.cmis.endpoint.address").trim();
		Server server = arrancar(url);
		System.out.println("Servidor CMIS sustituto de Alfresco en " + url);
		server.join();
	}
}
