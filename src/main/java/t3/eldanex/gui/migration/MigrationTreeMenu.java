/*
 * Builds the context menu and keyboard shortcuts for a field-mapping tree and carries out the
 * edits they trigger. Each action has a can-method that checks the view's current selection to
 * decide whether it is enabled, and an action method that rereads the selection, passes the SQL
 * migration feature check and changes the mapping model. Most action methods then select or reveal
 * the affected mapping. The same can-methods gate both the shortcut table, built once in the
 * constructor, and the menu items that fillMenu rebuilds. Dialog-based edits go through
 * OptionsPanel and are applied only when it closes with OK.
 */
package t3.eldanex.gui.migration;

import java.util.List;
import java.util.function.Consumer;
import java.util.function.Predicate;
import java.util.stream.Collectors;

import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.MenuListener;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Tree;

import app.utils.AppFeature;
import app.utils.AppInfo;
import app.utils.actions.ShortcutAction2;
import app.utils.actions.ShortcutBinder;
import app.utils.actions.ShortcutListeners;
import app.utils.actions.ShortcutTable;
import app.utils.gui.ActionMenuItem;
import t3.utils.gui.dialogs.MessageDialogs;
import t3.utils.sqlexport.schema.FieldSpec;
import app.utils.sqlexport.mongomappings.ContainerMapping;
import app.utils.sqlexport.mongomappings.AutoIncrementColumn;
import app.utils.sqlexport.mongomappings.FieldMapping;
import app.utils.sqlexport.mongomappings.MappingNode;
import app.utils.sqlexport.mongomappings.PrimaryKeyMapping;
import app.utils.sqlexport.mongomappings.PrimitiveMapping;
import app.utils.sqlexport.mongomappings.SqlSchemaMapping;
import app.utils.sqlexport.mongomappings.TypeMapping;
import app.utils.sqlexport.mongomappings.ValueMapping;
import t3.utils.gui.icons.GuiIcon;
import t3.utils.gui.icons.IconRegistry2;

public class MigrationTreeMenu {

    /**
     * The tree composite whose selection every can-method reads and whose viewer shows the result
     * of each action.
     */
    final MappingTreeComposite view;

    public MigrationTreeMenu(MappingTreeComposite composite) {
        this.view = composite;
        // A change reported by the composite opens the edit dialog for the current selection; the
        // mapping passed to the listener is not used.
        this.view.setChangeListener((Consumer<FieldMapping>)mapping -> {
            if (canEditMapping())
                editMapping();
        });
        final Tree tree = this.view.getTreeViewer().getTree();
        // Shortcuts are bound to the tree through key listeners, separately from the menu; the
        // menu is created empty here and is filled through the menu listener.
        ShortcutListeners.attachKeyListeners(tree, createActions());
        tree.setMenu(new Menu(tree));
        tree.getMenu().addMenuListener(createMenuListener());
    }

    /**
     * Enabled only for a selected mapping that is not ignored and is a multi-valued container;
     * single-valued containers and plain fields cannot take extra children.
     */
    public boolean canAddChild() {
        FieldMapping selected = view.getSelectedMapping();
        if (selected==null) return false;
        if (selected.isIgnored()) return false;
        if (selected instanceof ContainerMapping)
            return ((ContainerMapping)selected).isMultiValued();
        return false;
    }

    public void addChild() {
        // Every mutating action starts with this feature check and returns without any change when
        // it fails.
        if (!AppInfo.checkFeature(view.getShell(), AppFeature.SQL_MIGRATION)) return;
        final FieldMapping selected = view.getSelectedMapping();
        if (selected instanceof ContainerMapping) {
            final ContainerMapping parentMapping = (ContainerMapping) selected;
            // The child starts as the container's default field; a null default means the
            // container offers no new field, and nothing happens.
            final FieldMapping child = parentMapping.createDefaultField();
            if (child==null) return;
            Shell shell = view.getShell();
            OptionsPanel dialog = new OptionsPanel(shell, child);
            if (dialog.open() == Window.OK) {
                // The dialog may hand back a different mapping than the one it was given, so the
                // returned result is what gets linked and appended.
                FieldMapping result = dialog.getMapping();
                // A container result is switched to link its objects on the parent before it is
                // attached.
                applyParentLink(result);
                parentMapping.addField(result);
                view.revealMapping( result, 1);
            }
        }
    }

