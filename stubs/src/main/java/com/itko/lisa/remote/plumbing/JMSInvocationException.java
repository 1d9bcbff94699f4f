// Stand-in for the host's class com.itko.lisa.remote.plumbing.JMSInvocationException.
package com.itko.lisa.remote.plumbing;

/** A remote call on an agent failed. */
public class JMSInvocationException extends Exception {

	private static final long serialVersionUID = 1L;

	public JMSInvocationException(String message, Throwable cause) {
		super(message, cause);
	}
}
