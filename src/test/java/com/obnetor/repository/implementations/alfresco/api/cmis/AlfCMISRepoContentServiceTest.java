/*
 * Exercises the CMIS-based Alfresco service against a stub CMIS server started inside this JVM and
 * an H2 database that the tests seed and read through BaseDatos. One server and one service
 * instance are built once and shared by every test. Before each test a new folder /Shared/BaseN is
 * created, and the static counter also suffixes user and group names, so data left by earlier
 * tests does not clash and no cleanup is needed. Results are checked through the service's own
 * lookup methods or the Pruebas helpers. Database-backed checks on permissions, groups and ACLs
 * use rows inserted by autoridad or by direct SQL.
 */
package com.obnetor.repository.implementations.alfresco.api.cmis;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import static com.obnetor.repository.implementations.alfresco.Pruebas.*;

import com.obnetor.repository.implementations.alfresco.BaseDatos;
import com.obnetor.repository.objects.NodeProperties;
import com.obnetor.repository.objects.Parameters;
import com.obnetor.stubs.cmis.ServidorCmis;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Base64;
import java.util.Calendar;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import org.eclipse.jetty.server.Server;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Pruebas de AlfCMISRepoContentService contra el servidor CMIS sustituto de Alfresco (stubs/alfresco-cmis),
 * arrancado en esta JVM, y la base de datos sustituta (H2).
 */
public class AlfCMISRepoContentServiceTest {

	/**
	 * Configuration key of the CMIS endpoint; it is read from the default properties and
	 * overwritten in the temporary copy.
	 */
	private static final String URL = "gestor.documental.alfresco.cmis.endpoint.address";

	/**
	 * Started once in servidorYServicio and stopped once in pararServidor.
	 */
	private static Server servidor;
	/**
	 * Single instance shared by all tests, built from the temporary configuration file.
	 */
	private static AlfCMISRepoContentService cmis;
	/**
	 * Incremented once per test by carpetaBase, so each test gets its own folder and its own user
	 * and group names.
	 */
	private static int contador = 0;
	/**
	 * Last id handed out by autoridad; ids increase across all tests because the value is static.
	 */
	private static long nodoBd = 0;

	/**
	 * For the third test to run, for example, base is /Shared/Base3 and baseUuid is that folder's
	 * uuid.
	 */
	private String base;
	private String baseUuid;

	/**
	 * El servicio se crea con un fichero de configuracion propio cuyo servidor CMIS esta en otro puerto:
	 * solo funciona si el constructor usa ese fichero.
	 */
	@BeforeClass
	public static void servidorYServicio() throws Exception {
		Properties configuracion = new Properties();
		// Starts from the same repository.properties found on the classpath.
		configuracion.load(AlfCMISRepoContentServiceTest.class.getResourceAsStream("/repository.properties"));
		// Plain string replace from port 18080 to 18081; if the default URL does not contain
		// ':18080/', it stays unchanged.
		String url = configuracion.getProperty(URL).replace(":18080/", ":18081/");
		configuracion.setProperty(URL, url);
		// The altered configuration goes to a temporary file, which deleteOnExit removes when the
		// JVM ends.
		File fichero = File.createTempFile("repository", ".properties");
		fichero.deleteOnExit();
		try (OutputStream out = new FileOutputStream(fichero)) {
			configuracion.store(out, null);
		}
		// The stub listens at the altered URL, so the service reaches it only through the endpoint
		// in that file.
		servidor = ServidorCmis.arrancar(url);
		cmis = new AlfCMISRepoContentService(fichero.getPath());
	}

	@AfterClass
	public static void pararServidor() throws Exception {
		servidor.stop();
	}

	@Before
	public void carpetaBase() throws Exception {
		// Pre-increment makes the first folder Base1; path and folder name must use the same
		// counter value.
		base = "/Shared/Base" + (++contador);
		// Index 0 of createNode's result is the new folder's uuid.
		baseUuid = carpeta(cmis, "/Shared", "Base" + contador)[0];
	}

	/**
	 * Parameters carrying only a path; depending on the call, it names a folder or a document.
	 */
	private static Parameters ruta(String ruta) {
		Parameters p = new Parameters();
		p.setPath(ruta);
		return p;
	}