    /**
     * A sibling needs a multi-valued container above the selection; top-level mappings, whose
     * container is null, cannot get siblings.
     */
    public boolean canAddSibling() {
        FieldMapping selected = view.getSelectedMapping();
        if (selected==null) return false;
        if (selected.getContainer()==null) return false;
        return selected.getContainer().isMultiValued();
    }

    public void addSibling() {
        if (!AppInfo.checkFeature(view.getShell(), AppFeature.SQL_MIGRATION)) return;
        final FieldMapping selected = view.getSelectedMapping();
        if (selected!=null && selected.getContainer()!=null) {
            final ContainerMapping parentMapping = selected.getContainer();
            final FieldMapping sibling = parentMapping.createDefaultField();
            if (sibling==null) return;
            Shell shell = view.getShell();
            OptionsPanel dialog = new OptionsPanel(shell, sibling);
            if (dialog.open() == Window.OK) {
                FieldMapping result = dialog.getMapping();
                applyParentLink(result);
                // The new mapping goes directly after the selected one within the same container.
                parentMapping.insertAfter(result, selected);
                view.revealMapping( result, 1);
            }
        }
    }

    /**
     * Removal needs a non-empty selection whose mappings all share one non-null container. An
     * empty selection gives zero parents, a selection across two containers gives two, and a
     * top-level mapping adds null, and each of these returns false.
     */
    public boolean canRemove() {
        List<FieldMapping> selected = view.getSelectedMappings();
        List<ContainerMapping> parentChain = uniqueParents(selected);
        return (parentChain.size()==1 && !parentChain.contains(null));
    }

    /**
     * Reduces the selection to its distinct containers in encounter order; top-level mappings
     * contribute a null entry.
     */
    private List<ContainerMapping> uniqueParents(List<FieldMapping> selected) {
        return selected.stream()
                .map(FieldMapping::getContainer)
                .distinct()
                .collect(Collectors.toList());
    }

    public void removeSelected() {
        if (!AppInfo.checkFeature(view.getShell(), AppFeature.SQL_MIGRATION)) return;
        List<FieldMapping> toRemove = view.getSelectedMappings();
        // The rules of canRemove are checked again here, before anything is asked or removed.
        if (toRemove.isEmpty()) return;
        List<ContainerMapping> anyParents = uniqueParents(toRemove);
        if (anyParents.size()!=1 || anyParents.contains(null)) return;

        //only one parent in the selection
        FieldMapping selectedMapping = toRemove.get(0);
        // The single-item message names the first selected field; for several items only their
        // count is shown.
        String field = selectedMapping.getSpec().getName();
        ContainerMapping parentMapping = selectedMapping.getContainer();
        Shell shell = view.getShell();
        String title = "Delete Field Mapping";
        String message = "Do you really want to delete the mapping for field \""+field+"\"?";
        if (toRemove.size() > 1) {
            title = "Delete Field Mappings";
            message ="Do you really want to delete "+toRemove.size()+" selected mappings?";
        }
        if (MessageDialogs.confirmOkCancel(shell, title, message)) {
            //find correct neighbor to select
            List<? extends FieldMapping> children = parentMapping.getFields();
            int index = children.indexOf(selectedMapping);
            FieldMapping toSelect;
            if (index < children.size()-1) {
                toSelect = children.get(index+1);
            } else if (index > 0) {
                toSelect = children.get(index-1);
            } else {
                toSelect = parentMapping;
            }
            // One mapping goes through removeField and several through a single removeFields call.
            if (toRemove.size() == 1) {
                parentMapping.removeField(selectedMapping);
            } else {
                parentMapping.removeFields(toRemove);
            }
            // Selection is set after the removal, so the view ends up on the neighbour computed
            // beforehand.
            view.selectMapping(toSelect);
        }
    }

