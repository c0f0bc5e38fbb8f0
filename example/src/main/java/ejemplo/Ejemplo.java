/*
 * Runs the same sequence against the CMIS and the web-service implementations of
 * IRepositoryService and prints each result: it creates a folder, uploads a text document with one
 * custom metadata value into it, downloads that document by the uuid the upload returned, then
 * reads two of its metadata values.
 */
package ejemplo;

import com.obnetor.repository.exceptions.RepositoryException;
import com.obnetor.repository.implementations.alfresco.api.cmis.AlfCMISRepoContentService;
import com.obnetor.repository.implementations.alfresco.api.ws.AlfWSRepoContentService;
import com.obnetor.repository.interfaces.IRepositoryService;
import com.obnetor.repository.objects.Parameters;

import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Ejemplo de uso de la libreria: con cada implementacion, configurada con repository.properties,
 * crea una carpeta, sube un documento, lo descarga y lee sus metadatos.
 * La implementacion CMIS necesita el servidor CMIS arrancado (ver README).
 */
public class Ejemplo {

	public static void main(String[] args) throws Exception {
		// The millisecond timestamp makes the folder name differ from one run to the next, so a
		// rerun does not try to create a folder name that already exists in the same parent.
		String carpeta = "Ejemplo_" + System.currentTimeMillis();
		// For CMIS the folder goes under /Shared, which the CMIS stub server creates at startup;
		// for web services the parent is empty, meaning the repository root.
		probar("CMIS", new AlfCMISRepoContentService(), "/Shared", carpeta);
		probar("Servicios web", new AlfWSRepoContentService(), "", carpeta);
	}

	private static void probar(String api, IRepositoryService servicio, String padre, String carpeta) throws RepositoryException {
		Parameters nodo = new Parameters();
		// An empty parent becomes "/" for the folder, but the document path below is built by
		// plain concatenation: "" gives "/Ejemplo_<ms>" and "/Shared" gives
		// "/Shared/Ejemplo_<ms>".
		nodo.setPath(padre.isEmpty() ? "/" : padre);
		nodo.setNodeName(carpeta);
		nodo.setNodeType("TYPE_FOLDER");
		String[] creada = servicio.createNode(nodo);
		System.out.println("[" + api + "] Carpeta creada: " + creada[1] + " (" + creada[0] + ")");

		Parameters documento = new Parameters();
		documento.setPath(padre + "/" + carpeta);
		documento.setNodeName("hola.txt");
		documento.setNodeType("TYPE_DOCUMENTO");
		documento.setContentType("text/plain");
		documento.setContent(("Hola desde " + api).getBytes(StandardCharsets.UTF_8));
		// setMetadata takes a HashMap and Map.of is immutable, so the pairs are copied into a new
		// HashMap.
		documento.setMetadata(new HashMap<String, Object>(Map.of("doc_id", "DOC-1")));
		String uuid = servicio.uploadDocument(documento);
		System.out.println("[" + api + "] Documento subido: " + uuid);

		Parameters consulta = new Parameters();
		consulta.setUuids(List.of(uuid));
		// The download result is keyed by uuid, so the one requested document is looked up with
		// the id that the upload returned.
		byte[] contenido = servicio.downloadDocuments(consulta).get(uuid);
		System.out.println("[" + api + "] Contenido descargado: " + new String(contenido, StandardCharsets.UTF_8));
		// The query object is reused, so its uuid list still applies; only the property names are
		// added for the metadata call.
		consulta.setPropertiesNames(Set.of("name", "doc_id"));
		System.out.println("[" + api + "] Metadatos: " + servicio.getMetadata(consulta));
	}
}
