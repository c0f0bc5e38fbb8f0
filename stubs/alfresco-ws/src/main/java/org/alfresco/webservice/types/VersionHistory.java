// SUSTITUTO de Alfresco: cliente de servicios web sobre un repositorio en memoria (stubs/alfresco-ws). No es codigo de Alfresco.

package org.alfresco.webservice.types;

public class VersionHistory {

	private Version[] versions;

	public VersionHistory(Version[] versions) {
		this.versions = versions;
	}

	public Version[] getVersions() {
		return versions;
	}
}