    public boolean canEditMapping() {
        // Editing needs only some selected mapping; ignored mappings can be edited as well.
        return (view.getSelectedMapping()!=null);
    }

    public void editMapping() {
        if (!AppInfo.checkFeature(view.getShell(), AppFeature.SQL_MIGRATION)) return;
        FieldMapping existing = view.getSelectedMapping();
        if (existing!=null) {
            Shell shell = view.getShell();
            // The dialog is opened on the existing mapping itself, and its result is applied only
            // after OK.
            OptionsPanel dialog = new OptionsPanel(shell, existing);
            if (dialog.open()==Window.OK) {
                FieldMapping newMapping = dialog.getMapping();
                FieldSpec existingField = existing.getSpec();
                // The old name is captured before any change, and every replacement below goes
                // through setField under this name rather than the name of the new spec.
                String existingName = existingField.getName();
                ContainerMapping parentMapping = existing.getContainer();
                if (existingField.equals(newMapping.getSpec())) {
                    //no change in field spec
                    if (existing.getClass().isInstance(newMapping)) {
                        //no change in type
                        existing.copyFrom(newMapping);
                        view.selectMapping(existing);
                    } else {
                        // Same spec but a different mapping type: the new mapping replaces the old
                        // one and, if it is a container, gets the parent-link mode.
                        applyParentLink(newMapping);
                        parentMapping.setField(existingName, newMapping);
                        view.revealMapping( newMapping, 1);
                    }
                } else {
                    // Changed spec: a result of a compatible class takes over the old container's
                    // fields through copyChildren, a different type gets the parent-link mode
                    // instead, and either way it replaces the old mapping.
                    if (existing.getClass().isInstance(newMapping))
                        copyChildren(newMapping, existing);
                    else
                        applyParentLink(newMapping);
                    parentMapping.setField(existingName, newMapping);
                    view.revealMapping( newMapping, 1);
                }
            }
        }
    }

    /**
     * Only container mappings change: they are set to link their objects on the parent, and any
     * other mapping passes through untouched.
     */
    protected void applyParentLink(FieldMapping newChild) {
        if (newChild instanceof ContainerMapping) {
            ContainerMapping mapping = (ContainerMapping) newChild;
            mapping.setMode(TypeMapping.LINK_OBJECTS_ON_PARENT);
        }
    }

    /**
     * Fields move over only when both the new and the old mapping are containers; otherwise the
     * call does nothing.
     */
    protected void copyChildren(FieldMapping newChild, FieldMapping existingChild) {
        if (newChild instanceof ContainerMapping)
            if (existingChild instanceof ContainerMapping)
                ((ContainerMapping)newChild).setFields(((ContainerMapping)existingChild).getFields());
    }

    public boolean canMoveUp() {
        FieldMapping selected = view.getSelectedMapping();
        if (selected==null) return false;
        ContainerMapping parent = selected.getContainer();
        if (parent==null) return false;
        // The container decides whether the selected mapping's position allows the move.
        return parent.canMoveUp(selected);
    }

    public final void moveUp() {
        if (!AppInfo.checkFeature(view.getShell(), AppFeature.SQL_MIGRATION)) return;
        final FieldMapping selected = view.getSelectedMapping();
        ContainerMapping parent = selected.getContainer();
        if (parent!=null) {
            parent.moveUp(selected);
            // Reselecting the moved mapping keeps it selected at its new position.
            view.selectMapping(selected);
        }
    }

    public boolean canMoveDown() {
        FieldMapping selected = view.getSelectedMapping();
        if (selected==null) return false;
        ContainerMapping parent = selected.getContainer();
        if (parent==null) return false;
        // Mirrors canMoveUp, with the container deciding whether a downward move is possible.
        return parent.canMoveDown(selected);
    }