	/** Usuario (qname 41) o grupo (qname 84) en la base de datos, miembro de los grupos padres */
	private static long autoridad(int qname, String nombre, long... padres) throws Exception {
		// Each authority is two rows: an alf_node with a synthetic uuid built from its id, and a
		// property row whose qname id marks it as user or group and holds its name.
		long id = ++nodoBd;
		BaseDatos.ejecutar("INSERT INTO alf_node (id, uuid) VALUES (" + id + ", 'autoridad" + id + "')",
				"INSERT INTO alf_node_properties VALUES (" + id + ", " + qname + ", '" + nombre + "')");
		// One child association per parent makes the new row a member; parents must already exist
		// because their ids are passed in.
		for (long padre : padres)
			BaseDatos.ejecutar("INSERT INTO alf_child_assoc VALUES (" + padre + ", " + id + ")");
		return id;
	}

	@Test
	public void conexion() throws Exception {
		assertTrue(cmis.testConnection(new Parameters()));
	}

	@Test
	public void hijosDeUnaCarpeta() throws Exception {
		String sub = carpeta(cmis, base, "Sub")[0];
		String doc = subir(cmis, base, "a.txt", "A");
		// Both the subfolder and the document are children; the comparison uses sets because the
		// order is not asserted.
		assertEquals(new HashSet<String>(Arrays.asList(sub, doc)), new HashSet<String>(cmis.recoveryChilds(uuids(baseUuid), true)));
	}

	@Test
	public void crearCarpetaTipadaYLocalizarla() throws Exception {
		Parameters p = ruta(base);
		p.setNodeName("Mi Expediente");
		p.setNodeType("TYPE_EXP");
		p.setMetadata(new HashMap<String, Object>(Map.of("exp_numero", "E-1")));
		String[] creada = cmis.createNode(p);
		// The space in the requested name becomes an underscore in the returned path.
		assertEquals(base + "/Mi_Expediente", creada[1]);
		assertEquals("E-1", metadato(cmis, creada[0], "exp_numero"));
		// TYPE_EXP maps to the folder type F:apsct:TipoExpediente, which recoveryMetadata returns
		// even when its flag is false.
		assertEquals("F:apsct:TipoExpediente", cmis.recoveryMetadata(uuids(creada[0]), false).get(creada[0]).getType());

		assertEquals(creada[1], cmis.getNodePath(creada[0]));
		assertTrue(cmis.existsNodeByPath(creada[1]));
		assertFalse(cmis.existsNodeByPath(base + "/Otra"));
		// getFolderUuid resolves path plus node name, so the stored name with the underscore is
		// required; a missing folder gives null.
		p.setNodeName("Mi_Expediente");
		assertEquals(creada[0], cmis.getFolderUuid(p));
		p.setNodeName("Otra");
		assertNull(cmis.getFolderUuid(p));
		// An unknown uuid maps to false instead of raising an error.
		assertEquals(Map.of(creada[0], true, "999999", false), cmis.existsNodesByUris(uuids(creada[0], "999999")));

		p.setPaths(Arrays.asList(creada[1], base + "/Otra"));
		// A path that does not resolve is left out of the result, not mapped to null.
		assertEquals(Map.of(creada[1], creada[0]), cmis.getNodesUrisByPaths(p));
	}

	@Test
	public void nombresRepetidos() throws Exception {
		carpeta(cmis, base, "Sub");
		// Both duplicates fail with a RepositoryException whose message starts with the CMIS
		// exception name and a colon.
		esperarError(() -> carpeta(cmis, base, "Sub"), "CmisContentAlreadyExistsException:Ya existe una carpeta con el nombre Sub en la misma ruta del repositorio.");
		subir(cmis, base, "a.txt", "A");
		esperarError(() -> subir(cmis, base, "a.txt", "B"), "CmisContentAlreadyExistsException:Ya existe un documento con el nombre a.txt en la misma ruta del repositorio.");
	}

