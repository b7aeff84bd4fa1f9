/*
 * Holds an enabled flag fixed at construction and a mutable list of items that starts empty.
 */
package t3.eldanex.gui.intellishell;

import java.util.ArrayList;
import java.util.List;

class StatementGroup {
   final boolean enabled;
   final List items;

   StatementGroup(boolean enabled) {
      this.enabled = enabled;
      this.items = new ArrayList();
   }
}
