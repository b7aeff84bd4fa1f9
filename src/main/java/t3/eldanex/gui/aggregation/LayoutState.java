/*
 * Collapse state of a stage tab's input and output split, saved as an int through getIndex and
 * restored through fromIndex.
 */
package t3.eldanex.gui.aggregation;

enum LayoutState {
    Split, InputCollapsed, OutputCollapsed;

    /**
     * getIndex and fromIndex are inverse for 0, 1 and 2; null maps to -1, and -1 or any other
     * unknown index maps back to null.
     */
    static int getIndex(LayoutState state) {
        if (state == Split) {
            return 0;
        } else if (state == InputCollapsed) {
            return 1;
        } else if (state == OutputCollapsed) {
            return 2;
        } else {
            return -1;
        }
    }

    static LayoutState fromIndex(int index) {
        switch (index) {
            case 0:
                return LayoutState.Split;
            case 1:
                return LayoutState.InputCollapsed;
            case 2:
                return LayoutState.OutputCollapsed;
            default:
                return null;
        }
    }
}