    public void moveDown() {
        if (!AppInfo.checkFeature(view.getShell(), AppFeature.SQL_MIGRATION)) return;
        final FieldMapping selected = view.getSelectedMapping();
        ContainerMapping parent = selected.getContainer();
        if (parent!=null) {
            parent.moveDown(selected);
            view.selectMapping(selected);
        }
    }

    /**
     * Toggling uses the same one-common-parent rule as removal.
     */
    public boolean canToggleInclusion() {
        List<FieldMapping> selected = view.getSelectedMappings();
        List<ContainerMapping> parentChain = uniqueParents(selected);
        return (parentChain.size()==1 && !parentChain.contains(null));
    }

    public boolean isIncluded() {
        // A selection with any ignored mapping counts as not included, and so does a selection
        // that cannot be toggled.
        boolean anyExcluded = view.getSelectedMappings().stream().anyMatch(FieldMapping::isIgnored);
        return canToggleInclusion() && !anyExcluded;
    }

    public void setIncluded(boolean included) {
        if (!AppInfo.checkFeature(view.getShell(), AppFeature.SQL_MIGRATION)) return;
        if (canToggleInclusion()) {
            // Every selected mapping gets the same state, with ignored set to the inverse of
            // included.
            view.getSelectedMappings().forEach(m -> m.setIgnored(!included));
        }
    }

    /**
     * Offered only for primitive mappings, judged by the relation node of the mapping's source
     * mapping. Setting is disabled only when that node is already a primary key referring to this
     * very object (identity comparison); any other node, or a key on another field, allows it.
     */
    private boolean canSetPrimaryKey() {
        FieldMapping selected = view.getSelectedMapping();
        if (selected instanceof PrimitiveMapping) {
            PrimitiveMapping primMap = (PrimitiveMapping)selected;
            MappingNode targetNode = primMap.getSourceMapping().getRelation().getNode();
            if (targetNode instanceof PrimaryKeyMapping) {
                PrimaryKeyMapping p = (PrimaryKeyMapping)targetNode;
                return (p.getReferencedField() != primMap);  //not set already
            }
            return true;
        }
        return false;
    }

    final void setPrimaryKey() {
        if (!AppInfo.checkFeature(view.getShell(), AppFeature.SQL_MIGRATION)) return;
        FieldMapping mapping = view.getSelectedMapping();
        // The cast relies on the selection being a PrimitiveMapping; fillMenu adds this item only
        // for such selections.
        PrimitiveMapping selected = (PrimitiveMapping)mapping;
        FieldMapping target = selected.getSourceMapping();
        // When the source mapping is the tree root, it is treated as the SQL schema mapping and
        // the table's primary key is set. Otherwise the source's relation node is replaced by a
        // primary key built from this field's path and the mapping itself.
        if (target.equals(mapping.getRoot())) {
            //primary key on table
            SqlSchemaMapping schemaMapping = (SqlSchemaMapping)target;
            schemaMapping.setPrimaryKey((ValueMapping)mapping);
        } else {
            target.getRelation().setNode(new PrimaryKeyMapping(mapping.getSpec().getPath(), mapping));
        }
    }

    /**
     * Mirror of canSetPrimaryKey: enabled only when the source's relation node is a primary key
     * that refers to exactly this mapping.
     */
    private boolean canUnsetPrimaryKey() {
        FieldMapping selected = view.getSelectedMapping();
        if (selected instanceof PrimitiveMapping) {
            PrimitiveMapping primMap = (PrimitiveMapping)selected;
            MappingNode targetNode = primMap.getSourceMapping().getRelation().getNode();
            if (targetNode instanceof PrimaryKeyMapping) {
                PrimaryKeyMapping p = (PrimaryKeyMapping)targetNode;
                return (p.getReferencedField() == primMap);
            }
            return false;
        }
        return false;
    }

