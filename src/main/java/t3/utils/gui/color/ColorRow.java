/*
 * Mutable table row pairing a fixed colorable element with the color option currently chosen for
 * it. Listeners call setOption and then refresh the viewer.
 */
package t3.utils.gui.color;

class ColorRow {
    private final ColorableElement colorable;
    private ColorSpec option;

    public ColorRow(ColorableElement colorable, ColorSpec option) {
        this.colorable = colorable;
        this.option = option;
    }

    public ColorableElement getColorable() {
        return colorable;
    }

    public ColorSpec getOption() {
        return option;
    }
    
    public void setOption(ColorSpec option) {
        this.option = option;
    }    
}
