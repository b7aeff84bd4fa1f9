/*
 * One shared ConnectionColoring, built once when this holder class is first initialized.
 */
package app.eldanex.gui;

class SharedInstanceHolder {

    private SharedInstanceHolder() {

    }

    static final ConnectionColoring INSTANCE = new ConnectionColoring();
}
