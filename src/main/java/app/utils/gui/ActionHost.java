/*
 * Wraps an SWT Text widget with a pop-up context menu and keyboard shortcuts for Cut, Copy, Paste
 * and any custom actions. The constructor creates the Text and installs a menu-detect handler.
 * Each call to rebuildMenu builds a new pop-up menu: the edit items come first unless disabled,
 * then the registered actions and separators in the order they were added. bindShortcuts fills its
 * own ShortcutTable from the same action list and attaches key listeners, so it must run after
 * every addAction call, because actions added later get no key binding. The optional
 * onCut/onCopy/onPaste callbacks run after the matching edit operation.
 */
package app.utils.gui;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.MenuDetectListener;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Text;
import org.pmw.tinylog.Logger;

import app.utils.actions.ShortcutAction2;
import app.utils.actions.ShortcutBinder;
import app.utils.actions.ShortcutListeners;
import app.utils.actions.ShortcutTable;
import app.utils.export.ClipboardContentSource;
import t3.utils.gui.icons.GuiIcon;
import t3.utils.gui.icons.IconRegistry2;

/**
 * Text widget with a context menu and keyboard shortcuts 
 */

public class ActionHost {

    /**
     * Optional hooks run after the matching edit operation has been done; null means there is
     * nothing to run.
     */
    private Runnable onPaste;
    private Runnable onCopy;
    private Runnable onCut;
    
    /**
     * Custom entries in display order, placed after the built-in edit items. A separator is stored
     * as an ActionItem whose separator flag is set.
     */
    private List<ActionItem> menuActions = new ArrayList<>();

    private MenuDetectListener menuDetectListener = null;
    
    private Text text;
    
    /**
     * When false, rebuildMenu leaves out Cut/Copy/Paste and bindShortcuts does not bind their
     * keys; custom actions are not affected.
     */
    private boolean contextMenuEnabled = true;

    /**
     * type is the SWT style bits handed straight to the new Text.
     */
    public ActionHost(Composite container, int type) {
        text = new Text(container, type);
        installMenuDetectListener();
    }

    public Text getTextWidget() {
        return text;
    }

    public String getText() {
        return text.getText();
    }

    /**
     * If the clipboard gives null, nothing is inserted and onPaste does not run. Otherwise
     * Text.insert replaces the current selection, or inserts at the caret.
     */
    public void paste() {
        String contents = ClipboardContentSource.fromShell().getClipboardText();
        if (contents != null) {
            text.insert(contents);
            if (onPaste != null) {
                onPaste.run();
            }
        }
    }

    /**
     * onCopy runs even when nothing is selected and nothing was copied.
     */
    public void copy() {
        text.copy();
        if (onCopy != null) {
            onCopy.run();
        }
    }

    public void cut() {
        text.cut();
        if (onCut != null) {
            onCut.run();
        }
    }
    
    public void setOnPaste(Runnable onPaste) {
        this.onPaste = onPaste;
    }

    public void setOnCopy(Runnable onCopy) {
        this.onCopy = onCopy;
    }

    public void setOnCut(Runnable onCut) {
        this.onCut = onCut;
    }
    
    
    /**
     * With a null action the item gets no selection listener, so clicking it does nothing.
     */
    private ActionMenuItem createMenuItem(Menu contextMenu, String text, Image image, Runnable action) {
        ActionMenuItem menuItem = new ActionMenuItem(contextMenu, SWT.PUSH);
        menuItem.setText(text);
        menuItem.setImage(image);
        if (action != null) {
            menuItem.addSelectionListener(new RunOnSelect(this, action));
        }
        return menuItem;
    }
    
