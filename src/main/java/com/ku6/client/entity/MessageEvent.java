/*
 * Immutable event pairing a String payload with an int Type code.
 */
package com.ku6.client.entity;

public class MessageEvent {
	public final String params;
    public final int Type;
    public MessageEvent(String params, int Type) {
        this.params = params;
        this.Type = Type;
    }
}
