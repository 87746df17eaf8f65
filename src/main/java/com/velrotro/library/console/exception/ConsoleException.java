/*
 * Checked exception for console errors that carries only a message text.
 */
package com.velrotro.library.console.exception;

public class ConsoleException extends Exception {

	public ConsoleException(String message) {
		super(message);
	}
	
}
