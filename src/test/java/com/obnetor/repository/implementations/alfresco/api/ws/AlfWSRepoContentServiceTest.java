/*
 * Runs the Alfresco web-service repository client through its folder, document, version, metadata,
 * aspect, group and permission operations. A single static service instance is shared by all
 * tests. Before each test a fresh folder /BaseN is created under the root, so tests never see each
 * other's nodes. Paths go into the service in the short form (/Base1/Sub). They come back in the
 * full form returned by createNode or carpeta, with cm:-prefixed segments. The static counter also
 * keeps group names and H2 row ids distinct, because groups and database rows outlive a single
 * test.
 */
package com.obnetor.repository.implementations.alfresco.api.ws;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import static com.obnetor.repository.implementations.alfresco.Pruebas.*;

import com.obnetor.repository.implementations.alfresco.BaseDatos;
import com.obnetor.repository.objects.NodeProperties;
import com.obnetor.repository.objects.Parameters;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Pruebas de AlfWSRepoContentService contra el sustituto en memoria del cliente de servicios web
 * de Alfresco (stubs/alfresco-ws) y la base de datos sustituta (H2).
 */
public class AlfWSRepoContentServiceTest {

	/**
	 * Namespace prefixes the service puts in front of custom and content-model names; assertions
	 * build expected qualified names from them.
	 */
	private static final String CUSTOM = AlfWSRepoContentService.CUSTOM_MODEL_NAMESPACE;
	private static final String CM = AlfWSRepoContentService.ALFRESCO_MODEL_CONTENT_NAMESPACE;

	/**
	 * Built once per class, so its repository state accumulates across tests; only the per-test
	 * base folder isolates them.
	 */
	private static AlfWSRepoContentService ws;
	/**
	 * Static because JUnit creates a new test instance per method; an instance field would restart
	 * at 0 and every test would reuse /Base1.
	 */
	private static int contador = 0;

	/** Carpeta de cada prueba: ruta relativa (/BaseN), uuid y ruta completa */
	private String base;
	private String baseUuid;
	private String baseRuta;

	@BeforeClass
	public static void servicio() throws Exception {
		// Relative path, so tests must run with the project root as working directory.
		ws = new AlfWSRepoContentService("src/main/resources/repository.properties");
	}

	@Before
	public void carpetaBase() throws Exception {
		// The third test run, for example, gets /Base3, and substring(1) passes "Base3" as the
		// node name under "/".
		base = "/Base" + (++contador);
		// Element 0 is the uuid and element 1 is the full path, as the following two assignments
		// show.
		String[] creada = carpeta(ws, "/", base.substring(1));
		baseUuid = creada[0];
		baseRuta = creada[1];
	}

	@Test
	public void conexion() throws Exception {
		assertTrue(ws.testConnection(new Parameters()));
	}

	@Test
	public void hijosDeUnaCarpeta() throws Exception {
		String sub = carpeta(ws, base, "Sub")[0];
		String doc = subir(ws, base, "a.txt", "A");
		// Compared as sets because the order of returned children is not asserted.
		assertEquals(new HashSet<String>(Arrays.asList(sub, doc)), new HashSet<String>(ws.recoveryChilds(uuids(baseUuid), true)));
	}

	@Test
	public void crearCarpetaYLocalizarla() throws Exception {
		Parameters p = new Parameters();
		p.setPath(base);
		p.setNodeName("Mi Carpeta");
		p.setNodeType("TYPE_EXP");
		String[] creada = ws.createNode(p);
		// The space in the requested name becomes an underscore in the stored path segment.
		assertEquals(baseRuta + "/cm:Mi_Carpeta", creada[1]);
		// Folders created as TYPE_EXP carry the content-model titled aspect.
		assertTrue(ws.recoveryAspects(uuids(creada[0])).get(creada[0]).contains(CM + "titled"));
		assertEquals(creada[1], ws.getNodePath(creada[0]));
		assertTrue(ws.existsNodeByPath(creada[1]));
		assertFalse(ws.existsNodeByPath(baseRuta + "/cm:Otra"));

		// getFolderUuid looks up path plus name, so it needs the underscored stored name; an
		// absent folder yields null instead of an exception.
		p.setNodeName("Mi_Carpeta");
		assertEquals(creada[0], ws.getFolderUuid(p));
		p.setNodeName("Otra");
		assertNull(ws.getFolderUuid(p));

		p.setPaths(Arrays.asList(base + "/Mi_Carpeta", base + "/Otra"));
		// Paths that do not exist are left out of the map rather than mapped to null, so two paths
		// give one entry.
		HashMap<String, String> uris = ws.getNodesUrisByPaths(p);
		assertEquals(1, uris.size());
		assertEquals(creada[0], uris.get(base + "/Mi_Carpeta"));
	}

