/*
 * Shows SSH credential profiles in a three-column table of name, number of assigned connections
 * and last-modified time. The static allRows and matchingRows turn a CredentialManager's keys, or
 * its regex name matches, into CollectionStats rows. setRows replaces the table contents with
 * those rows. Selection is read and set through the first column's text, which holds the profile
 * name.
 */
package app.eldanex.gui.ssh;

import java.time.Instant;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.eclipse.jface.layout.TableColumnLayout;
import org.eclipse.jface.viewers.ColumnWeightData;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;

import t3.eldanex.gui.credentials.manager.CredentialManager;
import t3.eldanex.gui.credential.SshCredential;
import app.utils.CollectionStats;
import app.utils.connman.TimestampFormat;
import t3.utils.gui.icons.GuiIcon;
import t3.utils.gui.icons.IconRegistry;
import t3.utils.widgets.LayoutDataBuilder;
import t3.utils.widgets.SwtUtils;
import t3.utils.widgets.WidgetFactory2;

public class ProfileTable extends Composite {
  private final Table table;
  private final Image userIcon;


  public ProfileTable(Composite parent, int width, int height) {
    super(parent, SWT.NONE);
    userIcon = IconRegistry.getIcon(GuiIcon.UserColor);
    this.setLayoutData(LayoutDataBuilder.
        create().
        indent(4, 4).
        grab(true, true).
        size(width, height).
        build());
    // The composite holds only this table, which TableColumnLayout requires of the composite it
    // lays out.
    table = (Table) WidgetFactory2.tableFactory.createWidget(this);
    TableColumn column1 = new TableColumn(table, SWT.NONE);
    column1.setText("Profile Name");
    TableColumn column2 = new TableColumn(table, SWT.NONE);
    column2.setText("Connections Assigned");
    TableColumn column3 = new TableColumn(table, SWT.NONE);
    column3.setText("Last Modified");
    final TableColumnLayout tableColumnLayout = new TableColumnLayout();
    // Equal weights of 1 give each column a third of the available width.
    tableColumnLayout.setColumnData(column1, new ColumnWeightData(1));
    tableColumnLayout.setColumnData(column2, new ColumnWeightData(1));
    tableColumnLayout.setColumnData(column3, new ColumnWeightData(1));
    this.setLayout(tableColumnLayout);
  }

  /**
   * Builds one row per key as (name, connection count, last-modified Instant); each key must name
   * an SshCredential in credMan, since its value is cast to read the timestamp.
   */
  private static List buildRows(CredentialManager credMan, Collection keys) {
    List rows = new ArrayList();
    for (Object key : keys) {
      rows.add(new CollectionStats((String) key, credMan.countConnections((String) key), ((SshCredential) credMan.get((String) key)).getLastModified()));
    }
    return rows;
  }

  public static List allRows(CredentialManager credMan) {
    return buildRows(credMan, credMan.keys());
  }

  public static List matchingRows(CredentialManager credMan, String searchString) {
    return buildRows(credMan, credMan.findNamesMatching(searchString));
  }

  /**
   * Clears and refills the table, then drops any selection; does nothing once the table is
   * disposed. Each element must be a CollectionStats whose third value is an Instant, as buildRows
   * produces.
   */
  public void setRows(List names) {
    if (SwtUtils.isWidgetDisposedOrNull(this.table)) {
      return;
    }
    this.table.removeAll();
    for (CollectionStats stats : (List<CollectionStats>) names) {
      addRow((String) stats.first, String.valueOf(stats.second), TimestampFormat.formatTimestamp((Instant) stats.third));
    }
    this.table.deselectAll();
  }

  private void addRow(String profileName, String numAssigned, String lastModified) {
    TableItem item = new TableItem(table, SWT.NONE);
    item.setText(new String[]{profileName, numAssigned, lastModified});
    item.setImage(this.userIcon);
  }

  public String getSelectedName() {
    if (!this.hasSelection()) {
      return null;
    }
    // getText returns the first column, the profile name; with several rows selected only the
    // first selected one counts.
    return table.getSelection()[0].getText();
  }

  public Table getTable() {
    return table;
  }

  public boolean hasSelection() {
    // A selected row whose name is empty counts as no selection.
    return this.table.getSelectionCount() > 0 && !this.table.getSelection()[0].getText().isEmpty();
  }

  public void selectByName(String name) {
    if (SwtUtils.isWidgetDisposedOrNull(this.table)) {
      return;
    }
    this.table.deselectAll();
    TableItem[] items = this.table.getItems();
    // Selects only the first row whose name equals the given one; with no match the table is left
    // with nothing selected.
    for (int index = 0; index < items.length; ++index) {
      if (items[index].getText().equals(name)) {
        this.table.select(index);
        break;
      }
    }
  }
}
