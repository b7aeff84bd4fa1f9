/*
 * Composite that keeps its RadioOptions mutually exclusive. Each added option gets the shared
 * handler, which clears the selection of every option and then selects the one that fired.
 */
package t3.utils.export.source;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import org.eclipse.swt.widgets.Composite;

import t3.utils.widgets.GridLayoutBuilder;
import t3.utils.widgets.LayoutDataBuilder;

public class OptionGroup extends Composite {
   private List<RadioOption> options = new ArrayList<>();
   // Keeps exactly one option of the group selected.
   private Consumer<RadioOption> selectionHandler = (it) -> {
      for (RadioOption option : this.options) {
         option.setSelected(false);
      }

      it.setSelected(true);
   };

   public OptionGroup(Composite parent, int style) {
      super(parent, style);
      // The spacer is created in the parent composite, not inside this group.
      this.createSpacer(parent);
   }

   private void createSpacer(Composite parent) {
      Composite composite = new Composite(parent, 0);
      composite.setLayout(GridLayoutBuilder.create().spacing(20, 20).build());
      composite.setLayoutData(LayoutDataBuilder.create().alignment(4, 4).grab(true, false).build());
   }

   void addOption(RadioOption option) {
      this.options.add(option);
      // RadioOption calls addOption at the end of its construction, so this handler runs before
      // any listener that callers add afterwards.
      option.addSelectionListener(this.selectionHandler::accept);
   }
}
