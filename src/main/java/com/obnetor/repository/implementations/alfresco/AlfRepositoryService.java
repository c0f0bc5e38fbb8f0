package com.obnetor.repository.implementations.alfresco;

import com.obnetor.repository.exceptions.RepositoryException;
import com.obnetor.repository.interfaces.IRepositoryService;
import com.obnetor.repository.utils.ConfigUtils;
import com.obnetor.repository.utils.StringUtils;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.Set;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Base comun de las implementaciones sobre Alfresco (CMIS y servicios web):
 * usuario y clave por defecto, conexion a la base de datos de Alfresco y
 * utilidades compartidas.
 * 
 */
public abstract class AlfRepositoryService implements IRepositoryService {

	private static Log logger = LogFactory.getLog(AlfRepositoryService.class);

	/**
	 * Valores constantes comunes a las implementaciones: nombres de los roles de Alfresco
	 */
	public static final HashMap<String, String> CONSTANT_VALUES_COMMONS_MAP = new HashMap<String, String>();
	static {
		CONSTANT_VALUES_COMMONS_MAP.put("ROL_CONSUMER", "Consumer");
		CONSTANT_VALUES_COMMONS_MAP.put("ROL_EDITOR", "Editor");
		CONSTANT_VALUES_COMMONS_MAP.put("ROL_CONTRIBUTOR", "Contributor");
		CONSTANT_VALUES_COMMONS_MAP.put("ROL_COLLABORATOR", "Collaborator");
		CONSTANT_VALUES_COMMONS_MAP.put("ROL_COORDINATOR", "Coordinator");
	}

	/** Usuario de la ultima sesion abierta */
	protected String username = null;

	/** Conexion con la base de datos de Alfresco */
	protected Connection conn = null;

	/**
	 * Usuario indicado o, si no se indica, el de la configuracion.
	 */
	protected String getUsername(String user) throws RepositoryException {
		username = StringUtils.isEmptyOrNull(user) ? ConfigUtils.getParametro("gestor.documental.alfresco.user") : user;
		return username;
	}

	/**
	 * Clave indicada o, si no se indica, la de la configuracion.
	 */
	protected String getPassword(String password) throws RepositoryException {
		return StringUtils.isEmptyOrNull(password) ? ConfigUtils.getParametro("gestor.documental.alfresco.password") : password;
	}

	/**
	 * Abre la conexion con la base de datos de Alfresco indicada en la configuracion.
	 */
	protected void databaseConnect() throws SQLException, RepositoryException {
		conn = DriverManager.getConnection(ConfigUtils.getParametro("gestor.documental.alfresco.bd.url"),
				ConfigUtils.getParametro("gestor.documental.alfresco.bd.user"),
				ConfigUtils.getParametro("gestor.documental.alfresco.bd.password"));
		logger.debug("[API-ALFRESCO] Conexion establecida con la base de datos de alfresco ...");
	}

	/**
	 * Cierra la conexion con la base de datos de Alfresco.
	 */
	protected void databaseDisconnect() {
		try {
			if (conn != null)
				conn.close();
		} catch (SQLException e) {
			logger.error("[API-ALFRESCO] ERROR al cerrar la conexion con la base de datos: " + e.getMessage(), e);
		}
		conn = null;
	}

	/**
	 * Normaliza el nombre de una carpeta: sustituye los espacios en blanco por guiones bajos.
	 */
	protected String getNameNodeFormated(String name) {
		return name.replace(" ", "_");
	}

	@Override
	public HashMap<String, String> getPropertiesNamesInAPI(Set<String> propertyNames) throws RepositoryException {
		HashMap<String, String> result = new HashMap<String, String>();
		for (String propertyName : propertyNames) {
			String nameInAPI = getPropertyNameInAPI(propertyName);
			if (nameInAPI != null)
				result.put(propertyName, nameInAPI);
		}
		return result;
	}
}