    final void unsetPrimaryKey() {
        if (!AppInfo.checkFeature(view.getShell(), AppFeature.SQL_MIGRATION)) return;
        FieldMapping mapping = view.getSelectedMapping();
        PrimitiveMapping selected = (PrimitiveMapping)mapping;
        FieldMapping target = selected.getSourceMapping();
        // On the root the table's primary key is cleared; elsewhere the relation falls back to an
        // auto-increment column built from the mapping's default primary key value.
        if (target.equals(mapping.getRoot())) {
            //primary key on table
            SqlSchemaMapping schemaMapping = (SqlSchemaMapping)target;
            schemaMapping.setPrimaryKey((ValueMapping) null);
        } else {
            target.getRelation().setNode(new AutoIncrementColumn(mapping.getDefaultPrimaryKeyValue()));
        }
    }

    /**
     * Each shortcut pairs an enabling predicate with its action method; the predicates ignore
     * their argument and consult only the current selection.
     */
    private ShortcutTable createActions()  {
        ShortcutTable action = new ShortcutTable();
        action.forBinding(ShortcutAction2.MIGRATION_TO_SQL_ADD_CHILD)
                .enabledWhen((Predicate<Void>) v -> canAddChild())
                .executes(this::addChild);
        action.forBinding(ShortcutAction2.MIGRATION_TO_SQL_ADD_SIBLING)
                .enabledWhen((Predicate<Void>) v -> canAddSibling())
                .executes(this::addSibling);
        action.forBinding(ShortcutAction2.MIGRATION_TO_SQL_EDIT_MAPPING)
                .enabledWhen((Predicate<Void>) v -> canEditMapping())
                .executes(this::editMapping);
        action.forBinding(ShortcutAction2.GENERAL_REMOVE_ITEM)
                .enabledWhen((Predicate<Void>) v -> canRemove())
                .executes(this::removeSelected);
        action.forBinding(ShortcutAction2.MIGRATION_TO_SQL_MOVE_UP)
                .enabledWhen((Predicate<Void>) v -> canMoveUp())
                .executes(this::moveUp);
        action.forBinding(ShortcutAction2.MIGRATION_TO_SQL_MOVE_DOWN)
                .enabledWhen((Predicate<Void>) v -> canMoveDown())
                .executes(this::moveDown);
        action.forBinding(ShortcutAction2.MIGRATION_TO_SQL_TOGGLE_MAPPING)
                .enabledWhen((Predicate<Void>) v -> canToggleInclusion())
                .executes(()-> this.setIncluded(!isIncluded()));
        return action;
    }

    private MenuListener createMenuListener() {
        return new MenuShownListener(this);
    }

