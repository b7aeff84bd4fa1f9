/*
 * Rebuilds and pops up the type-picker menu of the field masking dialog each time its control is
 * selected. The Mongo types of the dialog's rules are gathered into a set first. Each candidate
 * type is then passed to the dialog's addTypeOnce together with that set and one of two action
 * registries. Common types go into the top-level registry and rarer ones into a submenu registry,
 * and the submenu is hung from an "Other types" cascade item appended last.
 */
package t3.eldanex.gui.datamasking.datamaskinggui.fieldoptions;

import java.util.Set;
import java.util.stream.Collectors;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;

import app.eldanex.gui.ActionRegistry;
import app.eldanex.gui.MenuUtil;
import eldanex.gui.datamasking.datamaskinggui.datamaskingtab.MaskedField;
import t3.utils.sqlexport.schema.ArraySchemaType;
import t3.utils.sqlexport.schema.ScalarSchemaType;
import t3.utils.sqlexport.schema.ObjectSchemaType;
import t3.utils.widgets.SwtUtils;

class OtherTypesMenuListener extends SelectionAdapter {

  final Menu menu;
  final FieldMaskingDialog owner;

  OtherTypesMenuListener(FieldMaskingDialog owner, Menu menu) {
    this.owner = owner;
    this.menu = menu;
  }

  @Override
  public void widgetSelected(SelectionEvent e) {
    // The menu may already be disposed along with the dialog; nothing is built in that case.
    if (SwtUtils.isWidgetDisposedOrNull(this.menu)) {
      return;
    }
    Menu submenu = new Menu(this.menu);
    MenuUtil.clearItems(submenu);
    // The same menu object is refilled on each selection, so its items are cleared first.
    MenuUtil.clearItems(this.menu);
    ActionRegistry menuRegistry = new ActionRegistry();
    ActionRegistry submenuRegistry = new ActionRegistry();
    // These are the distinct types already used by the dialog's rules. toUnmodifiableSet throws
    // NullPointerException if any rule yields a null type.
    Set availableTypes = this.owner.rules.stream()
        .map(MaskedField::getMongoType)
        .collect(Collectors.toUnmodifiableSet());
    this.owner.addTypeOnce(submenuRegistry, availableTypes, ScalarSchemaType.DBREF);
    this.owner.addTypeOnce(submenuRegistry, availableTypes, ScalarSchemaType.TIMESTAMP);
    this.owner.addTypeOnce(submenuRegistry, availableTypes, ScalarSchemaType.CODE);
    this.owner.addTypeOnce(submenuRegistry, availableTypes, ScalarSchemaType.CODE_WITH_SCOPE);
    this.owner.addTypeOnce(submenuRegistry, availableTypes, ScalarSchemaType.REGEX);
    this.owner.addTypeOnce(submenuRegistry, availableTypes, ScalarSchemaType.BINARY);
    this.owner.addTypeOnce(submenuRegistry, availableTypes, ScalarSchemaType.SYMBOL);
    this.owner.addTypeOnce(submenuRegistry, availableTypes, ScalarSchemaType.MIN_KEY);
    this.owner.addTypeOnce(submenuRegistry, availableTypes, ScalarSchemaType.MAX_KEY);
    this.owner.addTypeOnce(submenuRegistry, availableTypes, ScalarSchemaType.NULL);
    // The submenu is filled before the top-level menu, and both fills happen before the cascade
    // item that links them is created.
    MenuUtil.addSections(submenu, submenuRegistry);
    this.owner.addTypeOnce(menuRegistry, availableTypes, ScalarSchemaType.OBJECT_ID);
    this.owner.addTypeOnce(menuRegistry, availableTypes, ScalarSchemaType.STRING);
    this.owner.addTypeOnce(menuRegistry, availableTypes, ScalarSchemaType.NUMBER);
    this.owner.addTypeOnce(menuRegistry, availableTypes, ScalarSchemaType.NUMBER_INT);
    this.owner.addTypeOnce(menuRegistry, availableTypes, ScalarSchemaType.NUMBER_LONG);
    this.owner.addTypeOnce(menuRegistry, availableTypes, ScalarSchemaType.NUMBER_DECIMAL);
    this.owner.addTypeOnce(menuRegistry, availableTypes, ScalarSchemaType.BOOLEAN);
    this.owner.addTypeOnce(menuRegistry, availableTypes, ScalarSchemaType.DATE);
    this.owner.addTypeOnce(menuRegistry, availableTypes, ObjectSchemaType.create());
    this.owner.addTypeOnce(menuRegistry, availableTypes, ArraySchemaType.create());
    MenuUtil.addSections(this.menu, menuRegistry);
    // Created after addSections, so the cascade item follows every common-type entry.
    MenuItem otherTypesMenu = new MenuItem(this.menu, SWT.CASCADE);
    otherTypesMenu.setText("Other types");
    otherTypesMenu.setMenu(submenu);
    // Shows the rebuilt menu as a pop-up right away.
    this.menu.setVisible(true);
  }
}
