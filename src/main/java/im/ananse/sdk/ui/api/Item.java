package im.ananse.sdk.ui.api;

/**
 * Marker for objects held in an {@link ItemList}.
 */
public interface Item {
}