	@Test
	public void borrarPorRutaYPorUuids() throws Exception {
		String[] porRuta = carpeta(ws, base, "PorRuta");
		String doc = subir(ws, base, "a.txt", "A");
		// One call removes both the uuid-listed document and the folder at the path; the base
		// folder itself must survive.
		Parameters p = uuids(doc);
		p.setPath(base + "/PorRuta");
		ws.deleteNode(p);
		assertFalse(ws.existsNodeByPath(porRuta[1]));
		assertNull(ws.getNodePath(doc));
		assertTrue(ws.existsNodeByPath(baseRuta));
	}

	@Test
	public void moverCarpetaEnteraOSuContenido() throws Exception {
		String[] origen = carpeta(ws, base, "Origen");
		String[] destino = carpeta(ws, base, "Destino");
		String carpeta = carpeta(ws, base + "/Origen", "Movida")[0];
		subir(ws, base + "/Origen/Movida", "a.txt", "A");
		Parameters p = new Parameters();
		// The list is read as [origin, destination], and the node name picks the child of the
		// origin to move.
		p.setPaths(Arrays.asList(origen[1], destino[1]));
		p.setNodeName("Movida");
		ws.moveNode(p);
		assertEquals(destino[1] + "/cm:Movida", ws.getNodePath(carpeta));
		assertTrue(ws.existsNodeByPath(destino[1] + "/cm:Movida/cm:a.txt"));

		// El destino ya tiene la carpeta: se mueve solo su contenido
		carpeta(ws, base + "/Origen", "Movida");
		// A new Movida with a document is recreated in Origen while Destino already holds one, so
		// only b.txt is moved into the existing folder.
		String doc = subir(ws, base + "/Origen/Movida", "b.txt", "B");
		ws.moveNode(p);
		assertEquals(destino[1] + "/cm:Movida/cm:b.txt", ws.getNodePath(doc));
	}

	@Test
	public void subirActualizarYDescargar() throws Exception {
		Parameters p = new Parameters();
		p.setPath(base);
		p.setNodeName("a.txt");
		p.setNodeType("TYPE_DOCUMENTO");
		p.setContentType("text/plain");
		p.setContent("uno".getBytes());
		// Metadata is given by short names such as doc_id; the service resolves them to qualified
		// properties.
		p.setMetadata(new HashMap<String, Object>(Map.of("doc_id", "D-1")));
		String doc = ws.uploadDocument(p);
		assertEquals("D-1", metadato(ws, doc, "doc_id"));
		assertEquals("a.txt", metadato(ws, doc, "name"));
		// Uploaded documents get the versionable, titled and author aspects.
		assertTrue(ws.recoveryAspects(uuids(doc)).get(doc).containsAll(
				Arrays.asList(CM + "versionable", CM + "titled", CM + "author")));

		Parameters update = uuids(doc);
		update.setContent("dos".getBytes());
		ws.updateDocument(update);
		// Each update creates a version: the upload is 1.0 and the update 1.1, as the version map
		// below confirms.
		assertEquals("dos", texto(ws.downloadDocuments(uuids(doc)).get(doc)));

		Parameters porRuta = new Parameters();
		porRuta.setPath(base + "/a.txt");
		// A document path keys the result by that same path.
		assertEquals("dos", texto(ws.downloadDocuments(porRuta).get(base + "/a.txt")));
		porRuta.setPath(base);
		// A folder path keys the result by the names of its documents instead.
		assertEquals("dos", texto(ws.downloadDocuments(porRuta).get("a.txt")));

		Map<String, byte[]> versiones = ws.downloadDocumentVersions(uuids(doc));
		assertEquals(2, versiones.size());
		assertEquals("uno", texto(versiones.get("1.0")));
		assertEquals("dos", texto(versiones.get("1.1")));
	}

