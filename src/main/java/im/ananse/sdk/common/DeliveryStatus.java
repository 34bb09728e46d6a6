/*
 * Lists three delivery states, OK, PENDING and ERROR, with no data attached.
 */
package im.ananse.sdk.common;

public enum DeliveryStatus{
    OK,
    PENDING,
    ERROR
}