    final void fillMenu(Menu menu) {
        // Existing items are disposed first, so each call rebuilds the menu from scratch for the
        // current selection.
        for (MenuItem each : menu.getItems()) {
            each.dispose();
        }
        // Items depend only on the first selected element; if it is not a FieldMapping, the menu
        // stays empty. Enabled states are fixed when the menu is built, from the same can-methods
        // the shortcuts use.
        Object element = view.getTreeViewer().getStructuredSelection().getFirstElement();
        if (element instanceof FieldMapping) {
            FieldMapping selected = (FieldMapping) element;
            ActionMenuItem editItem = new ActionMenuItem(menu, SWT.PUSH);
            editItem.setText("Edit");
            editItem.addSelectionListener(new ExportActionAdapter(this));
            // The accelerator binding shows the same shortcut that createActions registers for
            // this action.
            ShortcutBinder.setMenuAccelerator(editItem, ShortcutAction2.MIGRATION_TO_SQL_EDIT_MAPPING);
            editItem.setImage(IconRegistry2.getIcon(GuiIcon.Edit));
            editItem.setEnabled(canEditMapping());

            ActionMenuItem childItem = new ActionMenuItem(menu, SWT.PUSH);
            childItem.setText("Add Child");
            childItem.setImage(IconRegistry2.getIcon(GuiIcon.AddChildMapping));
            childItem.addSelectionListener(new RunListener(this));
            ShortcutBinder.setMenuAccelerator(childItem, ShortcutAction2.MIGRATION_TO_SQL_ADD_CHILD);
            childItem.setEnabled(canAddChild());

            ActionMenuItem siblingItem = new ActionMenuItem(menu, SWT.PUSH);
            siblingItem.setText("Add Sibling");
            siblingItem.setImage(IconRegistry2.getIcon(GuiIcon.AddSiblingMapping));
            siblingItem.addSelectionListener(new NotifySelectionListener(this));
            ShortcutBinder.setMenuAccelerator(siblingItem, ShortcutAction2.MIGRATION_TO_SQL_ADD_SIBLING);
            siblingItem.setEnabled(canAddSibling());

            ActionMenuItem removeItem = new ActionMenuItem(menu, SWT.PUSH);
            removeItem.setText("Remove");
            removeItem.setImage(IconRegistry2.getIcon(GuiIcon.Delete));
            removeItem.addSelectionListener(new RemoveSelectedMappingsListener(this));
            ShortcutBinder.setMenuAccelerator(removeItem, ShortcutAction2.GENERAL_REMOVE_ITEM);
            removeItem.setEnabled(canRemove());

            new MenuItem(menu, SWT.SEPARATOR);

            ActionMenuItem includeItem = new ActionMenuItem(menu, SWT.CHECK);
            includeItem.setText("Include in Export");
            includeItem.setImage(IconRegistry2.getIcon(GuiIcon.IncludeMapping));
            includeItem.addSelectionListener(new IncludeMappingListener(this, includeItem));
            ShortcutBinder.setMenuAccelerator(includeItem, ShortcutAction2.MIGRATION_TO_SQL_TOGGLE_MAPPING);
            includeItem.setEnabled(canToggleInclusion());
            // The check state is set before the icon, because the icon is chosen from that state.
            includeItem.setSelection(isIncluded());
            includeItem.setImage(IconRegistry2.getIcon(includeItem.getSelection() ? GuiIcon.IncludeMappingToggled : GuiIcon.IncludeMapping));

            new MenuItem(menu, SWT.SEPARATOR);

            ActionMenuItem upItem = new ActionMenuItem(menu, SWT.PUSH);
            upItem.setText("Move Up");
            upItem.setImage(IconRegistry2.getIcon(GuiIcon.MoveUp));
            upItem.addSelectionListener(new MoveMappingUpListener(this));
            ShortcutBinder.setMenuAccelerator(upItem, ShortcutAction2.MIGRATION_TO_SQL_MOVE_UP);
            upItem.setEnabled(canMoveUp());

            ActionMenuItem downItem = new ActionMenuItem(menu, SWT.PUSH);
            downItem.setText("Move Down");
            downItem.setImage(IconRegistry2.getIcon(GuiIcon.MoveDown));
            downItem.addSelectionListener(new ActionSelectionAdapter(this));
            ShortcutBinder.setMenuAccelerator(downItem, ShortcutAction2.MIGRATION_TO_SQL_MOVE_DOWN);
            downItem.setEnabled(canMoveDown());

            // The primary key items appear only when the first selected element is a primitive
            // mapping, which the casts in setPrimaryKey and unsetPrimaryKey depend on.
            if (selected instanceof PrimitiveMapping) {
                new MenuItem(menu, SWT.SEPARATOR);

                ActionMenuItem primKeyItem = new ActionMenuItem(menu, SWT.PUSH);
                primKeyItem.setText("Set Primary Key");
                primKeyItem.setImage(IconRegistry2.getIcon(GuiIcon.Key));
                primKeyItem.addSelectionListener(new SetPrimaryKeyListener(this));
                primKeyItem.setEnabled(canSetPrimaryKey());

                ActionMenuItem primKeyUnsetItem = new ActionMenuItem(menu, SWT.PUSH);
                primKeyUnsetItem.setText("Unset Primary Key");
                primKeyUnsetItem.setImage(IconRegistry2.getIcon(GuiIcon.KeyDelete));
                primKeyUnsetItem.addSelectionListener(new ClearSelectionListener(this));
                primKeyUnsetItem.setEnabled(canUnsetPrimaryKey());
            }
        }
    }
}
