/*
 * Three layouts of a split view. getIndex and fromIndex convert them to and from the stored
 * numbers 0, 1 and 2.
 */
package t3.eldanex.gui.aggregation;

enum SplitState {

    Split,
    InputCollapsed,
    OutputCollapsed;

    static int getIndex(SplitState state) {
        if (state == Split) return 0;
        if (state == InputCollapsed) return 1;
        if (state == OutputCollapsed) return 2;
        // A null state gives -1.
        return -1;
    }

    static SplitState fromIndex(int index) {
        switch (index) {
            case 0:
                return Split;
            case 1:
                return InputCollapsed;
            case 2:
                return OutputCollapsed;
        }

        // Any index outside 0 to 2 gives null.
        return null;
    }


}