	@Test
	public void actualizarUnaCarpetaNoCambiaNada() throws Exception {
		Parameters p = uuids(baseUuid);
		p.setContent("x".getBytes());
		ws.updateDocument(p);
		// Content sent to a folder is ignored, and downloading the folder returns an empty byte
		// array.
		assertEquals(0, ws.downloadDocuments(uuids(baseUuid)).get(baseUuid).length);
	}

	@Test
	public void informacionDeUnDocumentoPorRuta() throws Exception {
		String doc = subir(ws, base, "a.txt", "uno");
		Parameters update = uuids(doc);
		update.setContent("dos".getBytes());
		ws.updateDocument(update);

		Parameters p = new Parameters();
		p.setPath(base + "/a.txt");
		// Requested names come back as keys even without a value, which is why doc_id is present
		// but null.
		p.setPropertiesNames(new HashSet<String>(Arrays.asList("name", "doc_id")));
		NodeProperties info = ws.getDocumentInfoByPath(p);
		assertEquals(doc, info.getUuid());
		assertEquals(CUSTOM + "TipoDocumento", info.getType());
		assertEquals("dos", texto(info.getContent()));
		assertEquals("a.txt", info.getProperties().get("name"));
		assertTrue(info.getProperties().containsKey("doc_id"));
		assertNull(info.getProperties().get("doc_id"));

		// A version label selects historic content; an unknown label throws with the label quoted
		// in the message.
		p.setVersion("1.0");
		assertEquals("uno", texto(ws.getDocumentInfoByPath(p).getContent()));
		p.setVersion("7.0");
		esperarError(() -> ws.getDocumentInfoByPath(p), "No existe la version especificada '7.0'.");

		p.setVersion(null);
		p.setPath(base);
		// A folder path, like a missing path below, returns null instead of throwing.
		assertNull(ws.getDocumentInfoByPath(p));
		p.setPath(base + "/b.txt");
		assertNull(ws.getDocumentInfoByPath(p));
	}

	@Test
	public void documentosDeUnaCarpetaTipada() throws Exception {
		Parameters p = new Parameters();
		p.setPath(base);
		p.setNodeName("Exp");
		p.setNodeType("TYPE_EXP");
		ws.createNode(p);
		String a = subir(ws, base + "/Exp", "a.txt", "A");
		String b = subir(ws, base + "/Exp", "b.txt", "B");
		p.setPath(base + "/Exp");
		assertEquals("A", texto(ws.downloadDocuments(p).get("a.txt")));
		// The boolean chooses the key: true keys by document name, false by uuid.
		Map<String, byte[]> porNombre = ws.downloadDocumentsInFolder(p, true);
		assertEquals("A", texto(porNombre.get("a.txt")));
		assertEquals("B", texto(porNombre.get("b.txt")));
		Map<String, byte[]> porUuid = ws.downloadDocumentsInFolder(p, false);
		assertEquals("A", texto(porUuid.get(a)));
		assertEquals("B", texto(porUuid.get(b)));
		assertEquals(new HashSet<String>(Arrays.asList("a.txt", "b.txt")), new HashSet<String>(ws.getDocumentsNamesInFolder(p)));
	}

	@Test
	public void moverDocumentosCambiandoTipoNombreYMetadatos() throws Exception {
		String[] destino = carpeta(ws, base, "Destino");
		String doc = subir(ws, base, "a.txt", "A");
		Parameters p = uuids(doc);
		p.setPath(base + "/Destino");
		// Type, name and metadata can change in one move; the name and metadata maps are keyed by
		// the source uuid.
		p.setNodeType("TYPE_DOC_ASIENTO");
		p.setNodesNamesMap(new HashMap<String, String>(Map.of(doc, "b.txt")));
		p.setNodesMetadataMap(new HashMap<String, HashMap<String, Object>>(Map.of(doc, new HashMap<String, Object>(Map.of("doc_id", "D-2")))));
		ws.moveDocuments(p);
		assertEquals(destino[1] + "/cm:b.txt", ws.getNodePath(doc));
		assertEquals("D-2", metadato(ws, doc, "doc_id"));
		assertEquals(CUSTOM + "TipoDocumentoAsiento", ws.recoveryMetadata(uuids(doc), false).get(doc).getType());
	}

