// SUSTITUTO de Alfresco: cliente de servicios web sobre un repositorio en memoria (stubs/alfresco-ws). No es codigo de Alfresco.

package org.alfresco.webservice.types;

public class NamedValue {

	private String name;
	private Boolean isMultiValue;
	private String value;
	private String[] values;

	public NamedValue(String name, Boolean isMultiValue, String value, String[] values) {
		this.name = name;
		this.isMultiValue = isMultiValue;
		this.value = value;
		this.values = values;
	}

	public String getName() {
		return name;
	}

	public Boolean getIsMultiValue() {
		return isMultiValue;
	}

	public String getValue() {
		return value;
	}

	public String[] getValues() {
		return values;
	}
}
