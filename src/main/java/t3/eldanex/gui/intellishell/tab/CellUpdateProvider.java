/*
 * Cell label provider that only keeps a reference to its IntelliShellScriptTab; its update method
 * leaves every cell it is given unchanged.
 */
package t3.eldanex.gui.intellishell.tab;

import org.eclipse.jface.viewers.CellLabelProvider;
import org.eclipse.jface.viewers.ViewerCell;

class CellUpdateProvider extends CellLabelProvider {

        final IntelliShellScriptTab owner;

        CellUpdateProvider(IntelliShellScriptTab owner) {
            this.owner = owner;
        }

        @Override
        public void update(final ViewerCell cell) {
        }
    }
