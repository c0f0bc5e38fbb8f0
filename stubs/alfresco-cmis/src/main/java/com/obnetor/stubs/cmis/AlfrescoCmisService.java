// SUSTITUTO del servidor CMIS de Alfresco (stubs/alfresco-cmis): no es Alfresco.

package com.obnetor.stubs.cmis;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigInteger;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.chemistry.opencmis.commons.PropertyIds;
import org.apache.chemistry.opencmis.commons.data.Ace;
import org.apache.chemistry.opencmis.commons.data.Acl;
import org.apache.chemistry.opencmis.commons.data.ContentStream;
import org.apache.chemistry.opencmis.commons.data.ExtensionsData;
import org.apache.chemistry.opencmis.commons.data.ObjectData;
import org.apache.chemistry.opencmis.commons.data.Properties;
import org.apache.chemistry.opencmis.commons.enums.AclPropagation;
import org.apache.chemistry.opencmis.commons.enums.IncludeRelationships;
import org.apache.chemistry.opencmis.commons.enums.VersioningState;
import org.apache.chemistry.opencmis.commons.exceptions.CmisContentAlreadyExistsException;
import org.apache.chemistry.opencmis.commons.exceptions.CmisNameConstraintViolationException;
import org.apache.chemistry.opencmis.commons.exceptions.CmisRuntimeException;
import org.apache.chemistry.opencmis.commons.impl.dataobjects.AccessControlEntryImpl;
import org.apache.chemistry.opencmis.commons.impl.dataobjects.AccessControlListImpl;
import org.apache.chemistry.opencmis.commons.impl.dataobjects.AccessControlPrincipalDataImpl;
import org.apache.chemistry.opencmis.commons.impl.dataobjects.ContentStreamImpl;
import org.apache.chemistry.opencmis.commons.impl.dataobjects.ObjectDataImpl;
import org.apache.chemistry.opencmis.commons.impl.dataobjects.PropertiesImpl;
import org.apache.chemistry.opencmis.commons.impl.dataobjects.PropertyIdImpl;
import org.apache.chemistry.opencmis.commons.impl.dataobjects.PropertyStringImpl;
import org.apache.chemistry.opencmis.commons.server.CmisService;
import org.apache.chemistry.opencmis.commons.spi.Holder;
import org.apache.chemistry.opencmis.server.support.wrapper.AbstractCmisServiceWrapper;

/**
 * Lo que el repositorio InMemory no hace y Alfresco si:
 * - ACEs con permisos de Alfresco ({...}folder.Consumer, ...), guardados por objeto y devueltos en su
 *   ACL con el tipo que los define (cmobject), como hace Alfresco.
 * - Documentos creados o copiados con VersioningState.MAJOR (InMemory los guarda sin versionar).
 * - Cada escritura de contenido anade una version (1.0, 1.1, ...) sin cambiar el id del documento:
 *   getAllVersions las devuelve con id "documento;etiqueta" y el contenido de cada una.
 * - Un nombre repetido en la carpeta es CmisContentAlreadyExistsException.
 * - Una actualizacion sin propiedades no cambia nada (InMemory la rechaza).
 */
public class AlfrescoCmisService extends AbstractCmisServiceWrapper {

	private record Version(String nombre, String mimeType, byte[] datos) {
	}

	/** objeto -> principal -> permisos */
	private static final Map<String, Map<String, Set<String>>> ACES = new ConcurrentHashMap<String, Map<String, Set<String>>>();
	/** documento -> versiones, de la primera a la ultima */
	private static final Map<String, List<Version>> VERSIONES = new ConcurrentHashMap<String, List<Version>>();

	public AlfrescoCmisService(CmisService service) {
		super(service);
	}

	@Override
	public String createFolder(String repositoryId, Properties properties, String folderId, List<String> policies,
			Acl addAces, Acl removeAces, ExtensionsData extension) {
		try {
			return super.createFolder(repositoryId, properties, folderId, policies, addAces, removeAces, extension);
		} catch (CmisNameConstraintViolationException e) {
			throw new CmisContentAlreadyExistsException(e.getMessage());
		}
	}

