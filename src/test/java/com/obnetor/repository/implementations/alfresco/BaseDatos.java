package com.obnetor.repository.implementations.alfresco;

import com.obnetor.repository.utils.ConfigUtils;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.Statement;

/**
 * Acceso de las pruebas a la base de datos sustituta de Alfresco (H2), para sembrar filas y leerlas.
 */
public class BaseDatos {

	/**
	 * Each call opens a new connection with the configured URL and user and an empty password.
	 */
	private static Connection conexion() throws Exception {
		return DriverManager.getConnection(ConfigUtils.getParametro("gestor.documental.alfresco.bd.url"),
				ConfigUtils.getParametro("gestor.documental.alfresco.bd.user"), "");
	}

	/**
	 * Statements run in the given order. A failing one throws and skips the rest, but earlier ones
	 * stay applied because JDBC connections auto-commit by default.
	 */
	public static void ejecutar(String... sentencias) throws Exception {
		try (Connection conn = conexion(); Statement st = conn.createStatement()) {
			for (String sentencia : sentencias)
				st.executeUpdate(sentencia);
		}
	}

	/** Primera columna de la primera fila */
	public static Object valor(String consulta) throws Exception {
		try (Connection conn = conexion(); Statement st = conn.createStatement(); ResultSet rs = st.executeQuery(consulta)) {
			// An empty result gives null instead of an error.
			return rs.next() ? rs.getObject(1) : null;
		}
	}
}
