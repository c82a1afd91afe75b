/*
 * Holds a message type string that only subclasses or same-package code can set.
 */
package net.syreno.rong.models;

public class Message {
    protected String type;

    public String getType() {
        return type;
    }
}
