// SUSTITUTO de Alfresco: cliente de servicios web sobre un repositorio en memoria (stubs/alfresco-ws). No es codigo de Alfresco.

package org.alfresco.webservice.accesscontrol;

import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import org.alfresco.webservice.types.Predicate;
import org.alfresco.webservice.util.MemoryStore;
import org.alfresco.webservice.util.MemoryStore.Nodo;

/**
 * Servicio de control de acceso: grupos, ACEs, herencia de permisos y comprobacion de permisos.
 */
public class AccessControlServiceSoapBindingStub {

	public String[] createAuthorities(String parentAuthority, NewAuthority[] newAuthorities) throws RemoteException {
		MemoryStore.usuario();
		List<String> result = new ArrayList<String>();
		for (NewAuthority authority : newAuthorities) {
			String nombre = authority.getAuthorityType() + "_" + authority.getName();
			if (MemoryStore.grupo(nombre) != null)
				throw new AccessControlFault("Ya existe la autoridad " + nombre);
			MemoryStore.crearGrupo(nombre);
			if (parentAuthority != null)
				addChildAuthorities(parentAuthority, new String[] { nombre });
			result.add(nombre);
		}
		return result.toArray(new String[0]);
	}

	public String[] addChildAuthorities(String parentAuthority, String[] authorities) throws RemoteException {
		MemoryStore.usuario();
		Nodo grupo = MemoryStore.grupo(parentAuthority);
		if (grupo == null)
			throw new AccessControlFault("No existe la autoridad " + parentAuthority);
		grupo.miembros.addAll(Arrays.asList(authorities));
		return authorities;
	}

	public String[] getParentAuthorities(String authority, SiblingAuthorityFilter filter) throws RemoteException {
		MemoryStore.usuario();
		Set<String> result = new LinkedHashSet<String>();
		// Only the filter's immediate flag is used; unlike Alfresco, its authority type does not
		// narrow the parents returned.
		MemoryStore.padres(authority, Boolean.TRUE.equals(filter.getImmediate()), result);
		return result.toArray(new String[0]);
	}

	public ACL[] addACEs(Predicate predicate, ACE[] aces) throws RemoteException {
		MemoryStore.usuario();
		List<Nodo> nodos = MemoryStore.nodos(predicate);
		for (Nodo nodo : nodos)
			nodo.aces.addAll(Arrays.asList(aces));
		return acls(nodos);
	}

	public ACL[] setInheritPermission(Predicate predicate, Boolean inheritPermission) throws RemoteException {
		MemoryStore.usuario();
		List<Nodo> nodos = MemoryStore.nodos(predicate);
		for (Nodo nodo : nodos)
			nodo.hereda = inheritPermission;
		return acls(nodos);
	}

	/** Un resultado por nodo y permiso, para el usuario de la sesion */
	public HasPermissionsResult[] hasPermissions(Predicate predicate, String[] permissions) throws RemoteException {
		// Grants only on an accepted ACE naming exactly this permission for the user or one of
		// their groups; unlike Alfresco, no permission group implies another.
		String usuario = MemoryStore.usuario();
		List<HasPermissionsResult> result = new ArrayList<HasPermissionsResult>();
		for (Nodo nodo : MemoryStore.nodos(predicate))
			for (String permission : permissions)
				result.add(new HasPermissionsResult(nodo.referencia(), permission,
						MemoryStore.tienePermiso(nodo, usuario, permission) ? AccessStatus.acepted : AccessStatus.declined));
		return result.toArray(new HasPermissionsResult[0]);
	}

	private ACL[] acls(List<Nodo> nodos) {
		List<ACL> result = new ArrayList<ACL>();
		for (Nodo nodo : nodos)
			result.add(new ACL(nodo.referencia(), nodo.hereda, nodo.aces.toArray(new ACE[0])));
		return result.toArray(new ACL[0]);
	}
}