	@Override
	public String createDocument(String repositoryId, Properties properties, String folderId, ContentStream contentStream,
			VersioningState versioningState, List<String> policies, Acl addAces, Acl removeAces, ExtensionsData extension) {
		Version version = leer(contentStream);
		try {
			String id = super.createDocument(repositoryId, properties, folderId, contenido(version), VersioningState.NONE,
					policies, addAces, removeAces, extension);
			VERSIONES.put(id, new ArrayList<Version>(List.of(version)));
			return id;
		} catch (CmisNameConstraintViolationException e) {
			throw new CmisContentAlreadyExistsException(e.getMessage());
		}
	}

	@Override
	public String createDocumentFromSource(String repositoryId, String sourceId, Properties properties, String folderId,
			VersioningState versioningState, List<String> policies, Acl addAces, Acl removeAces, ExtensionsData extension) {
		try {
			String id = super.createDocumentFromSource(repositoryId, sourceId, properties, folderId, VersioningState.NONE,
					policies, addAces, removeAces, extension);
			VERSIONES.put(id, new ArrayList<Version>(List.of(leer(super.getContentStream(repositoryId, id, null, null, null, null)))));
			return id;
		} catch (CmisNameConstraintViolationException e) {
			throw new CmisContentAlreadyExistsException(e.getMessage());
		}
	}

	@Override
	public void updateProperties(String repositoryId, Holder<String> objectId, Holder<String> changeToken,
			Properties properties, ExtensionsData extension) {
		if (properties != null && !properties.getPropertyList().isEmpty())
			super.updateProperties(repositoryId, objectId, changeToken, properties, extension);
	}

	@Override
	public void setContentStream(String repositoryId, Holder<String> objectId, Boolean overwriteFlag,
			Holder<String> changeToken, ContentStream contentStream, ExtensionsData extension) {
		Version version = leer(contentStream);
		super.setContentStream(repositoryId, objectId, overwriteFlag, changeToken, contenido(version), extension);
		VERSIONES.computeIfAbsent(objectId.getValue(), id -> new ArrayList<Version>()).add(version);
	}

	/** Versiones de la ultima a la primera, con id "documento;etiqueta" */
	@Override
	public List<ObjectData> getAllVersions(String repositoryId, String objectId, String versionSeriesId, String filter,
			Boolean includeAllowableActions, ExtensionsData extension) {
		List<Version> versiones = VERSIONES.get(objectId);
		if (versiones == null)
			return super.getAllVersions(repositoryId, objectId, versionSeriesId, filter, includeAllowableActions, extension);

		List<ObjectData> result = new ArrayList<ObjectData>();
		for (int i = versiones.size() - 1; i >= 0; i--)
			result.add(version(repositoryId, objectId, i, extension));
		return result;
	}

	/** La version i del documento: sus propiedades con su id y su etiqueta */
	private ObjectData version(String repositoryId, String documentoId, int i, ExtensionsData extension) {
		ObjectData documento = super.getObject(repositoryId, documentoId, null, false, IncludeRelationships.NONE, "cmis:none",
				false, false, extension);
		PropertiesImpl propiedades = new PropertiesImpl(documento.getProperties().getPropertyList());
		propiedades.addProperty(new PropertyIdImpl(PropertyIds.OBJECT_ID, documentoId + ";1." + i));
		propiedades.addProperty(new PropertyStringImpl(PropertyIds.VERSION_LABEL, "1." + i));
		ObjectDataImpl version = new ObjectDataImpl();
		version.setProperties(propiedades);
		return version;
	}

	@Override
	public ContentStream getContentStream(String repositoryId, String objectId, String streamId, BigInteger offset,
			BigInteger length, ExtensionsData extension) {
		int separador = objectId.indexOf(";1.");
		if (separador < 0)
			return super.getContentStream(repositoryId, objectId, streamId, offset, length, extension);
		return contenido(VERSIONES.get(objectId.substring(0, separador)).get(Integer.parseInt(objectId.substring(separador + 3))));
	}

