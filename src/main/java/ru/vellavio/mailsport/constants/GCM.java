/*
 * Holds SENDER_ID, one compile-time String constant inlined into each reader.
 */
package ru.vellavio.mailsport.constants;

public class GCM {

    public static final String SENDER_ID = "YOUR_GCM_SENDER_ID";
}