    /**
     * Each edit item also gets the accelerator for its shortcut action. Cut and Copy are enabled
     * only when the selection count is above zero at the moment the menu is built; Paste is always
     * enabled.
     */
    private Menu addEditMenuItems(Menu contextMenu) {
    	ShortcutTable shortcuts = new ShortcutTable();

        //Cut
        boolean enabled = text.getSelectionCount() > 0;
        ActionMenuItem menuItem =
                createMenuItem(contextMenu, "Cut", IconRegistry2.getIcon(GuiIcon.Cut), this::cut);
        menuItem.setEnabled(enabled);
        ShortcutBinder.bindWidgetAccelerator(menuItem, ShortcutAction2.CODE_EDITORS_CUT, shortcuts);

        //Copy
        menuItem = createMenuItem(contextMenu, "Copy", IconRegistry2.getIcon(GuiIcon.Copy), this::copy);
        menuItem.setEnabled(enabled);
        ShortcutBinder.bindWidgetAccelerator(menuItem, ShortcutAction2.CODE_EDITORS_COPY, shortcuts);

        //Paste
        menuItem =
                createMenuItem(contextMenu, "Paste", IconRegistry2.getIcon(GuiIcon.Paste), this::paste);
        ShortcutBinder.bindWidgetAccelerator(menuItem, ShortcutAction2.CODE_EDITORS_PASTE, shortcuts);

        return contextMenu;
    }
    
    
    /**
     * The returned item lets the caller configure it further. It only appears in the menu after
     * the next rebuildMenu, and it only gets a key binding if bindShortcuts is called afterwards.
     */
    public ActionItem addAction(String text, GuiIcon icon, ShortcutAction2 shortcutAction,
            Runnable action) {
    	ActionItem actionItem = new ActionItem(this, text, icon, shortcutAction, action);
        menuActions.add(actionItem);
        return actionItem;
    }

    public void addSeparator() {
        menuActions.add(new ActionItem(this));
    }
    
    final void rebuildMenu() {
    	
        // A new Menu is created on every rebuild and then attached with setMenu, so enabled states
        // are worked out again each time.
        Menu contextMenu = new Menu(this.text.getShell(), SWT.POP_UP);
        
        ShortcutTable shortcuts = new ShortcutTable();
        
        if (contextMenuEnabled) {
            contextMenu = addEditMenuItems(contextMenu); 
        }

        for (ActionItem actionItem : menuActions) {
            if (actionItem.separator) {
                new MenuItem(contextMenu, SWT.SEPARATOR);
            } else {
            	addActionItem(contextMenu, actionItem, shortcuts);
            }
        }

        text.setMenu(contextMenu);
    }

	private void addActionItem(Menu contextMenu, ActionItem actionItem, ShortcutTable shortcuts) {
		ActionMenuItem menuItem =
		        createMenuItem(contextMenu, actionItem.text, IconRegistry2.getIcon(actionItem.icon), actionItem.action);
		// tip holds the item's shortcut action; when it is null, no accelerator is bound.
		if (actionItem.tip != null) {
			ShortcutBinder.bindWidgetAccelerator(menuItem, actionItem.tip, shortcuts);
		}
		if (actionItem.callable != null) {
			try {
				// If the callable throws, or returns null or a non-Boolean value, the unboxing or
				// cast fails inside the try block. The error is logged and the item keeps its
				// default enabled state.
				menuItem.setEnabled((Boolean) actionItem.callable.call());
			} catch (Exception ex) {
				Logger.error(ex);
			}
		}
	}
    
    public void setContextMenuEnabled(boolean contextMenuEnabled) {
        this.contextMenuEnabled = contextMenuEnabled;
    }
    
	
	/**
	 * Bind shortcuts after all actions added 
	 */
	public void bindShortcuts() {
		ShortcutTable shortcuts = new ShortcutTable();

		// Menu actions
		if (contextMenuEnabled) {
			// The lambdas call cut/copy/paste rather than the Text methods, so the
			// onCut/onCopy/onPaste callbacks also run for key presses.
			shortcuts.forBinding(ShortcutAction2.CODE_EDITORS_CUT).setAction(() -> {
				cut();
			});
			shortcuts.forBinding(ShortcutAction2.CODE_EDITORS_COPY).setAction(() -> {
				copy();
			});
			shortcuts.forBinding(ShortcutAction2.CODE_EDITORS_PASTE).setAction(() -> {
				paste();
			});
		}

		// Custom actions
		for (ActionItem actionItem : menuActions) {
			// Separators carry no action. For every other item, the bound lambda checks for a null
			// action only when the key is pressed.
			if (actionItem.separator)
				continue;
			shortcuts.forBinding(actionItem.tip).setAction(() -> {
				if (actionItem.action != null) {
					actionItem.action.run();
				}
			});
		}

		// Listen for shortcuts
		ShortcutListeners.attachKeyListeners(text, shortcuts);
	}
    
    private void installMenuDetectListener() {
    	text.addMenuDetectListener(new MenuDetectHandler(this));
    }

	
}
