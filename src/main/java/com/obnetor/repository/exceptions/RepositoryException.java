/*
 * Checked exception for the repository operations, built from a message, a message with a cause,
 * or a cause alone.
 */
package com.obnetor.repository.exceptions;

/**
 * Excepcion que lanzan las operaciones del repositorio documental.
 * 
 */
public class RepositoryException extends Exception {

	private static final long serialVersionUID = 1L;

	public RepositoryException(String message) {
		super(message);
	}

	public RepositoryException(String message, Throwable cause) {
		super(message, cause);
	}

	public RepositoryException(Throwable cause) {
		super(cause);
	}
}