	@Test
	public void borrarPorRutaYPorUuids() throws Exception {
		carpeta(cmis, base, "PorRuta");
		subir(cmis, base + "/PorRuta", "a.txt", "A");
		String doc = subir(cmis, base, "b.txt", "B");
		Parameters p = uuids(doc);
		p.setPath(base + "/PorRuta");
		// With both a path and uuids set, deleteNode removes the folder at the path and the listed
		// document, while the base folder stays.
		cmis.deleteNode(p);
		assertFalse(cmis.existsNodeByPath(base + "/PorRuta"));
		assertFalse(cmis.existsNodeByPath(base + "/b.txt"));
		assertTrue(cmis.existsNodeByPath(base));
	}

	@Test
	public void moverCarpetaEnteraOSuContenido() throws Exception {
		carpeta(cmis, base, "Origen");
		carpeta(cmis, base, "Destino");
		carpeta(cmis, base + "/Origen", "Entera");
		carpeta(cmis, base + "/Origen", "Mezcla");
		carpeta(cmis, base + "/Destino", "Mezcla");
		subir(cmis, base + "/Origen/Mezcla", "a.txt", "A");
		carpeta(cmis, base + "/Origen/Mezcla", "Sub");

		// paths holds the origin and the destination in that order, and nodeName holds the folder
		// to move.
		Parameters p = new Parameters();
		p.setPaths(Arrays.asList(base + "/Origen", base + "/Destino"));
		p.setNodeName("Entera");
		// The destination has no Entera yet, so the folder itself moves and disappears from the
		// origin.
		cmis.moveNode(p);
		assertTrue(cmis.existsNodeByPath(base + "/Destino/Entera"));
		assertFalse(cmis.existsNodeByPath(base + "/Origen/Entera"));

		// El destino ya tiene la carpeta: se mueve solo su contenido
		p.setNodeName("Mezcla");
		cmis.moveNode(p);
		assertTrue(cmis.existsNodeByPath(base + "/Destino/Mezcla/a.txt"));
		assertTrue(cmis.existsNodeByPath(base + "/Destino/Mezcla/Sub"));
		// The origin's Mezcla still exists but is empty: its uuid is resolved from its path, then
		// its children are counted.
		assertEquals(0, cmis.recoveryChilds(uuids(cmis.getNodesUrisByPaths(rutas(base + "/Origen/Mezcla")).get(base + "/Origen/Mezcla")), true).size());
	}

	/**
	 * Unlike uuids, this keeps the fixed-size list from Arrays.asList.
	 */
	private static Parameters rutas(String... rutas) {
		Parameters p = new Parameters();
		p.setPaths(Arrays.asList(rutas));
		return p;
	}

	@Test
	public void subirActualizarYDescargarVersiones() throws Exception {
		Parameters p = ruta(base);
		p.setNodeName("a.txt");
		p.setNodeType("TYPE_DOCUMENTO");
		p.setContentType("text/plain");
		p.setContent("uno".getBytes());
		p.setMetadata(new HashMap<String, Object>(Map.of("doc_id", "D-1", "title", "Titulo")));
		String doc = cmis.uploadDocument(p);
		assertEquals("D-1", metadato(cmis, doc, "doc_id"));
		assertEquals("Titulo", metadato(cmis, doc, "title"));
		// The upload attaches at least cm:titled and cm:author; containsAll allows other aspects
		// too.
		assertTrue(cmis.recoveryAspects(uuids(doc)).get(doc).containsAll(Arrays.asList("P:cm:titled", "P:cm:author")));

		Parameters update = uuids(doc);
		update.setContent("dos".getBytes());
		// updateName together with nodeName renames the document in the same call that replaces
		// its content.
		update.setUpdateName(true);
		update.setNodeName("b.txt");
		update.setMetadata(new HashMap<String, Object>(Map.of("doc_id", "D-2")));
		cmis.updateDocument(update);
		assertEquals("b.txt", metadato(cmis, doc, "name"));
		assertEquals("D-2", metadato(cmis, doc, "doc_id"));
		assertEquals("dos", texto(cmis.downloadDocuments(uuids(doc)).get(doc)));
		assertEquals("dos", texto(cmis.downloadDocuments(ruta(base + "/b.txt")).get(base + "/b.txt")));
		// The same content comes back keyed by uuid, keyed by path for a document path, or keyed
		// by file name for a folder path.
		assertEquals("dos", texto(cmis.downloadDocuments(ruta(base)).get("b.txt")));

		Parameters version = uuids(doc);
		// The upload created label 1.0 and the content update created 1.1, so 1.0 still returns
		// the first text.
		version.setVersion("1.0");
		assertEquals("uno", texto(cmis.downloadDocuments(version).get(doc)));
		version.setVersion("7.0");
		// An unknown version label raises an error rather than returning an empty map.
		esperarError(() -> cmis.downloadDocuments(version), "No existe la version especificada '7.0'.");

		Map<String, byte[]> versiones = cmis.downloadDocumentVersions(ruta(base + "/b.txt"));
		// Versions come back keyed by label, one entry per version: 1.0 and 1.1.
		assertEquals(2, versiones.size());
		assertEquals("uno", texto(versiones.get("1.0")));
		assertEquals("dos", texto(versiones.get("1.1")));

		// Sin contenido nuevo solo cambian los metadatos
		Parameters metadatos = ruta(base + "/b.txt");
		// updateDocument also accepts a document path instead of uuids.
		metadatos.setMetadata(new HashMap<String, Object>(Map.of("doc_id", "D-3")));
		cmis.updateDocument(metadatos);
		assertEquals("D-3", metadato(cmis, doc, "doc_id"));
		assertEquals("dos", texto(cmis.downloadDocuments(uuids(doc)).get(doc)));
	}

