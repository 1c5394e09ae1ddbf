/*
 * Serializable entry with a fixed id and no fields declared.
 */
package com.ku6.client.http;

import java.io.Serializable;

/**
 * One entry of RequestError's error list. No caller reads its fields.
 */
public class FieldError implements Serializable {
	private static final long serialVersionUID = -4739137093958519633L;
}
