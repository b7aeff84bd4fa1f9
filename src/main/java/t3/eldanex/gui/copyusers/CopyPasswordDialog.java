package t3.eldanex.gui.copyusers;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.ScrolledComposite;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;

import app.utils.Platform2;
import t3.utils.features.PolicyReader;
import t3.utils.gui.dialogs.BaseDialog2;
import t3.utils.gui.icons.GuiIcon;
import t3.utils.gui.icons.IconRegistry2;
import t3.utils.widgets.GridLayoutBuilder;
import t3.utils.widgets.LayoutDataBuilder;
import t3.utils.widgets.WidgetFactory2;

public class CopyPasswordDialog extends BaseDialog2 {
  private final Color backgroundColor = Display.getDefault().getSystemColor(SWT.COLOR_WIDGET_LIGHT_SHADOW);
  private final char noEchoChar = '\u0000';
  final char echoChar;
  final List<Text> passwordFields = new ArrayList<>();
  List users;
  Button continueButton;
  
  protected CopyPasswordDialog(final Shell shell) {
    super(shell);
    if (Platform2.isMac() || Platform2.isWindows()) {
      echoChar = '\u25CF';
    } else {
      echoChar = '*';
    }
  }
  
  public void setUsers(final List users) {
    this.users = users;
  }
  
  public List getUsers() {
    return users;
  }
  
  protected void configureShell(final Shell newShell) {
    super.configureShell(newShell);
    newShell.setText("Create password for copied users");
  }
  
  protected boolean isResizable() {
    return true;
  }
  
  protected Control createDialogArea(final Composite parent) {
    Composite area = ((Composite) (super.createDialogArea(parent)));
    area.setLayoutData(LayoutDataBuilder.create().alignment(SWT.FILL, SWT.FILL).grab(true, true).build());
    area.setLayout(GridLayoutBuilder.create().columns(1).equalWidthColumns(false).spacing(10, 10).marginSize(
        10, 10).build());
    if (users.size() > 1) {
      new Label(area, SWT.NONE).setText("DataDesk cannot automatically copy passwords when copying users from another database.\n\nTo complete the operation, please type a password for each user, or use specify one for all.");
      Composite radioGroupComposite = new Composite(area, SWT.NONE);
      radioGroupComposite.setLayout(GridLayoutBuilder.create().columns(1).build());
      radioGroupComposite.setLayoutData(LayoutDataBuilder.create().alignment(SWT.FILL, SWT.FILL).span(1, 1).grab(true, true).build());
      Button radioIndividually = new Button(radioGroupComposite, SWT.RADIO);
      radioIndividually.setText("Type a password for each individual user");
      radioIndividually.setSelection(true);
      ScrolledComposite scrolledComposite = new ScrolledComposite(radioGroupComposite, SWT.V_SCROLL);
      scrolledComposite.setLayoutData(LayoutDataBuilder.create().alignment(SWT.FILL, SWT.FILL).span(1, 1).size(-1, (users.size() < 4) ? -1 : 300).grab(true, true).build());
      Composite listingArea = new Composite(scrolledComposite, SWT.NONE);
      listingArea.setLayout(GridLayoutBuilder.withPlatformSpacing().margins(18, 0, 0, 0).columns(1).build());
      listingArea.setLayoutData(LayoutDataBuilder.create().alignment(SWT.FILL, SWT.FILL).span(1, 1).grab(true, true).build());
      for (EditState state : (List<EditState>) users)
        createUserPasswordRow(listingArea, state);
      scrolledComposite.setContent(listingArea);
      scrolledComposite.setExpandHorizontal(true);
      scrolledComposite.setExpandVertical(true);
      scrolledComposite.setMinSize(listingArea.computeSize(SWT.DEFAULT, SWT.DEFAULT));
      Button radioGlobally = new Button(radioGroupComposite, SWT.RADIO);
      radioGlobally.setText("Use the same password for all copied users");
      Composite passwordComposite = new Composite(radioGroupComposite, SWT.NONE);
      passwordComposite.setLayoutData(LayoutDataBuilder.create().alignment(SWT.FILL, SWT.FILL).grab(true, true).build());
      passwordComposite.setLayout(GridLayoutBuilder.withPlatformSpacing().margins(18, 10, 0, 0).columns(2).build());
      Text passwordText = (Text) WidgetFactory2.textFactory.createWidget(passwordComposite);
      passwordText.setLayoutData(LayoutDataBuilder.create().alignment(SWT.FILL, SWT.CENTER).size(100, -1).span(1, 1).grab(true, false).build());
      ToolBar toolbar = (ToolBar) WidgetFactory2.toolBarFactory.createWidget(passwordComposite);
      ToolItem toolItem = new ToolItem(toolbar, SWT.PUSH);
      toolItem.setImage(IconRegistry2.getIcon(GuiIcon.ShowPassword));
      toolItem.addSelectionListener(new PasswordToggleListener(this, passwordText, toolItem));
      toolItem.setEnabled(! PolicyReader.isPasswordDisplayDisabled());
      passwordText.addModifyListener(new PasswordTextModifyListener(this, passwordText));
      passwordFields.add(passwordText);
      passwordText.setEnabled(false);
      toolbar.setEnabled(false);
      radioIndividually.addSelectionListener(new ClearTextOnCheck(this, radioIndividually, passwordText, toolbar, scrolledComposite));
      radioGlobally.addSelectionListener(new CustomDataToggleListener(this, radioGlobally, passwordText, toolbar, scrolledComposite));
    } else {
      new Label(area, SWT.NONE).setText("DataDesk cannot automatically copy passwords when copying users from another database.\n\nTo complete the operation, please type a password.");
      Composite passwordComposite = new Composite(area, SWT.NONE);
      passwordComposite.setLayout(GridLayoutBuilder.withPlatformSpacing().columns(1).build());
      passwordComposite.setLayoutData(LayoutDataBuilder.create().alignment(SWT.FILL, SWT.FILL).span(1, 1).size(-1, 50).grab(true, true).build());
      createUserPasswordRow(passwordComposite, (EditState) users.get(0));
    }
    return area;
  }
  
