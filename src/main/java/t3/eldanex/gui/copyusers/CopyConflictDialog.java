/*
 * Shows a resizable dialog that lists copy conflicts, one per EditState, and lets the user choose
 * for each whether to skip the user or resolve its duplicate name and missing roles before the
 * copy goes on. setContext and addIssues must run before the dialog opens, because
 * createDialogArea builds one panel per issue and those panels read connection. Each panel wires
 * its radios, text field and tool items to listener objects that receive the dialog, the EditState
 * and the widgets they act on. Roles created on the target through addRoleToUser each leave a drop
 * action in pendingActions, and Continue is refused while an active rename has a blank name.
 */
package t3.eldanex.gui.copyusers;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Queue;

import org.apache.commons.lang3.StringUtils;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.ScrolledComposite;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;

import app.utils.Platform2;
import app.utils.connman.Connection3;
import t3.utils.gui.dialogs.BaseDialog2;
import t3.utils.gui.dialogs.MessageDialogs;
import t3.utils.gui.icons.GuiIcon;
import t3.utils.gui.icons.IconRegistry2;
import t3.utils.usermgmt.RoleUserManager;
import t3.utils.role.RoleEntry;
import t3.utils.role.RoleType;
import t3.utils.widgets.GridLayoutBuilder;
import t3.utils.widgets.LayoutDataBuilder;
import t3.utils.widgets.SwtUtils;
import t3.utils.widgets.WidgetFactory2;

public class CopyConflictDialog extends BaseDialog2 {
    Connection3 connection;
    String targetName;
    RoleUserManager copyService;
    /**
     * Raw list whose elements are cast to EditState everywhere; any other element type fails with
     * ClassCastException in resetIssueSelections or createDialogArea.
     */
    private List issues = new ArrayList();
    /**
     * Each role created by addRoleToUser appends one Runnable that drops it again;
     * setPendingActions can swap in a queue shared with the caller.
     */
    Queue<Runnable> pendingActions = new LinkedList<>();

    public CopyConflictDialog(Shell parentShell) {
        super(parentShell);
    }

    public void setContext(Connection3 connection, String targetName, RoleUserManager copyService) {
        this.connection = connection;
        this.targetName = targetName;
        this.copyService = copyService;
    }

    /**
     * Appends the new issues and then clears active on every issue, earlier ones included, so
     * every issue starts inactive, which okPressed treats as exempt from the rename check.
     */
    public void addIssues(List newIssues) {
        issues.addAll(newIssues);
        resetIssueSelections();
    }

    private void resetIssueSelections() {
        ( issues ).forEach(issue -> ( ( EditState ) issue ).active = false);
    }

    protected void configureShell(Shell newShell) {
        super.configureShell(newShell);
        newShell.setText("Resolve copy conflicts");
    }

    protected boolean isResizable() {
        return true;
    }

    protected void createButtonsForButtonBar(Composite parent) {
        createButton(parent, IDialogConstants.OK_ID, "Continue", true);
        createButton(parent, IDialogConstants.CANCEL_ID, "Cancel", false).addSelectionListener(new PendingActionsListener(CopyConflictDialog.this));
    }

    protected Control createDialogArea(Composite parent) {
        Composite composite = (Composite) super.createDialogArea(parent);
        // With two or more issues the area gets a height hint of 400, so the list scrolls inside
        // the ScrolledComposite instead of stretching the dialog; a single issue passes -1
        // instead.
        composite.setLayoutData(LayoutDataBuilder.create().alignment(4, 4).grab(true, true).hint(-1, issues.size() < 2 ? -1 : 400).build());
        composite.setLayout(GridLayoutBuilder.create().columns(1).equalWidthColumns(false).spacing(10, 10).marginSize(10, 10).build());
        Label label = new Label(composite, SWT.NONE);
        label.setText("Quillbase detected issues that are blocking the copy/paste operation.\nTo continue, please resolve the following issues:");

        ScrolledComposite sc = new ScrolledComposite(composite, SWT.V_SCROLL);
        sc.setLayoutData(LayoutDataBuilder.create().alignment(4, 4).span(1, 1).grab(true, true).build());
        Composite panel = new Composite(sc, SWT.NONE);
        panel.setLayout(GridLayoutBuilder.swtDefaults().margins(0, 10, 0, 0).columns(1).build());
        panel.setLayoutData(LayoutDataBuilder.create().alignment(4, 4).span(1, 1).grab(true, true).build());
        // Panels appear in the order issues were added; each issue contributes a header row and a
        // bordered options panel to the same single-column panel.
        for( EditState state : ( List<EditState> ) issues ) {
            createIssuePanel(panel, state);
        }
        sc.setContent(panel);
        sc.setExpandHorizontal(true);
        sc.setExpandVertical(true);
        // The minimum size is taken after every issue panel exists; computing it earlier would
        // leave it too small and the vertical scrollbar would not cover the later panels.
        sc.setMinSize(panel.computeSize(SWT.DEFAULT, SWT.DEFAULT));

        return composite;
    }