	@Test
	public void copiarDocumentosConNombreNuevo() throws Exception {
		String[] destino = carpeta(ws, base, "Destino");
		String doc = subir(ws, base, "a.txt", "A");
		Parameters p = uuids(doc);
		p.setPath(base + "/Destino");
		p.setNodesNamesMap(new HashMap<String, String>(Map.of(doc, "copia.txt")));
		p.setNodesMetadataMap(new HashMap<String, HashMap<String, Object>>(Map.of(doc, new HashMap<String, Object>(Map.of("doc_id", "D-3")))));
		// The result maps each source uuid to the uuid of its copy.
		String copia = ws.copyDocuments(p).get(doc);
		assertEquals(destino[1] + "/cm:copia.txt", ws.getNodePath(copia));
		assertEquals("D-3", metadato(ws, copia, "doc_id"));
		// Metadata given for the copy is not written to the original, and the original stays in
		// place.
		assertNull(metadato(ws, doc, "doc_id"));
		assertEquals("A", texto(ws.downloadDocuments(uuids(copia)).get(copia)));
		assertEquals(baseRuta + "/cm:a.txt", ws.getNodePath(doc));

		// Otra copia con el mismo nombre en el mismo destino: queda sin uuid
		HashMap<String, String> repetida = ws.copyDocuments(p);
		assertTrue(repetida.containsKey(doc));
		// The key is present with a null value when the copy could not be created.
		assertNull(repetida.get(doc));
	}

	@Test
	public void subirFicheroGrande() throws Exception {
		String doc = subir(ws, base, "a.txt", "A");
		File fichero = File.createTempFile("grande", ".txt");
		Files.write(fichero.toPath(), "contenido grande".getBytes());
		// The upload returns 200 and deletes the temporary file afterwards.
		assertEquals(200, ws.uploadLargeFile(uuids(doc), fichero));
		assertFalse(fichero.exists());
		assertEquals("contenido grande", texto(ws.downloadDocuments(uuids(doc)).get(doc)));
	}

	@Test
	public void permisosConClaveYSinClave() throws Exception {
		// Groups persist in the shared service, so the counter suffix avoids clashing with groups
		// created by earlier tests.
		String grupo = "LECTORES" + contador;
		ws.createGroups(new String[] { grupo });
		ws.addUsersToGroup(new String[] { "luis" }, grupo);
		String doc = subir(ws, base, "a.txt", "A");
		String otro = subir(ws, base, "b.txt", "B");
		Parameters asignar = uuids(doc);
		asignar.setGroups(new String[] { grupo });
		asignar.setUsers(new String[] { "ana" });
		asignar.setPermissions(new Integer[] { Parameters.LECTOR, Parameters.EDITOR });
		// After assignment, ana holds both read and edit, while luis, through the group, holds
		// only read, as the checks below show.
		ws.assignPermissions(asignar);

		Parameters p = uuids(doc, otro);
		p.setUsername("ana");
		// Supplying a password sends the check through the service as that user.
		p.setPassword("clave");
		p.setPermission(Parameters.LECTOR);
		assertEquals(Map.of(doc, true, otro, false), ws.hasPermissions(p));
		p.setPermission(Parameters.EDITOR);
		assertEquals(Map.of(doc, true, otro, false), ws.hasPermissions(p));
		p.setPermission(Parameters.LECTOR);
		p.setUsername("luis");
		assertEquals(Map.of(doc, true, otro, false), ws.hasPermissions(p));
		p.setPermission(Parameters.EDITOR);
		assertEquals(Map.of(doc, false, otro, false), ws.hasPermissions(p));
		p.setPermission(Parameters.DIRECTOR);
		assertEquals(Map.of(doc, false, otro, false), ws.hasPermissions(p));

		// Sin clave se consulta la base de datos de Alfresco
		BaseDatos.ejecutar("INSERT INTO alf_node VALUES (" + contador + ", '" + otro + "', " + contador + ", 1)",
				"INSERT INTO alf_acl_member VALUES (" + contador + ", " + contador + ", 0)",
				"INSERT INTO alf_access_control_entry VALUES (" + contador + ", 1, " + contador + ")",
				"MERGE INTO alf_permission KEY (id) VALUES (1, 'Consumer')",
				"INSERT INTO alf_authority VALUES (" + contador + ", 'GROUP_" + grupo + "')");
		// A fresh Parameters drops the password, so the check uses the H2 rows above. Those rows
		// grant Consumer only on otro to luis's group, which flips the result to doc false and
		// otro true.
		p = uuids(doc, otro);
		p.setUsername("luis");
		p.setPermission(Parameters.LECTOR);
		assertEquals(Map.of(doc, false, otro, true), ws.hasPermissions(p));
	}