	@Override
	public ObjectData getObject(String repositoryId, String objectId, String filter, Boolean includeAllowableActions,
			IncludeRelationships includeRelationships, String renditionFilter, Boolean includePolicyIds,
			Boolean includeAcl, ExtensionsData extension) {
		// For a version id ("documento;1.i"), filter, includeAllowableActions and includeAcl are
		// ignored and only properties are returned, whereas a CMIS repository such as Alfresco
		// applies those arguments to versions as to any other object.
		int separador = objectId.indexOf(";1.");
		if (separador >= 0)
			return version(repositoryId, objectId.substring(0, separador), Integer.parseInt(objectId.substring(separador + 3)), extension);
		ObjectData objeto = super.getObject(repositoryId, objectId, filter, includeAllowableActions, includeRelationships,
				renditionFilter, includePolicyIds, false, extension);
		if (Boolean.TRUE.equals(includeAcl))
			((ObjectDataImpl) objeto).setAcl(acl(objectId));
		return objeto;
	}

	@Override
	public Acl getAcl(String repositoryId, String objectId, Boolean onlyBasicPermissions, ExtensionsData extension) {
		// onlyBasicPermissions is ignored: the stored Alfresco permissions come back even when it
		// is true, whereas CMIS has a repository such as Alfresco answer that request with the
		// basic permissions (cmis:read, cmis:write, cmis:all) only.
		return acl(objectId);
	}

	@Override
	public Acl applyAcl(String repositoryId, String objectId, Acl addAces, Acl removeAces, AclPropagation aclPropagation,
			ExtensionsData extension) {
		Map<String, Set<String>> aces = ACES.computeIfAbsent(objectId, id -> new LinkedHashMap<String, Set<String>>());
		synchronized (aces) {
			for (Ace ace : addAces == null ? new ArrayList<Ace>() : addAces.getAces())
				aces.computeIfAbsent(ace.getPrincipalId(), p -> new LinkedHashSet<String>()).addAll(permisos(ace));
			for (Ace ace : removeAces == null ? new ArrayList<Ace>() : removeAces.getAces())
				if (aces.containsKey(ace.getPrincipalId()))
					aces.get(ace.getPrincipalId()).removeAll(permisos(ace));
		}
		return acl(objectId);
	}

	/** Los roles de Alfresco se definen en cm:cmobject: folder.X y content.X se guardan como cmobject.X */
	private static List<String> permisos(Ace ace) {
		List<String> result = new ArrayList<String>();
		for (String permiso : ace.getPermissions())
			result.add(permiso.replaceFirst("\\}(folder|content)\\.", "}cmobject."));
		return result;
	}

	private static Acl acl(String objectId) {
		List<Ace> result = new ArrayList<Ace>();
		Map<String, Set<String>> aces = ACES.getOrDefault(objectId, Map.of());
		synchronized (aces) {
			for (Map.Entry<String, Set<String>> ace : aces.entrySet()) {
				if (ace.getValue().isEmpty())
					continue;
				AccessControlEntryImpl entrada = new AccessControlEntryImpl(new AccessControlPrincipalDataImpl(ace.getKey()),
						new ArrayList<String>(ace.getValue()));
				entrada.setDirect(true);
				result.add(entrada);
			}
		}
		return new AccessControlListImpl(result);
	}

	private static Version leer(ContentStream contentStream) {
		try (InputStream in = contentStream.getStream()) {
			return new Version(contentStream.getFileName(), contentStream.getMimeType(), in.readAllBytes());
		} catch (IOException e) {
			throw new CmisRuntimeException("No se pudo leer el contenido: " + e.getMessage(), e);
		}
	}

	private static ContentStream contenido(Version version) {
		return new ContentStreamImpl(version.nombre(), BigInteger.valueOf(version.datos().length), version.mimeType(),
				new ByteArrayInputStream(version.datos()));
	}
}