  protected void createButtonsForButtonBar(final Composite parent) {
    continueButton = createButton(parent, IDialogConstants.OK_ID, "Continue", true);
    continueButton.setEnabled(false);
    createButton(parent, IDialogConstants.CANCEL_ID, "Cancel", false);
  }
  
  private void createUserPasswordRow(final Composite container, final EditState user) {
    Composite rowComposite = new Composite(container, SWT.BORDER);
    rowComposite.setLayoutData(LayoutDataBuilder.create().alignment(SWT.FILL, SWT.FILL).grab(true, true).build());
    rowComposite.setLayout(GridLayoutBuilder.create().spacing(10, 10).marginSize(10, 10).columns(1).build());
    rowComposite.setBackground(backgroundColor);
    Composite infoComposite = new Composite(rowComposite, SWT.NONE);
    infoComposite.setLayoutData(LayoutDataBuilder.create().alignment(SWT.FILL, SWT.FILL).grab(true, true).build());
    infoComposite.setLayout(GridLayoutBuilder.create().marginSize(0, 0).columns(3).build());
    infoComposite.setBackground(backgroundColor);
    Label userIcon = new Label(infoComposite, SWT.NONE);
    userIcon.setImage(IconRegistry2.getIcon(GuiIcon.UserColor));
    userIcon.setBackground(backgroundColor);
    Label userLabel = new Label(infoComposite, SWT.NONE);
    userLabel.setBackground(backgroundColor);
    userLabel.setText("User:");
    Label userName = new Label(infoComposite, SWT.NONE);
    userName.setBackground(backgroundColor);
    userName.setText(user.getUser().getName());
    Composite passwordComposite = new Composite(rowComposite, SWT.NONE);
    passwordComposite.setLayoutData(LayoutDataBuilder.create().alignment(SWT.FILL, SWT.FILL).indent(21, -1).grab(true, true).build());
    passwordComposite.setLayout(GridLayoutBuilder.withPlatformSpacing().columns(3).build());
    passwordComposite.setBackground(backgroundColor);
    Label passwordLabel = new Label(passwordComposite, SWT.NONE);
    passwordLabel.setBackground(backgroundColor);
    passwordLabel.setText("Password:");
    Text passwordText = (Text) WidgetFactory2.textFactory.createWidget(passwordComposite);
    passwordText.setLayoutData(LayoutDataBuilder.create().alignment(SWT.FILL, SWT.CENTER).size(100, -1).span(1, 1).grab(true, true).build());
    ToolBar toolbar = (ToolBar) WidgetFactory2.toolBarFactory.createWidget(passwordComposite);
    toolbar.setBackground(backgroundColor);
    ToolItem toolItem = new ToolItem(toolbar, SWT.PUSH);
    toolItem.setImage(IconRegistry2.getIcon(GuiIcon.ShowPassword));
    toolItem.addSelectionListener(new PasswordVisibilityToggle(this, passwordText, toolItem));
    passwordText.addModifyListener(new FieldChangeListener(this, user, passwordText));
    passwordFields.add(passwordText);
    toolItem.setEnabled(! PolicyReader.isPasswordDisplayDisabled());
  }
  
  final void updateContinueButton() {
    boolean allPasswordsProvided = passwordFields
      .stream()
      .filter(x -> x.getEnabled())
      .allMatch(x -> StringUtils.isNotBlank(x.getText()));
    continueButton.setEnabled(allPasswordsProvided);
  }
}
