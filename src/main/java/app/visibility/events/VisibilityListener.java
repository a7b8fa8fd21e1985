/*
 * Callbacks that signal when a view is shown or hidden.
 */
package app.visibility.events;

public interface VisibilityListener {

    void onShow();
    void onHide();

}
