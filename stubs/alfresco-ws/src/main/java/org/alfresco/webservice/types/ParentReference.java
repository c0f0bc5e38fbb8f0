// SUSTITUTO de Alfresco: cliente de servicios web sobre un repositorio en memoria (stubs/alfresco-ws). No es codigo de Alfresco.

package org.alfresco.webservice.types;

public class ParentReference extends Reference {

	private String associationType;
	private String childName;

	public ParentReference() {
	}

	public ParentReference(Store store, String uuid, String path, String associationType, String childName) {
		super(store, uuid, path);
		this.associationType = associationType;
		this.childName = childName;
	}

	public String getAssociationType() {
		return associationType;
	}

	public void setAssociationType(String associationType) {
		this.associationType = associationType;
	}

	public String getChildName() {
		return childName;
	}

	public void setChildName(String childName) {
		this.childName = childName;
	}
}
