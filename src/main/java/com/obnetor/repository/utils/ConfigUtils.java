package com.obnetor.repository.utils;

import com.obnetor.repository.exceptions.RepositoryException;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

import org.jboss.logging.Logger;

/** 
 * Clase auxiliar para cargar el fichero repository.properties
 * 
 */

public class ConfigUtils {
	private static Logger logger = Logger.getLogger(ConfigUtils.class);
	
	private static Properties configuration = null;
	private static String entorno = null;
	
	private static String fileNameConfiguration = null;
	
	/**
	 * If loading fails, the error is only printed and null is returned. getParametro then calls
	 * getConfiguration again, which retries the load and throws.
	 */
	private static String getEntorno() {
		if (entorno == null)
			try {getConfiguration();}
			catch (Exception e) {e.printStackTrace();}
		return entorno;
	}
	
	/**
	 * Only takes effect before the first successful load, because getConfiguration caches the
	 * Properties and never reads the file again.
	 */
	public static void setFileNameConfiguration(String fileName){
		ConfigUtils.fileNameConfiguration = fileName;
	}
	
	private static Properties getConfiguration() throws RepositoryException {
		try {
			if (configuration == null) {
				configuration = new Properties();
				
				// A file name set through setFileNameConfiguration takes precedence over the
				// classpath resource. If the resource is absent, getResourceAsStream returns null
				// and Properties.load(null) throws NullPointerException, which the
				// RuntimeException branch turns into RepositoryException.
				if(ConfigUtils.fileNameConfiguration!=null)
					try (InputStream in = new FileInputStream(ConfigUtils.fileNameConfiguration)) {configuration.load(in);}
				else
					try (InputStream in = ConfigUtils.class.getResourceAsStream("/repository.properties")) {configuration.load(in);}
					
				
				// Establecer el entorno
				entorno = configuration.getProperty("entorno");
			}
			
			return configuration;			
		} 
		catch (IOException | RuntimeException e) {
			// Sin configuracion cargada: la siguiente llamada vuelve a intentarlo
			configuration = null;
			logger.error("Error al acceder a la configuracion de la aplicacion." + e.getMessage(), e);
			throw new RepositoryException("Error al acceder a la configuracion de la aplicacion." + e.getMessage(), e);
		}
	}
		
	/**
	 * Carga los parametros del fichero de configuracion.
	 * Si existe el parametro con el prefijo del entorno configurado se utilizara
	 * de forma preferente; si no, el parametro sin prefijo.
	 * @param nombre
	 *        Nombre del parametro
	 * @return
	 *        Valor del parametro sin espacios al inicio y al final, o null si no existe
	 * @throws RepositoryException
	 */
	public static String getParametro(String nombre) throws RepositoryException{
		// Parametro	
		String entorno = getEntorno();
			
		// Configuracion
		Properties configuration = getConfiguration();
		
		// Obtener el valor
		String defaultValue = configuration.getProperty(nombre);
		// The environment-prefixed key wins over the plain one. For example, with entorno=pre and
		// nombre=url it reads pre.url first and falls back to url. If no entorno property is set,
		// the prefix becomes the text "null".
		String tmp = configuration.getProperty(entorno + "." + nombre, defaultValue);

		return tmp != null ? tmp.trim() : null;
	}
}