	@Test
	public void informacionDeUnDocumentoPorRuta() throws Exception {
		String doc = subir(cmis, base, "a.txt", "uno");
		Parameters p = ruta(base + "/a.txt");
		// The requested set mixes a standard name, a custom one and an unknown one.
		p.setPropertiesNames(new HashSet<String>(Arrays.asList("name", "doc_firmas", "nada")));
		NodeProperties info = cmis.getDocumentInfoByPath(p);
		assertEquals(doc, info.getUuid());
		// A plain upload as TYPE_DOCUMENTO gets the type D:apsct:TipoDocumento, and the content is
		// returned with the properties.
		assertEquals("D:apsct:TipoDocumento", info.getType());
		assertEquals("uno", texto(info.getContent()));
		assertEquals("a.txt", info.getProperties().get("name"));
		// An unknown requested name is still present as a key, with a null value.
		assertTrue(info.getProperties().containsKey("nada"));
		assertNull(info.getProperties().get("nada"));

		// A folder path and a missing document path both give null rather than an error.
		assertNull(cmis.getDocumentInfoByPath(ruta(base)));
		assertNull(cmis.getDocumentInfoByPath(ruta(base + "/b.txt")));
	}

	@Test
	public void documentosDeUnaCarpetaConSubcarpeta() throws Exception {
		String a = subir(cmis, base, "a.txt", "A");
		String b = subir(cmis, base, "b.txt", "B");
		carpeta(cmis, base, "Sub");
		// For a folder path only documents are returned, keyed by name; the subfolder is skipped.
		assertEquals(new HashSet<String>(Arrays.asList("a.txt", "b.txt")), cmis.downloadDocuments(ruta(base)).keySet());
		// The boolean picks the key: true for file names, false for uuids.
		Map<String, byte[]> porNombre = cmis.downloadDocumentsInFolder(ruta(base), true);
		assertEquals("A", texto(porNombre.get("a.txt")));
		assertEquals("B", texto(porNombre.get("b.txt")));
		Map<String, byte[]> porUuid = cmis.downloadDocumentsInFolder(ruta(base), false);
		assertEquals("A", texto(porUuid.get(a)));
		assertEquals("B", texto(porUuid.get(b)));
		assertEquals(new HashSet<String>(Arrays.asList("a.txt", "b.txt")), new HashSet<String>(cmis.getDocumentsNamesInFolder(ruta(base))));
	}

	@Test
	public void moverDocumentosConTipoYMetadatos() throws Exception {
		carpeta(cmis, base, "Destino");
		String doc = subir(cmis, base, "a.txt", "A");
		Parameters p = uuids(doc);
		p.setPath(base + "/Destino");
		p.setNodeType("TYPE_DOC_ASIENTO");
		p.setNodesMetadataMap(new HashMap<String, HashMap<String, Object>>(Map.of(doc, new HashMap<String, Object>(Map.of("doc_id", "D-2")))));
		// The target folder comes from path, the new type from nodeType and each document's
		// metadata from nodesMetadataMap keyed by uuid.
		cmis.moveDocuments(p);
		assertEquals(base + "/Destino/a.txt", cmis.getNodePath(doc));
		assertEquals("D-2", metadato(cmis, doc, "doc_id"));
	}