    protected void okPressed() {
        // Closing is refused when any issue is active and its noneSelected Optional holds true
        // while nameValue is empty or blank; for example active=true,
        // noneSelected=Optional.of(true), nameValue=Optional.of("  ") shows the error and keeps
        // the dialog open, whereas inactive issues are never checked.
        if ( ( ( List<EditState> ) issues ).stream().filter(( ( EditState state ) -> state.active && ( boolean ) state.noneSelected.orElse(false) )).anyMatch(( ( EditState state ) -> StringUtils.isBlank(state.nameValue.orElse("")) )) )
            MessageDialogs.showError(getShell(), "Required fields error", "Please fill Rename user field.");
        else {
            super.okPressed();
        }
    }

    /**
     * Builds two children of parent for one issue: a header row with icon, "User:" and the user
     * name, and a bordered panel with the found-issue list, the Do not copy / Resolve radio pair
     * in panel2 and the resolution controls in panel3.
     */
    protected void createIssuePanel(Composite parent, EditState state) {
        Composite userPanel = new Composite(parent, SWT.NONE);
        userPanel.setLayoutData(LayoutDataBuilder.create().alignment(4, 4).grab(true, false).build());
        userPanel.setLayout(GridLayoutBuilder.swtDefaults().columns(3).build());
        Label l = new Label(userPanel, SWT.NONE);
        l.setImage(IconRegistry2.getIcon(GuiIcon.UserColor));
        l = new Label(userPanel, SWT.NONE);
        l.setText("User:");
        l = new Label(userPanel, SWT.NONE);
        l.setText(state.getUser().getName());

        Composite panel = new Composite(parent, SWT.BORDER);
        panel.setLayoutData(LayoutDataBuilder.create().indent(20, -1).alignment(4, 4).grab(true, false).build());
        panel.setLayout(GridLayoutBuilder.swtDefaults().marginSize(10, 10).columns(1).build());
        Color warningColor = panel.getDisplay().getSystemColor(SWT.COLOR_WIDGET_LIGHT_SHADOW);
        panel.setBackground(warningColor);
        l = new Label(panel, SWT.NONE);
        l.setBackground(warningColor);
        // Lists only the issues that apply, one line each; a user with both a duplicate name and a
        // missing role gets both lines.
        l.setText("Found issues:\n" + ( state.hasDuplicateName() ? " - Duplicate name issue\n" : "" ) +
                ( state.hasNonExistingRole() ? " - Role issue\n" : "" ));

        Composite panel2 = new Composite(panel, SWT.NONE);
        panel2.setLayout(GridLayoutBuilder.create().margins(0, 0, 0, 0).marginSize(0, 0).spacing(0, 8).build());
        panel2.setLayoutData(LayoutDataBuilder.create().grab(true, false).alignment(4, 128).build());
        panel2.setBackground(warningColor);

        Button doNotCopy = new Button(panel2, SWT.RADIO);
        doNotCopy.setText("Do not copy user");
        // Off Linux the radio takes the panel's background colour; on Linux it keeps its default
        // background.
        if( !Platform2.isLinux() ) doNotCopy.setBackground(warningColor);
        doNotCopy.setSelection(true);

        Button resolve = new Button(panel2, SWT.RADIO);
        resolve.setText("Resolve issues");
        if( !Platform2.isLinux() ) resolve.setBackground(warningColor);

        Composite panel3 = new Composite(panel, SWT.NONE);
        panel3.setLayout(GridLayoutBuilder.create().margins(14, 14, 0, 0).marginSize(0, 0).spacing(0, 8).build());
        panel3.setLayoutData(LayoutDataBuilder.create().grab(true, false).alignment(4, 128).build());
        panel3.setBackground(warningColor);

        // Both top radios get these listeners for every issue; when the name is duplicated,
        // further listeners are registered on the same radios below and run after these, since SWT
        // notifies in the order listeners were added.
        doNotCopy.addSelectionListener(new RadioEnableListener(this, doNotCopy, panel3, state));
        resolve.addSelectionListener(new CheckboxEnableListener(this, resolve, panel3, state));

        // Overwrite is preselected and the rename field starts disabled; overwrite lives in panel3
        // and rename in panel4, so SWT does not group them as one radio set, and the listeners
        // below each receive both buttons and the text.
        if( state.hasDuplicateName() ) {
            l = new Label(panel3, SWT.NONE);
            l.setBackground(warningColor);
            l.setText("User " + state.getUser().getName() + "@" + state.getUser().getDatabase() + " already exists on the server\n" + connection.describe());
            Button overwrite = new Button(panel3, SWT.RADIO);
            overwrite.setText("Overwrite user");
            if( !Platform2.isLinux() ) overwrite.setBackground(warningColor);
            overwrite.setSelection(true);

            Composite panel4 = new Composite(panel3, 8);
            panel4.setLayout(GridLayoutBuilder.create().marginSize(0, 0).spacing(0, 0).columns(2).build());
            panel4.setLayoutData(LayoutDataBuilder.create().grab(true, false).alignment(4, 4).build());
            panel4.setBackground(warningColor);
            Button rename = new Button(panel4, SWT.RADIO);
            rename.setText("Rename user");
            if( !Platform2.isLinux() ) rename.setBackground(warningColor);
            rename.setSelection(false);
            Text text = (Text) WidgetFactory2.textFactory.createWidget(panel4);
            text.setLayoutData(LayoutDataBuilder.create().alignment(4, 16777216).grab(true, false).build());
            text.setEnabled(false);

            // Listener wiring happens after all widgets of this block exist, because each listener
            // is constructed with the buttons and text it acts on.
            text.addModifyListener(new NameTextListener(this, state, text));
            rename.addSelectionListener(new AuthTypeListener(this, rename, overwrite, text, state));
            overwrite.addSelectionListener(new RadioTextListener(this, overwrite, rename, text, state));
            doNotCopy.addSelectionListener(new ExclusiveButtonSelectionListener(this, doNotCopy, overwrite, rename, text));
            resolve.addSelectionListener(new DisableTextOnCheck(this, resolve, text, state));
        }

        if( state.hasNonExistingRole() ) {
            for( RoleEntry role : state.getRoles() ) {
                // Privileges with the missing role's name are removed from the copied user,
                // matched by name only; addRoleToUser is the path in this class that adds a role
                // back to the privileges.
                state.getUser().getPrivileges().removeIf(r -> r.getName().equals(role.getName()));
                SwtUtils.createSeparator(panel3, new Point(2, 1));
                l = new Label(panel3, SWT.NONE);
                l.setBackground(warningColor);
                l.setText("Cannot find role [" + role.getName() + "] on server " + connection.describe());

                ToolBar toolBar = (ToolBar) WidgetFactory2.toolBarFactory.createWidget(panel3);
                toolBar.setBackground(warningColor);
                ToolItem bt = new ToolItem(toolBar, SWT.NONE);
                // Built-in roles get a first item with no listener saying assignment is
                // impossible, plus a Change role push item handled by EditUserPropertiesListener;
                // other roles get a single Assign role item whose listener also receives the
                // toolbar and panel3.
                if( role.getRoleType() == RoleType.BUILTIN ) {
                    bt.setText("Assigning role is not possible");
                    bt.setImage(IconRegistry2.getIcon(GuiIcon.Add));
                    bt = new ToolItem(toolBar, SWT.PUSH);
                    bt.setText("Change role");
                    bt.setImage(IconRegistry2.getIcon(GuiIcon.Edit));
                    bt.addSelectionListener(new EditUserPropertiesListener(this, state));
                } else {
                    bt.setText("Assign role");
                    bt.setImage(IconRegistry2.getIcon(GuiIcon.Add));
                    bt.addSelectionListener(new AssignRoleListener(this, role, state, bt, toolBar, panel3));
                }
            }
        }

        // Runs last so the duplicate-name and role controls added above are disabled too; panel3
        // starts disabled, matching the preselected Do not copy user radio.
        SwtUtils.setEnabledRecursive(panel3, false);
    }

    /**
     * Creates the role on the target connection, adds the returned entry to the user's privileges
     * and queues a drop of the entry passed in. If createRole throws, neither the privileges nor
     * the queue change, and the exception goes to the caller.
     */
    final RoleEntry addRoleToUser(RoleEntry role, EditState state) throws Exception {
        RoleEntry newRole = copyService.createRole(connection, role);
        state.getUser().getPrivileges().add(newRole);
        // The lambda reads the connection field when it runs, not when it is queued, so a later
        // setContext call changes which connection the drop uses.
        pendingActions.add((Runnable) () -> copyService.dropRole(connection, role));
        return newRole;
    }

    /**
     * Replaces the queue; actions already queued in the old one are not carried over.
     */
    public void setPendingActions(Queue pendingActions) {
        this.pendingActions = pendingActions;
    }
}