	@Test
	public void permisosEnBaseDeDatosSegunElRol() throws Exception {
		String grupo = "EDITORES" + contador;
		ws.createGroups(new String[] { grupo });
		ws.addUsersToGroup(new String[] { "eva" }, grupo);
		String doc = subir(ws, base, "a.txt", "A");
		// Ids come from the counter so rows from different tests do not collide; MERGE lets
		// several tests declare the same permission id.
		BaseDatos.ejecutar("INSERT INTO alf_node VALUES (" + contador + ", '" + doc + "', " + contador + ", 1)",
				"INSERT INTO alf_acl_member VALUES (" + contador + ", " + contador + ", 0)",
				"INSERT INTO alf_access_control_entry VALUES (" + contador + ", 2, " + contador + ")",
				"MERGE INTO alf_permission KEY (id) VALUES (2, 'Editor')",
				"INSERT INTO alf_authority VALUES (" + contador + ", 'GROUP_" + grupo + "')");
		Parameters p = uuids(doc);
		// hasPermissionsBD checks the user named here rather than a login user.
		p.setUserConsult("eva");
		p.setPermission(Parameters.EDITOR);
		assertEquals(Map.of(doc, true), ws.hasPermissionsBD(p));
		p.setPermission(Parameters.COLABORADOR);
		// Editor granted on the node matches EDITOR only; COLABORADOR and DIRECTOR are both false.
		assertEquals(Map.of(doc, false), ws.hasPermissionsBD(p));
		p.setPermission(Parameters.DIRECTOR);
		assertEquals(Map.of(doc, false), ws.hasPermissionsBD(p));
		p.setPermission(0);
		// A permission of 0 counts as unset and is rejected.
		esperarError(() -> ws.hasPermissionsBD(p), "Debe especificar el permiso a comprobar.");

		// Filtro por tipo de nodo y usuario sin grupos
		BaseDatos.ejecutar("MERGE INTO alf_qname KEY (id) VALUES (1, '" + CUSTOM + "TipoDocumento')");
		p.setPermission(Parameters.EDITOR);
		p.setNodeType("TYPE_DOCUMENTO");
		p.setNodesTypes(Arrays.asList("TYPE_DOCUMENTO"));
		// With a node type and a type filter, the node passes only if its qname, mapped to
		// TipoDocumento by the alf_qname row, is in the filter.
		assertEquals(Map.of(doc, true), ws.hasPermissionsBD(p));
		p.setNodesTypes(Arrays.asList("TYPE_CONTENT"));
		assertEquals(Map.of(doc, false), ws.hasPermissionsBD(p));
		p.setNodeType(null);
		p.setUserConsult("nadie");
		// A user with no groups finds no matching entries and gets false.
		assertEquals(Map.of(doc, false), ws.hasPermissionsBD(p));
	}

