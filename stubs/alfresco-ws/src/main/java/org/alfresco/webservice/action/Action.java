// SUSTITUTO de Alfresco: cliente de servicios web sobre un repositorio en memoria (stubs/alfresco-ws). No es codigo de Alfresco.

package org.alfresco.webservice.action;

import org.alfresco.webservice.types.NamedValue;

public class Action {

	private String actionName;
	private String description;
	private String title;
	private NamedValue[] parameters;

	public String getActionName() {
		return actionName;
	}

	public void setActionName(String actionName) {
		this.actionName = actionName;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public NamedValue[] getParameters() {
		return parameters;
	}

	public void setParameters(NamedValue[] parameters) {
		this.parameters = parameters;
	}
}
