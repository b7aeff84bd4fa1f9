/*
 * Builds the dialog that opens the creation of a new connection. The user either pastes a
 * connection string or chooses to enter the settings by hand. createDialogArea lays out the link,
 * the two radio buttons and the URI field through the helper methods, then adds listeners and asks
 * for focus. Pressing Next runs okPressed, which stores the trimmed URI only while the URI radio
 * is selected. Callers then read it with getUri.
 */
package app.utils.connman;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Link;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

import app.utils.AppInfo;
import app.utils.DocLinks;
import app.utils.FeatureFlags;
import t3.utils.accessibility.AccessibilityUtil;
import t3.utils.gui.dialogs.BaseDialog2;
import t3.utils.widgets.GridLayoutBuilder;
import t3.utils.widgets.LayoutDataBuilder;
import t3.utils.widgets.SwtUtils;

public class NewConnectionDialog extends BaseDialog2
{
  protected Button uriRadio;
  protected Button manualRadio;
  protected Text uriText;
  /**
   * Set only in okPressed, so it stays null if the dialog is cancelled or the manual option is
   * chosen.
   */
  private String uri;

  public NewConnectionDialog(Shell parentShell)
  {
    super(parentShell);
  }

  @Override
  protected void configureShell(Shell shell)
  {
    super.configureShell(shell);
    shell.setText("New Connection");
  }

  @Override
  protected Control createDialogArea(Composite parent)
  {
    Composite contentArea = createContentArea( parent );

    createDescriptionLink( contentArea );

    uriRadio = new Button( contentArea, SWT.RADIO );
    uriRadio.setText("Paste your connection string (SRV or standard) here:");
    // Paste mode is selected at the start, and the manual radio is explicitly unselected below to
    // match it.
    uriRadio.setSelection(true);
    AccessibilityUtil.addAccessibilityName2(uriRadio, "NEW_CONNECTION_FROM_URI_RADIO");

    Composite uriArea = new Composite(contentArea, SWT.NONE);
    uriArea.setLayoutData(LayoutDataBuilder.create().grab(true, false).build());
    // The two columns put the "URI:" label beside the text field.
    uriArea.setLayout(GridLayoutBuilder.create().columns(2).margins(20, 0, 0, 0).build());
    new Label(uriArea, SWT.NONE).setText("URI:");

    createUriText( uriArea );

    manualRadio = new Button( contentArea, SWT.RADIO );
    manualRadio.setText("Manually configure my connection settings");
    manualRadio.setSelection(false);

    uriRadio.addSelectionListener(new PanelFocusListener(this));
    manualRadio.addSelectionListener(new CheckboxDisableListener(this));

    AccessibilityUtil.addAccessibilityName2(manualRadio, "NEW_CONNECTION_MANUAL_CONFIGURE_RADIO");

    // Focus is requested later through the event queue, once creating the dialog area has
    // finished; the disposal check covers a dialog that closed before the runnable ran.
    getShell().getDisplay().asyncExec( () -> {
      if ( !SwtUtils.isWidgetDisposedOrNull(uriText) )
      {
        uriText.setFocus();
      }
    });

    return contentArea;
  }

  private void createUriText(Composite parent)
  {
    uriText = new Text( parent, SWT.BORDER | SWT.MULTI | SWT.WRAP | SWT.V_SCROLL );
    // Filling and grabbing space in both directions lets the wrapping multi-line field grow with
    // the dialog, because connection strings can be long.
    uriText.setLayoutData(LayoutDataBuilder.create().alignment(SWT.FILL, SWT.FILL).span(1, 5).grab(true, true).build());
    uriText.addKeyListener(new OkOnEnterListener(this));
    AccessibilityUtil.addAccessibilityName2(uriText, "NEW_CONNECTION_URI_TEXT");
  }

  private static void createDescriptionLink(Composite parent)
  {
    Link descriptionLink = new Link(parent, SWT.WRAP);
    descriptionLink.setText( buildDescription() );
    AccessibilityUtil.addAccessibilityName2(descriptionLink, "NEW_CONNECTION_FROM_URI_DESCRIPTION_LABEL");
    descriptionLink.setLayoutData( LayoutDataBuilder.create().alignment(SWT.FILL, SWT.CENTER).grab(true, false).build() );
    SwtUtils.addLinkHandler( descriptionLink );
  }

  /**
   * Reuses the base dialog area but replaces its layout: 20 pixels between rows, 10 between
   * columns, a minimum width of 450 and a width hint of 600, so the wrapped description has room.
   */
  private Composite createContentArea(Composite parent)
  {
    Composite dialogArea = (Composite) super.createDialogArea( parent );
    dialogArea.setLayout(
        GridLayoutBuilder.swtDefaults()
                         .verticalSpacing(20)
                         .horizontalSpacing(10)
                         .margins(10, 10, 20, 20)
                         .build());

    dialogArea.setLayoutData(
        LayoutDataBuilder.create()
                         .alignment(SWT.FILL, SWT.FILL)
                         .grab(true, true)
                         .minimumSize(450, SWT.DEFAULT)
                         .hint(600, SWT.DEFAULT)
                         .build()
    );

    return dialogArea;
  }

  /**
   * The link text includes the application name. With the ROBO flag on, only the connection-string
   * reference is a link and the Atlas mention is plain text; otherwise both are anchors.
   */
  private static String buildDescription()
  {
    String appname = AppInfo.getName();
    String description;
    if ( FeatureFlags.ROBO.isEnabled() )
    {
      description = "If you have a connection string (<a href=\""+ DocLinks.connectionStringReference + "\">SRV or standard</a>), "
                  + "e.g. for your MongoDB Atlas deployment, you can paste it here and "
                  + appname + " will auto-configure your connection settings for you.";
    }
    else
    {
      description = "If you have a connection string (<a href=\""+ DocLinks.connectionStringReference + "\">SRV or standard</a>), "
                  + "e.g. for <a href=\""+ DocLinks.atlasConnect + "\">your MongoDB Atlas</a> "
                  + "deployment, you can paste it here and "
                  + appname + " will auto-configure your connection settings for you.";
    }
    return description;
  }

  @Override
  protected void createButtonsForButtonBar(Composite parent)
  {
    // The OK button carries the label Next and is the default button, so pressing it still goes
    // through okPressed.
    Button okButton = createButton(parent, IDialogConstants.OK_ID, "Next", true);
    AccessibilityUtil.addAccessibilityName2(okButton, "NEW_CONNECTION_NEXT_BUTTON");
    Button cancelButton = createButton(parent, IDialogConstants.CANCEL_ID, IDialogConstants.CANCEL_LABEL, false);
    AccessibilityUtil.addAccessibilityName2(cancelButton, "NEW_CONNECTION_CANCEL_BUTTON");
  }

  @Override
  protected void okPressed()
  {
    if( uriRadio.getSelection() )
    {
      // Trimming removes the spaces and trailing newlines that a paste can leave in the multi-line
      // field. For example, text that ends in a newline is stored without it.
      uri = uriText.getText().trim();
    }
    // The base okPressed sets the OK return code and closes the dialog, so uri has to be captured
    // before this call.
    super.okPressed();
  }

  public String getUri()
  {
    return uri;
  }
}
