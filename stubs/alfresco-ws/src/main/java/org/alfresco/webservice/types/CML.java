// SUSTITUTO de Alfresco: cliente de servicios web sobre un repositorio en memoria (stubs/alfresco-ws). No es codigo de Alfresco.

package org.alfresco.webservice.types;

/**
 * Holds seven statement kinds; Alfresco's CML also has child and association statements, which
 * this stub cannot carry.
 */
public class CML {

	private CMLCreate[] create;
	private CMLAddAspect[] addAspect;
	private CMLRemoveAspect[] removeAspect;
	private CMLUpdate[] update;
	private CMLDelete[] delete;
	private CMLMove[] move;
	private CMLCopy[] copy;

	public CMLCreate[] getCreate() {
		return create;
	}

	public void setCreate(CMLCreate[] create) {
		this.create = create;
	}

	public CMLAddAspect[] getAddAspect() {
		return addAspect;
	}

	public void setAddAspect(CMLAddAspect[] addAspect) {
		this.addAspect = addAspect;
	}

	public CMLRemoveAspect[] getRemoveAspect() {
		return removeAspect;
	}

	public void setRemoveAspect(CMLRemoveAspect[] removeAspect) {
		this.removeAspect = removeAspect;
	}

	public CMLUpdate[] getUpdate() {
		return update;
	}

	public void setUpdate(CMLUpdate[] update) {
		this.update = update;
	}

	public CMLDelete[] getDelete() {
		return delete;
	}

	public void setDelete(CMLDelete[] delete) {
		this.delete = delete;
	}

	public CMLMove[] getMove() {
		return move;
	}

	public void setMove(CMLMove[] move) {
		this.move = move;
	}

	public CMLCopy[] getCopy() {
		return copy;
	}

	public void setCopy(CMLCopy[] copy) {
		this.copy = copy;
	}
}
