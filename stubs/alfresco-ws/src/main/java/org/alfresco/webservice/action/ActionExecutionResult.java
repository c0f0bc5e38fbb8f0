// SUSTITUTO de Alfresco: cliente de servicios web sobre un repositorio en memoria (stubs/alfresco-ws). No es codigo de Alfresco.

package org.alfresco.webservice.action;

import org.alfresco.webservice.types.Reference;

public class ActionExecutionResult {

	private Reference reference;
	private Action[] actions;

	public ActionExecutionResult(Reference reference, Action[] actions) {
		this.reference = reference;
		this.actions = actions;
	}
}
