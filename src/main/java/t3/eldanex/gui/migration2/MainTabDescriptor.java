/*
 * State object for the migration main tab, identified by the fixed type string "MainTab".
 */
package t3.eldanex.gui.migration2;

import app.utils.state.BasicState;

class MainTabDescriptor extends BasicState {
   final MigrationMainTab owner;

   MainTabDescriptor( MigrationMainTab owner ) {
      this.owner = owner;
   }

   @Override
   public String getType() {
      return "MainTab";
   }
}