	@Test
	public void asignarPermisosAUsuariosSeHereda() throws Exception {
		String[] carpeta = carpeta(ws, base, "Privada");
		String doc = subir(ws, base + "/Privada", "a.txt", "A");
		Parameters asignar = uuids(carpeta[0]);
		asignar.setUsers(new String[] { "ana" });
		asignar.setPermissions(new Integer[] { Parameters.EDITOR });
		ws.assignPermissions(asignar);

		Parameters p = uuids(doc);
		p.setUsername("ana");
		p.setPassword("clave");
		p.setPermission(Parameters.EDITOR);
		// Permission granted on the folder is inherited by the document inside it.
		assertTrue(ws.hasPermissions(p).get(doc));
		p.setUsername("otro");
		assertFalse(ws.hasPermissions(p).get(doc));
	}

	@Test
	public void gruposYSusAntecesores() throws Exception {
		String a = "A" + contador, b = "B" + contador, c = "C" + contador;
		ws.createGroups(new String[] { a, b, c });
		ws.addUsersToGroup(new String[] { "GROUP_" + b }, a);
		ws.addUsersToGroup(new String[] { "GROUP_" + c }, b);
		// Builds the chain C in B in A, with pepe as a member of C.
		ws.addUsersToGroup(new String[] { "pepe" }, c);

		// getGroups returns only the direct parents, while getAuthorizedGroups returns every
		// ancestor ordered from the top.
		assertArrayEquals(new String[] { "GROUP_" + b }, ws.getGroups(c));
		assertEquals(Arrays.asList("GROUP_" + a, "GROUP_" + b), ws.getAuthorizedGroups(c));
		Parameters p = new Parameters();
		p.setUserConsult("pepe");
		assertEquals(new HashSet<String>(Arrays.asList("GROUP_" + a, "GROUP_" + b, "GROUP_" + c)),
				new HashSet<String>(Arrays.asList(ws.getUserGroups(p))));
		// The ordered variant lists from the outermost group down to the user's own group.
		assertEquals(Arrays.asList("GROUP_" + a, "GROUP_" + b, "GROUP_" + c), ws.getUserAllGroups(p));

		ws.deleteGroups(new String[] { a });
		// Removing A removes B's only parent.
		assertEquals(0, ws.getGroups(b).length);
	}

	@Test
	public void anadirYQuitarAspectos() throws Exception {
		Parameters p = uuids(baseUuid);
		// The short aspect name resolves to the custom AspectoExpediente qualified name.
		p.setAspects(Arrays.asList("ASPECT_EXPEDIENTE"));
		ws.addAspects(p);
		assertTrue(ws.recoveryAspects(p).get(baseUuid).contains(CUSTOM + "AspectoExpediente"));
		ws.removeAspects(p);
		List<String> aspectos = ws.recoveryAspects(p).get(baseUuid);
		assertFalse(aspectos.contains(CUSTOM + "AspectoExpediente"));
		// Removing the custom aspect leaves the titled aspect in place.
		assertTrue(aspectos.contains(CM + "titled"));
	}

	@Test
	public void actualizarYLeerMetadatos() throws Exception {
		String a = subir(ws, base, "a.txt", "A");
		String b = subir(ws, base, "b.txt", "B");
		Parameters p = uuids(a, b);
		HashMap<String, Object> metadata = new HashMap<String, Object>();
		metadata.put("description", "Descripcion");
		// The list and Date values test conversion: the list read back yields its first element,
		// and the date is stored as an ISO 8601 string.
		metadata.put("exp_numeros", new ArrayList<String>(Arrays.asList("1", "2")));
		metadata.put("exp_fecha", new Date(0));
		p.setMetadata(metadata);
		ws.updateMetadata(p);

		assertEquals("Descripcion", metadato(ws, a, "description"));
		assertEquals("1", metadato(ws, b, "exp_numeros"));
		assertTrue(((String) metadato(ws, b, "exp_fecha")).startsWith("1970-01-01T"));
		// Unknown properties read back as null.
		assertNull(metadato(ws, a, "nada"));

		p.setPropertiesNames(new HashSet<String>(Arrays.asList("name", "nada")));
		HashMap<String, Properties> varios = ws.getNodesMetadata(p);
		assertEquals("a.txt", varios.get(a).get("name"));
		assertEquals("b.txt", varios.get(b).get("name"));
		// Unlike getDocumentInfoByPath, unknown names are omitted rather than kept with null.
		assertFalse(varios.get(a).containsKey("nada"));

		NodeProperties todos = ws.recoveryMetadata(uuids(a), false).get(a);
		assertEquals(CUSTOM + "TipoDocumento", todos.getType());
		assertEquals(baseRuta + "/cm:a.txt", todos.getPath());
		// Full metadata is keyed by qualified names, not short names.
		assertEquals("Descripcion", todos.getProperties().get(CM + "description"));
	}