	@Test
	public void copiarDocumentosConNombreYMetadatos() throws Exception {
		carpeta(cmis, base, "Destino");
		String doc = subir(cmis, base, "a.txt", "A");
		Parameters p = uuids(doc);
		p.setPath(base + "/Destino");
		p.setNodeType("TYPE_DOCUMENTO");
		p.setNodesNamesMap(new HashMap<String, String>(Map.of(doc, "copia.txt")));
		p.setNodesMetadataMap(new HashMap<String, HashMap<String, Object>>(Map.of(doc, new HashMap<String, Object>(Map.of("doc_id", "exp/" + doc)))));
		// The result maps each source uuid to the uuid of its copy; a failed copy yields an ERROR:
		// message as the value instead of an exception.
		String copia = cmis.copyDocuments(p).get(doc);
		assertEquals(base + "/Destino/copia.txt", cmis.getNodePath(copia));
		assertEquals("A", texto(cmis.downloadDocuments(uuids(copia)).get(copia)));
		// El doc_id que nombraba al original nombra a la copia
		assertEquals("exp/" + copia, metadato(cmis, copia, "doc_id"));

		// Otra copia con el mismo nombre en el mismo destino
		assertEquals("ERROR:Ya existe un documento con el nombre a.txt en la misma ruta del repositorio. ", cmis.copyDocuments(p).get(doc));
	}

	@Test
	public void subirFicheroGrande() throws Exception {
		String doc = subir(cmis, base, "a.txt", "A");
		File fichero = File.createTempFile("grande", ".txt");
		Files.write(fichero.toPath(), "contenido grande".getBytes());
		// A successful upload returns 200, replaces the document's content and deletes the local
		// file.
		assertEquals(200, cmis.uploadLargeFile(uuids(doc), fichero));
		assertFalse(fichero.exists());
		assertEquals("contenido grande", texto(cmis.downloadDocuments(uuids(doc)).get(doc)));
	}

	@Test
	public void permisosPorAclYGrupos() throws Exception {
		String grupo = "LECTORES" + contador;
		// In the database, user luisN is made a member of GROUP_LECTORESN; assignPermissions
		// receives the group name without the GROUP_ prefix.
		autoridad(41, "luis" + contador, autoridad(84, "GROUP_" + grupo));
		String doc = subir(cmis, base, "a.txt", "A");
		String otro = subir(cmis, base, "b.txt", "B");
		Parameters asignar = uuids(doc, otro);
		asignar.setGroups(new String[] { grupo });
		asignar.setUsers(new String[] { "ana" });
		// Permissions pair by index with the groups first and then the users: the group gets
		// LECTOR and ana gets EDITOR, as the checks below confirm.
		asignar.setPermissions(new Integer[] { Parameters.LECTOR, Parameters.EDITOR });
		// Although otro is listed in uuids, the exclusion keeps the assignment off it.
		asignar.setExcludedUuids(Arrays.asList(otro));
		cmis.assignPermissions(asignar);

		Parameters p = uuids(doc, otro);
		p.setUserConsult("luis" + contador);
		p.setPermission(Parameters.LECTOR);
		// luis holds only the group's LECTOR, so the LECTOR check passes on doc and the EDITOR
		// check fails.
		assertEquals(Map.of(doc, true, otro, false), cmis.hasPermissions(p));
		p.setPermission(Parameters.EDITOR);
		assertEquals(Map.of(doc, false, otro, false), cmis.hasPermissions(p));
		p.setUserConsult("ana");
		p.setPermission(Parameters.LECTOR);
		assertEquals(Map.of(doc, true, otro, false), cmis.hasPermissions(p));
		p.setPermission(Parameters.EDITOR);
		// ana passes both the LECTOR and the EDITOR checks, so holding EDITOR also satisfies the
		// lower level.
		assertEquals(Map.of(doc, true, otro, false), cmis.hasPermissions(p));

		Parameters director = uuids(doc);
		director.setUsers(new String[] { "jefe" });
		director.setPermissions(new Integer[] { Parameters.DIRECTOR });
		// A second assignment with only users adds DIRECTOR for jefe on doc.
		cmis.assignPermissions(director);
		p.setUserConsult("jefe");
		p.setPermission(Parameters.DIRECTOR);
		assertEquals(Map.of(doc, true, otro, false), cmis.hasPermissions(p));
	}

