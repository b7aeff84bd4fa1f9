/*
 * Menu listener that, each time the menu is shown, appends three run items (entire script,
 * statement at cursor, selection), then lets the script editor add its save and load items. Each
 * item takes its icon from whether the editor's context redirects queries, its accelerator from
 * ShortcutBinder, and its enabled state from isRunEnabled.
 */
package t3.eldanex.gui.intellishell;

import org.eclipse.swt.events.MenuAdapter;
import org.eclipse.swt.events.MenuEvent;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;

import app.eldanex.gui.MenuUtil;
import app.utils.gui.ActionMenuItem;
import t3.utils.gui.icons.GuiIcon;
import t3.utils.gui.icons.IconRegistry2;
import app.utils.actions.ShortcutAction2;
import app.utils.actions.ShortcutBinder;

class ScriptMenuListener extends MenuAdapter {

   final Menu menu;
   final ScriptEditor scriptEditor;

   ScriptMenuListener(ScriptEditor scriptEditor, Menu menu) {
      this.scriptEditor = scriptEditor;
      this.menu = menu;
   }

   public void menuShown(MenuEvent e) {

      MenuItem item;

      // MenuUtil decides whether a separator goes before the run items.
      MenuUtil.addSeparatorIfNeeded(this.menu);
      item = new ActionMenuItem(this.menu, 8);
      item.setText("Run Entire Script");
      // Without query redirection the raw-shell icon variant is used, and with it the standard
      // icon.
      item.setImage(IconRegistry2.getIcon(
         !this.scriptEditor.getContext2().isRedirectQueries() ? GuiIcon.RunRawShell : GuiIcon.Run));
      ShortcutBinder.setMenuAccelerator(item, ShortcutAction2.INTELLISHELL_RUN_SCRIPT);
      item.addSelectionListener(new RunScriptListener(this));
      item.setEnabled(this.scriptEditor.isRunEnabled());

      item = new ActionMenuItem(this.menu, 8);
      item.setText("Run Statement At Cursor");
      item.setImage(IconRegistry2.getIcon(
         !this.scriptEditor.getContext2().isRedirectQueries() ? GuiIcon.RunAtCursorRawShell : GuiIcon.RunAtCursor));
      ShortcutBinder.setMenuAccelerator(item, ShortcutAction2.INTELLISHELL_RUN_STATEMENT_AT_CURSOR);
      item.addSelectionListener(new RunStatementAtCursorListener(this));
      item.setEnabled(this.scriptEditor.isRunEnabled());

      item = new ActionMenuItem(this.menu, 8);
      item.setText("Run Selection");
      item.setImage(IconRegistry2.getIcon(
         !this.scriptEditor.getContext2().isRedirectQueries() ? GuiIcon.RunSelectionRawShell : GuiIcon.RunSelection));
      ShortcutBinder.setMenuAccelerator(item, ShortcutAction2.INTELLISHELL_RUN_SELECTION);
      item.addSelectionListener(new RunSelectionOrDocumentListener(this));
      // Also disabled when nothing is selected, even if running is enabled.
      item.setEnabled(this.scriptEditor.isRunEnabled() && this.scriptEditor.hasSelection());

      // The editor adds its save and load items after the run items, so they appear below them.
      this.scriptEditor.buildSaveLoadMenu(this.menu);
   }
}
