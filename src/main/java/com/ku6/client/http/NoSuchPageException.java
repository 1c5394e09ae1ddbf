/*
 * Unchecked page-fetch failure that keeps its I/O cause with its precise type.
 */
package com.ku6.client.http;

import java.io.IOException;
import java.util.NoSuchElementException;

/**
 * Thrown by PageIterator.next() when a page could not be fetched; the cause is the I/O error.
 */
public class NoSuchPageException extends NoSuchElementException {
	private static final long serialVersionUID = 6795637952359586293L;

	private final IOException cause;

	public NoSuchPageException(IOException cause) {
		// cause must not be null, since its message is read here.
		super(cause.getMessage());
		this.cause = cause;
	}

	@Override
	public IOException getCause() {
		return cause;
	}
}