	@Test
	public void permisosEnBaseDeDatos() throws Exception {
		// Here the name carries the GROUP_ prefix because it is written directly into
		// alf_authority.
		String grupo = "GROUP_EDITORES" + contador;
		autoridad(41, "eva" + contador, autoridad(84, grupo));
		String doc = subir(cmis, base, "a.txt", "A");
		String otro = subir(cmis, base, "b.txt", "B");
		// The counter makes n distinct for each test, and the same n is used as id and as
		// reference, chaining doc's node row through the ACL rows to an Editor permission for the
		// group.
		long n = 5000 + contador;
		BaseDatos.ejecutar("INSERT INTO alf_qname VALUES (" + n + ", 'D:apsct:TipoDocumento')",
				"INSERT INTO alf_node VALUES (" + n + ", '" + doc + "', " + n + ", " + n + ")",
				"INSERT INTO alf_acl_member VALUES (" + n + ", " + n + ", 0)",
				"INSERT INTO alf_access_control_entry VALUES (" + n + ", " + n + ", " + n + ")",
				"INSERT INTO alf_permission VALUES (" + n + ", 'Editor')",
				"INSERT INTO alf_authority VALUES (" + n + ", '" + grupo + "')");
		Parameters p = uuids(doc, otro);
		p.setUserConsult("eva" + contador);
		p.setNodesTypes(Arrays.asList("TYPE_DOCUMENTO"));
		p.setPermission(Parameters.EDITOR);
		// doc's qname D:apsct:TipoDocumento matches the TYPE_DOCUMENTO filter, and eva holds
		// Editor through her group.
		assertEquals(Map.of(doc, true, otro, false), cmis.hasPermissionsBD(p));
		p.setNodeType("TYPE_DOCUMENTO");
		assertEquals(Map.of(doc, true, otro, false), cmis.hasPermissionsBD(p));
		p.setNodesTypes(Arrays.asList("TYPE_CONTENT"));
		// With nodesTypes set to TYPE_CONTENT and nodeType still TYPE_DOCUMENTO, doc turns false,
		// so nodesTypes decides the type filter.
		assertEquals(Map.of(doc, false, otro, false), cmis.hasPermissionsBD(p));
		p.setPermission(Parameters.COLABORADOR);
		p.setNodeType(null);
		assertEquals(Map.of(doc, false, otro, false), cmis.hasPermissionsBD(p));

		// Sin tipos de nodo, con nivel director y con un usuario sin grupos
		long m = 6000 + contador;
		// A second chain for otro reuses n in its references and carries a 'Manager' permission
		// row.
		BaseDatos.ejecutar("INSERT INTO alf_node VALUES (" + m + ", '" + otro + "', " + m + ", " + n + ")",
				"INSERT INTO alf_acl_member VALUES (" + m + ", " + m + ", 0)",
				"INSERT INTO alf_access_control_entry VALUES (" + m + ", " + m + ", " + n + ")",
				"INSERT INTO alf_permission VALUES (" + m + ", 'Manager')");
		p.setNodesTypes(null);
		p.setPermission(Parameters.DIRECTOR);
		// With no type filter and level DIRECTOR, otro (Manager) passes and doc (Editor) fails.
		assertEquals(Map.of(doc, false, otro, true), cmis.hasPermissionsBD(p));
		p.setUserConsult("nadie");
		// A user with no groups gets false for every node.
		assertEquals(Map.of(doc, false, otro, false), cmis.hasPermissionsBD(p));
		p.setPermission(0);
		// A permission of 0 is rejected before any lookup.
		esperarError(() -> cmis.hasPermissionsBD(p), "Debe especificar el permiso a comprobar.");
	}

