/*
 * Immutable event pairing a DataTResultEntity payload with an int Type code; both fields final.
 */
package com.ku6.client.entity;

public class MessageClassEvent {
    public final DataTResultEntity params;
    public final int Type;
    public MessageClassEvent(DataTResultEntity params, int Type) {
        this.params = params;
        this.Type = Type;
    }
}
