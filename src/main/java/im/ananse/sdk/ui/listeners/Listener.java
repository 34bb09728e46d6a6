/*
 * Empty marker interfaces nested three deep, each extending its enclosing one.
 */
package im.ananse.sdk.ui.listeners;

public interface Listener {
    public interface ChildListener extends Listener {
        public interface GrandchildListener extends ChildListener {
        }
    }
}