	@Test
	public void desactivarHerenciaDePermisos() throws Exception {
		// ACL 9000 of the node with uuid 'herencia' starts with three member rows.
		BaseDatos.ejecutar("INSERT INTO alf_node VALUES (9000, 'herencia', 9000, null)",
				"INSERT INTO alf_access_control_list VALUES (9000, 1, null)",
				"INSERT INTO alf_acl_member VALUES (9000, 1, 0)", "INSERT INTO alf_acl_member VALUES (9000, 2, 1)",
				"INSERT INTO alf_acl_member VALUES (9000, 3, 2)");
		cmis.disableInheritParentPermissions("herencia");
		// After the call only one member row remains and inherits is 0.
		assertEquals(1L, ((Number) BaseDatos.valor("SELECT COUNT(*) FROM alf_acl_member WHERE acl_id = 9000")).longValue());
		assertEquals(0, ((Number) BaseDatos.valor("SELECT inherits FROM alf_access_control_list WHERE id = 9000")).intValue());
		// The ACL now references the change set with the highest id.
		assertEquals(BaseDatos.valor("SELECT MAX(id) FROM alf_acl_change_set"),
				BaseDatos.valor("SELECT acl_change_set FROM alf_access_control_list WHERE id = 9000"));
	}

	@Test
	public void rellenarDescripcionesDesdeElNombre() throws Exception {
		String doc = subir(cmis, base, "informe.final.pdf", "A");
		String sinExtension = subir(cmis, base, "leeme", "B");
		// The service reads the document rows from earegistro.documentos, here with the last
		// column null.
		BaseDatos.ejecutar("INSERT INTO earegistro.documentos VALUES ('" + doc + "', 'informe.final.pdf', null)",
				"INSERT INTO earegistro.documentos VALUES ('" + sinExtension + "', 'leeme', null)");
		cmis.rellenarDescripcionesDocumentos();
		assertEquals("informe.final", metadato(cmis, doc, "description"));
		// The description is the name up to the last dot: informe.final.pdf gives informe.final,
		// and leeme, which has no dot, stays leeme.
		assertEquals("leeme", metadato(cmis, sinExtension, "description"));
	}

	@Test
	public void gruposYSusAntecesores() throws Exception {
		String a = "GROUP_A" + contador, b = "GROUP_B" + contador, c = "GROUP_C" + contador;
		long idA = autoridad(84, a);
		long idB = autoridad(84, b, idA);
		long idC = autoridad(84, c, idB);
		// Hierarchy: A contains B and B contains C; pepeN is a member of C and also directly of A.
		autoridad(41, "pepe" + contador, idC, idA);

		// getGroups takes a group name without the GROUP_ prefix and returns only the direct
		// parent: for C that is B.
		assertEquals(Arrays.asList(b), Arrays.asList(cmis.getGroups("C" + contador)));
		// getAuthorizedGroups returns every ancestor, here A and then B.
		assertEquals(Arrays.asList(a, b), cmis.getAuthorizedGroups(c));
		Parameters p = new Parameters();
		p.setUserConsult("PEPE" + contador);
		// PEPE matches pepe regardless of case, and A appears once although it is reached both
		// directly and through C.
		assertEquals(Arrays.asList(a, b, c), cmis.getUserAllGroups(p));
		assertEquals(Arrays.asList(a, b, c), Arrays.asList(cmis.getUserGroups(p)));
	}

	@Test
	public void anadirQuitarYLeerAspectos() throws Exception {
		Parameters p = uuids(baseUuid);
		p.setAspects(Arrays.asList("ASPECT_EXPEDIENTE", "ASPECT_VERSIONABLE"));
		cmis.addAspects(p);
		// Adding the same aspects a second time leaves a single entry for each.
		cmis.addAspects(p);
		// The keys map to P:apsct:AspectoExpediente and P:cm:versionable, kept in the order added.
		assertEquals(Arrays.asList("P:apsct:AspectoExpediente", "P:cm:versionable"), cmis.recoveryAspects(p).get(baseUuid));
		p.setAspects(Arrays.asList("ASPECT_EXPEDIENTE"));
		cmis.removeAspects(p);
		assertEquals(Arrays.asList("P:cm:versionable"), cmis.recoveryAspects(p).get(baseUuid));
	}

