/*
 * Static helpers shared by the tests of both implementations: they build Parameters for common
 * calls on any IRepositoryService, encode and decode contents as UTF-8, read a single metadata
 * value and check for an expected repository error message.
 */
package com.obnetor.repository.implementations.alfresco;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import com.obnetor.repository.exceptions.RepositoryException;
import com.obnetor.repository.interfaces.IRepositoryService;
import com.obnetor.repository.objects.Parameters;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;

/**
 * Ayudas comunes de las pruebas de las dos implementaciones.
 */
public class Pruebas {

	/**
	 * Returns createNode's array unchanged; callers read index 0 as the new folder's uuid and
	 * index 1 as its path.
	 */
	public static String[] carpeta(IRepositoryService servicio, String ruta, String nombre) throws RepositoryException {
		Parameters p = new Parameters();
		p.setPath(ruta);
		p.setNodeName(nombre);
		p.setNodeType("TYPE_FOLDER");
		return servicio.createNode(p);
	}

	public static String subir(IRepositoryService servicio, String ruta, String nombre, String texto) throws RepositoryException {
		Parameters p = new Parameters();
		p.setPath(ruta);
		p.setNodeName(nombre);
		p.setNodeType("TYPE_DOCUMENTO");
		p.setContentType("text/plain");
		// Encoded as UTF-8 and decoded the same way by texto, so text round trips unchanged.
		p.setContent(texto.getBytes(StandardCharsets.UTF_8));
		return servicio.uploadDocument(p);
	}

	public static Parameters uuids(String... uuids) {
		Parameters p = new Parameters();
		// Copied into an ArrayList so the list can grow, unlike the fixed-size list from
		// Arrays.asList.
		p.setUuids(new ArrayList<String>(Arrays.asList(uuids)));
		return p;
	}

	public static String texto(byte[] datos) {
		return new String(datos, StandardCharsets.UTF_8);
	}

	public static Object metadato(IRepositoryService servicio, String uuid, String nombre) throws RepositoryException {
		Parameters p = uuids(uuid);
		p.setPropertiesNames(new HashSet<String>(Arrays.asList(nombre)));
		// Requests only the one property and returns its value, or null if the map lacks it.
		return servicio.getMetadata(p).get(nombre);
	}

	public interface Llamada {
		void ejecutar() throws Exception;
	}

	/**
	 * Passes only when the call throws a RepositoryException with exactly this message; the
	 * AssertionError from fail is not caught, and other exceptions propagate to the test.
	 */
	public static void esperarError(Llamada llamada, String mensaje) throws Exception {
		try {
			llamada.ejecutar();
			fail("Se esperaba: " + mensaje);
		} catch (RepositoryException e) {
			assertEquals(mensaje, e.getMessage());
		}
	}
}
