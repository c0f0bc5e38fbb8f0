/*
 * Checks that the entorno key picks a prefix: prefixed keys override plain ones, values are
 * trimmed, and unprefixed keys or other environments fall back or are ignored.
 */
package com.obnetor.repository.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;

import com.obnetor.repository.exceptions.RepositoryException;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;

public class ConfigUtilsTest {

	@Test
	public void elParametroDelEntornoTienePreferencia() throws Exception {
		File fichero = File.createTempFile("repository", ".properties");
		fichero.deleteOnExit();
		Files.write(fichero.toPath(), ("entorno=pre\n" + "clave=general\n" + "pre.clave=  del entorno  \n"
				+ "otra=sin prefijo\n" + "pro.otra=de otro entorno\n").getBytes());
		// Un fichero que no existe es un error, y no deja una configuracion vacia
		ConfigUtils.setFileNameConfiguration(fichero.getPath() + ".no");
		// The file name is static, so later reads in the same run use whichever file was set last.
		assertThrows(RepositoryException.class, () -> ConfigUtils.getParametro("clave"));
		ConfigUtils.setFileNameConfiguration(fichero.getPath());

		assertEquals("del entorno", ConfigUtils.getParametro("clave"));
		assertEquals("sin prefijo", ConfigUtils.getParametro("otra"));
		assertNull(ConfigUtils.getParametro("no.existe"));
	}
}
