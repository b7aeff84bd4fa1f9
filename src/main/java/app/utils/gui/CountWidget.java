/*
 * Shows a toolbar button that runs a document count through the caller's listener, plus a context
 * menu item that copies the last count. count holds the shown value, or null when there is none.
 * setCount and clear keep the button text and the copy item's enabled state in step with count.
 */
package app.utils.gui;

import java.text.NumberFormat;
import java.util.Locale;

import app.utils.TextUtils2;
import t3.utils.gui.icons.GuiIcon;
import t3.utils.gui.icons.IconRegistry2;
import t3.utils.widgets.LayoutDataBuilder;
import t3.utils.widgets.WidgetFactory2;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;

public class CountWidget extends Composite {
	Long count = null;
	private ToolItem countItem;
	private MenuItem copyItem;

	public CountWidget(Composite parent, int style, SelectionListener listener) {
		super(parent, style);
		ToolBar toolbar = (ToolBar) WidgetFactory2.toolBarFactory.createWidget(this);
		toolbar.setLayoutData(LayoutDataBuilder.create().alignment(SWT.CENTER, SWT.CENTER).grab(false, false).build());
		
		countItem = new ToolItem(toolbar, SWT.PUSH);
		countItem.setImage(IconRegistry2.getIcon(GuiIcon.Count));
		// The default label is stored in the item's data so that clear can restore it later.
		countItem.setData("default_text", "Count Documents");
		countItem.setText(countItem.getData("default_text").toString());
		countItem.setToolTipText("Count documents matching current query");
		countItem.addSelectionListener(listener);
		Menu menu = new Menu(toolbar);
		toolbar.setMenu(menu);
		buildMenu(menu);
	}
	
	private void buildMenu(Menu menu) {
		copyItem = new ActionMenuItem(menu, SWT.NONE);
		copyItem.setText("Copy Value To Clipboard");
		// count is still null while the widget is being built, so the copy item starts disabled.
		copyItem.setEnabled(count != null);
		copyItem.addSelectionListener(new LinkOpenListener(this));
	}

	public void clear() {
		countItem.setText(countItem.getData("default_text").toString());
		count = null;
		copyItem.setEnabled(false);
	}

	public void setCount(long count) {
		this.count = count;
		// Uses US digit grouping, so 12345 shows as "12,345" followed by the word from pluralize
		// for that count.
		countItem.setText(String.format("%s %s", NumberFormat.getNumberInstance(Locale.US).format(count), TextUtils2.pluralize("document", count)));
		copyItem.setEnabled(true);
	}

	@Override
	public void setEnabled(boolean enabled) {
		countItem.setEnabled(enabled);
	}
}