	@Test
	public void lasFirmasSeGuardanDecodificadasDeBase64() throws Exception {
		String firma = Base64.getEncoder().encodeToString("firma".getBytes());
		Parameters p = uuids(baseUuid);
		// Base64 values are stored decoded, while a value that is not Base64, such as "<xml/>", is
		// kept as is.
		p.setMetadata(new HashMap<String, Object>(Map.of("doc_firmas", new ArrayList<String>(Arrays.asList(firma, "<xml/>")))));
		ws.updateMetadata(p);
		assertArrayEquals(new String[] { "firma", "<xml/>" }, (String[]) metadato(ws, baseUuid, "doc_firmas"));

		p.setMetadata(new HashMap<String, Object>(Map.of("doc_firmas", new String[] { firma })));
		ws.updateMetadata(p);
		// Arrays and single strings are decoded the same way as lists.
		assertArrayEquals(new String[] { "firma" }, (String[]) metadato(ws, baseUuid, "doc_firmas"));

		p.setMetadata(new HashMap<String, Object>(Map.of("doc_firmas", firma)));
		ws.updateMetadata(p);
		assertEquals("firma", metadato(ws, baseUuid, "doc_firmas"));
	}

	@Test
	public void nombresDePropiedadesEnLaAPI() throws Exception {
		// doc_id maps to the custom namespace and title to the content model; the empty name is
		// dropped.
		assertEquals(Map.of("doc_id", CUSTOM + "doc_id", "title", CM + "title"),
				ws.getPropertiesNamesInAPI(new HashSet<String>(Arrays.asList("doc_id", "title", ""))));
	}

	@Test
	public void erroresDeValidacion() throws Exception {
		Parameters vacio = new Parameters();
		// When several checks fail, their messages are concatenated with no separator.
		esperarError(() -> ws.createNode(vacio), "No se ha especificado la ruta donde crear el nodo.No se ha especificado el nombre del nodo.");
		esperarError(() -> ws.getFolderUuid(vacio), "No se ha especificado la ruta donde se encuentra de la carpeta.No se ha especificado el nombre de la carpeta.");
		esperarError(() -> ws.uploadDocument(vacio), "La ruta donde se subira el fichero no puede ser nula o vacia.");
		esperarError(() -> ws.deleteNode(vacio), "Debe de especificar una ruta que borrar o un listado de uris para indeficicar los recursos deseados.");
		esperarError(() -> ws.moveNode(vacio), "Debe especificar la ruta de origen y de destino.No se ha especificado el nombre del nodo.");
		esperarError(() -> ws.getNodesUrisByPaths(vacio), "Debe de especificar al menos una ruta.");
		esperarError(() -> ws.updateDocument(vacio), "Debe de especificar un recurso para poder ejecutar la actualizacion.");
		// recoveryChilds accepts exactly one uuid.
		esperarError(() -> ws.recoveryChilds(uuids("a", "b"), true), "Debe especificar <<unicamente>> una URI existente en el repositorio documental para realizar la consulta.");
		esperarError(() -> ws.getMetadata(uuids("a")), "Debe especificar el nombre de al menos un metadato para realizar la consulta.");
		esperarError(() -> ws.getNodesMetadata(vacio), "Debe especificar al menos una URI existente en el repositorio documental para realizar la consulta.");
		esperarError(() -> ws.downloadDocumentsInFolder(vacio, true), "Debe especificar una ruta existente en el repositorio documental para realizar la consulta.");
	}

	@Test
	public void documentoEnUnaRutaQueNoExiste() throws Exception {
		// Uploading into a folder that does not exist fails with a missing-reference error.
		esperarError(() -> subir(ws, base + "/NoExiste", "a.txt", "A"), "Se ha producido un error al recuperar el nodo, la referencia no existe. ");
	}
}