	@Test
	public void actualizarYLeerMetadatos() throws Exception {
		String a = subir(cmis, base, "a.txt", "A");
		String b = subir(cmis, base, "b.txt", "B");
		Parameters p = uuids(a, b);
		// Plain metadata applies to every listed uuid, here both a and b.
		p.setMetadata(new HashMap<String, Object>(Map.of("description", "Descripcion", "title", "Titulo")));
		HashMap<String, List<String>> listas = new HashMap<String, List<String>>();
		listas.put("doc_fecha", Arrays.asList("2020-05-31T10:00:00.000Z"));
		// doc_id keeps only the first list value, as the read of a below shows.
		listas.put("doc_id", Arrays.asList("primero", "segundo"));
		// The Base64 entry is read back decoded, while '<xml/>' comes back unchanged.
		listas.put("doc_firmas", Arrays.asList(Base64.getEncoder().encodeToString("firma".getBytes()), "<xml/>"));
		p.setMetadataListValues(listas);
		cmis.updateMetadata(p);

		assertEquals("Descripcion", metadato(cmis, b, "description"));
		assertEquals("Titulo", metadato(cmis, a, "title"));
		assertEquals("primero", metadato(cmis, a, "doc_id"));
		assertEquals(Arrays.asList("firma", "<xml/>"), metadato(cmis, b, "doc_firmas"));
		// 2020-05-31T10:00:00.000Z is 18413 days plus 10 hours after 1970, which is 1590919200000
		// ms.
		assertEquals(1590919200000L, ((Calendar) metadato(cmis, a, "doc_fecha")).getTimeInMillis());

		p.setPropertiesNames(new HashSet<String>(Arrays.asList("name", "author")));
		// Results come as Properties per uuid; a requested name with no value, such as author, is
		// absent.
		HashMap<String, java.util.Properties> varios = cmis.getNodesMetadata(p);
		assertEquals("a.txt", varios.get(a).get("name"));
		assertEquals("b.txt", varios.get(b).get("name"));
		assertFalse(varios.get(a).containsKey("author"));

		NodeProperties todos = cmis.recoveryMetadata(uuids(a), false).get(a);
		assertEquals(base + "/a.txt", todos.getPath());
		// Here keys carry their prefix (apsct:doc_id), and the boolean decides whether unset
		// properties such as cm:author are included.
		assertEquals("primero", todos.getProperties().get("apsct:doc_id"));
		assertFalse(todos.getProperties().containsKey("cm:author"));
		assertTrue(cmis.recoveryMetadata(uuids(a), true).get(a).getProperties().containsKey("cm:author"));
	}

	@Test
	public void firmaSimpleDecodificadaYValorNulo() throws Exception {
		String doc = subir(cmis, base, "a.txt", "A");
		Parameters p = uuids(doc);
		HashMap<String, Object> metadata = new HashMap<String, Object>();
		// A String[] value is treated like a list, and its Base64 element is stored decoded.
		metadata.put("doc_firmas", new String[] { Base64.getEncoder().encodeToString("firma".getBytes()) });
		metadata.put("doc_id", "x");
		p.setMetadata(metadata);
		cmis.updateMetadata(p);
		assertEquals(Arrays.asList("firma"), metadato(cmis, doc, "doc_firmas"));
		// Setting the value to null clears the property.
		metadata.put("doc_id", null);
		cmis.updateMetadata(p);
		assertNull(metadato(cmis, doc, "doc_id"));
	}

	@Test
	public void nombresDePropiedadesEnLaAPI() throws Exception {
		// Each short name maps to its prefixed API name; ' ' gets no mapping, so the base class
		// loop leaves it out.
		assertEquals(Map.of("doc_id", "apsct:doc_id", "title", "cm:title", "name", "cmis:name"),
				cmis.getPropertiesNamesInAPI(new HashSet<String>(Arrays.asList("doc_id", "title", "name", " "))));
	}

	@Test
	public void erroresDeValidacion() throws Exception {
		// An update with no metadata is refused, and so is an existence check without any uuid.
		esperarError(() -> cmis.updateMetadata(uuids("1")), "Debe especificar al menos un metadato para realizar la actualizacion.");
		esperarError(() -> cmis.existsNodesByUris(new Parameters()), "Debe de especificar al menos la uri de un documento.");
	}
}
