/*
 * Static helpers that open modal message dialogs and turn the pressed button into a return value.
 * The plain showMessage family builds a ButtonLabelMessageDialog and then activates the parent
 * shell again. The remembered variants first look up a stored choice in the bookmarks under the
 * dialog key and skip the dialog when one exists. The severity-based helpers go through
 * MessageDialog2. A 'regular' flag picks between that path and the plain JFace MessageDialog
 * calls, and the confirm and ask helpers map the returned index to a boolean.
 */
package t3.utils.gui.dialogs;

import java.util.function.Function;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Link;
import org.eclipse.swt.widgets.Shell;
import org.pmw.tinylog.Logger;

import app.utils.ExceptionMessages;
import app.utils.settings.AppProperties;
import t3.utils.widgets.GridLayoutBuilder;
import t3.utils.widgets.LayoutDataBuilder;
import t3.utils.widgets.SwtUtils;

public class MessageDialogs
{
  private MessageDialogs() {}
  
  public static int showMessage(Shell parent, String title, String message, int dialogImageType, String[] dialogButtonLabels, int defaultIndex)
  {
    return showMessage(parent, title, message, dialogImageType, dialogButtonLabels, defaultIndex, null);
  }
  
  public static int showMessage(Shell parent, String title, String message, int dialogImageType, String[] dialogButtonLabels, int defaultIndex, Function customizer)
  {
    // The confirm helpers below treat result 0 as the first label in dialogButtonLabels.
    // Activating the parent afterwards returns focus to it once the dialog closes.
    int result = new ButtonLabelMessageDialog(parent, title, null, message, dialogImageType, dialogButtonLabels, defaultIndex, customizer).open();
    
    SwtUtils.activateShell(parent);
    return result;
  }
  
  /**
   * Passes a null message, so the customizer alone builds the dialog body; linkContent returns
   * such a customizer.
   */
  public static int showMessage(Shell parent, String aTitle, Function<Composite, ?> customizer, int dialogImageType, String[] dialogButtonLabels, int defaultIndex)
  {
    int result = new ButtonLabelMessageDialog(parent, aTitle, null, null, dialogImageType, dialogButtonLabels, defaultIndex, customizer).open();
    
    SwtUtils.activateShell(parent);
    return result;
  }
  
  public static int showIdentifierDialog(Shell parent, String aTitle, String message, int dialogImageType, String[] dialogButtonLabels, int defaultIndex)
  {
    int result = new ButtonLabelMessageDialog(parent, aTitle, null, message, dialogImageType, dialogButtonLabels, defaultIndex).open();
    
    SwtUtils.activateShell(parent);
    return result;
  }
  
  public static boolean confirmOkCancelOnce(Shell parent, String title, String message, String key)
  {
    String[] buttonLabels = { IDialogConstants.OK_LABEL, IDialogConstants.CANCEL_LABEL };
    
    // doNotStore is 1, so a ticked box together with Cancel is never remembered. Only OK can be
    // stored, and later calls then return it without asking.
    int confirm = showRememberedMessage(parent, title, message, 5, key, buttonLabels, 0, 1);
    
    return 0 == confirm;
  }
  
  public static int showRememberedMessage(Shell parent, String aTitle, String message, int dialogImageType, String dialogKey, String[] dialogButtonLabels, int aDefaultIndex, int doNotStore)
  {
    return showRememberedDialog(parent, aTitle, message, dialogImageType, dialogKey, dialogButtonLabels, aDefaultIndex, doNotStore, null);
  }
  
  public static int showRememberedMessage(Shell parent, String aTitle, Function customizer, int dialogImageType, String dialogKey, String[] dialogButtonLabels, int aDefaultIndex, int doNotStore)
  {
    return showRememberedDialog(parent, aTitle, null, dialogImageType, dialogKey, dialogButtonLabels, aDefaultIndex, doNotStore, customizer);
  }
  
  private static int showRememberedDialog(Shell parent, String aTitle, String message, int dialogImageType, String dialogKey, String[] dialogButtonLabels, int aDefaultIndex, int doNotStore, Function customizer)
  {
    // Any stored value of 0 or more counts as a remembered answer and is returned without opening
    // a dialog.
    int savedPreference = AppProperties.getInstance().getBookmarks().getChoice(dialogKey);
    if (savedPreference >= 0) {
      return savedPreference;
    }
    DontShowAgainMessageDialog dialog = new DontShowAgainMessageDialog(parent, aTitle, null, message, dialogImageType, dialogButtonLabels, aDefaultIndex, customizer);
    
    int result = dialog.open();
    // A -1 result from open is returned at once and is never stored.
    if (-1 == result) {
      return result;
    }
    // Stores only when the box is ticked and the result differs from doNotStore. For example, with
    // doNotStore 1, result 0 is stored and result 1 is not.
    if ((dialog.isDontShowAgain()) && (result != doNotStore)) {
      AppProperties.getInstance().getBookmarks().setChoice(dialogKey, result);
    }
    return result;
  }
  
  public static IntPair showRenameDialog(Shell parent, String title, String message, int dialogImageType, String[] dialogButtonLabels, int defaultIndex, String defaultValue, String[] textDialogButtonLabels, int newDefaultIndex)
  {
    RenameFieldListener dialog = new RenameFieldListener(parent, title, message, dialogImageType, dialogButtonLabels, defaultIndex, defaultValue, textDialogButtonLabels, newDefaultIndex);
    
    int result = dialog.open();
    IntPair value = new IntPair();
    // The pair carries two values: height holds the dialog's selected index and width the result
    // of open.
    value.height = dialog.getSelectedIndex();
    if (-1 == result) {
      value.width = result;
    } else {
      value.width = result;
    }
    
    return value;
  }
  
  public static int showMessageOfType(Shell dialogShell, MessageType type, String dialogTitle, String message) {
    // A null or disposed shell shows nothing and returns -1.
    if (SwtUtils.isWidgetDisposedOrNull(dialogShell)) {
      return -1;
    }
    return MessageDialog2.show(dialogShell, dialogTitle, message, MessageDialog2.builder().setSeverity(type));
  }
  
  public static int showError(Shell dialogShell, String aTitle, String message)
  {
    return showMessageOfType(dialogShell, MessageType.ERROR, aTitle, message);
  }
  
  public static int showError(Shell dialogShell, String aTitle, String message, Throwable e)
  {
    // Logs the throwable before showing it; the text shown is the message with the cause added by
    // ExceptionMessages.withCause.
    Logger.error(e);
    
    return showError(dialogShell, aTitle, ExceptionMessages.withCause(message, e));
  }
  
  /**
   * Like {@link #showWarning(Shell, String, String, boolean)}: the regular form is the application's
   * own message dialog, the other one the plain JFace error dialog.
   */
  public static void showError(Shell dialogShell, String aTitle, String message, boolean regular) {
    if (regular) {
      showMessageOfType(dialogShell, MessageType.ERROR, aTitle, message);
    } else {
      MessageDialog.openError(dialogShell, aTitle, message);
    }
  }
  
  public static int showError(Shell dialogShell, String title, Throwable e)
  {
    // Passes an empty message, so the shown text comes from withCause and the throwable alone.
    return showError(dialogShell, title, "", e);
  }
  
  public static int showWarning(Shell dialogShell, String aTitle, String message, Throwable e)
  {
    // Unlike the error variant, this one does not log the throwable.
    return showMessageOfType(dialogShell, MessageType.WARNING, aTitle, ExceptionMessages.withCause(message, e));
  }
  
  public static void showWarning(Shell dialogShell, String aTitle, String message) {
    // Defaults to the application's own warning dialog.
    showWarning(dialogShell, aTitle, message, true);
  }
  
  public static void showWarning(Shell dialogShell, String aTitle, String message, boolean regular) {
    if (regular) {
      showMessageOfType(dialogShell, MessageType.WARNING, aTitle, message);
    } else {
      MessageDialog.openWarning(dialogShell, aTitle, message);
    }
  }
  
  public static void showInformation(Shell dialogShell, String aTitle, String message) {
    // Skips a null or disposed shell, then activates it again after the blocking JFace dialog
    // returns.
    if (SwtUtils.isWidgetDisposedOrNull(dialogShell)) {
      return;
    }
    MessageDialog.openInformation(dialogShell, aTitle, message);
    SwtUtils.activateShell(dialogShell);
  }
  
  /**
   * Like {@link #showWarning(Shell, String, String, boolean)}: the regular form is the application's
   * own message dialog, the other one the plain JFace information dialog.
   */
  public static void showInformation(Shell dialogShell, String aTitle, String message, boolean regular) {
    if (regular) {
      showMessageOfType(dialogShell, MessageType.INFORMATION, aTitle, message);
    } else {
      showInformation(dialogShell, aTitle, message);
    }
  }
  
  public static boolean confirmYesNo(Shell dialogShell, String aTitle, String message) {
    String[] buttonLabels = { IDialogConstants.YES_LABEL, IDialogConstants.NO_LABEL };
    // True only when Yes, at index 0, is pressed; any other result, including closing the dialog,
    // gives false.
    int result = showMessage(dialogShell, aTitle, message, 3, buttonLabels, 0);
    
    return 0 == result;
  }
  
  public static Boolean askYesNoCancel(Shell dialogShell, String aTitle, String message)
  {
    String[] buttonLabels = { IDialogConstants.YES_LABEL, IDialogConstants.NO_LABEL, IDialogConstants.CANCEL_LABEL };
    
    int result = showMessage(dialogShell, aTitle, message, 6, buttonLabels, 0);
    // Returns TRUE for Yes (0) and FALSE for No (1). Cancel and any other result, such as -1, give
    // null, so callers must check for null before unboxing.
    SwtUtils.activateShell(dialogShell);
    if (0 == result) {
      return Boolean.valueOf(true);
    }
    if (1 == result) {
      return Boolean.valueOf(false);
    }
    return null;
  }
  
  public static boolean confirmOkCancel(Shell dialogShell, String aTitle, String message) {
    String[] buttonLabels = { IDialogConstants.OK_LABEL, IDialogConstants.CANCEL_LABEL };
    int result = showMessage(dialogShell, aTitle, message, 5, buttonLabels, 0);
    
    return 0 == result;
  }
  
  public static boolean confirmWithLabel(Shell dialogShell, String title, String message, String confirmLabel)
  {
    return showWithLabel(dialogShell, title, message, confirmLabel, 5);
  }
  
  public static boolean confirmWithAltLabel(Shell dialogShell, String title, String message, String confirmLabel)
  {
    return showWithLabel(dialogShell, title, message, confirmLabel, 4);
  }
  
  private static boolean showWithLabel(Shell dialogShell, String title, String message, String confirmLabel, int messageType)
  {
    // The caller's confirm label is button 0, so pressing it is the only result that returns true.
    String[] buttonLabels = { confirmLabel, IDialogConstants.CANCEL_LABEL };
    int result = showMessage(dialogShell, title, message, messageType, buttonLabels, 0, null);
    
    return 0 == result;
  }
  
  public static Function linkContent(String contentText)
  {
    // Builds a customizer for the Composite-taking overloads: a pane holding a Link whose text can
    // carry anchor markup, with SwtUtils.addLinkHandler registered on it.
    return (Function<Composite, Composite>)parent -> {
      Composite pane = new Composite(parent, 0);
      pane.setLayout(GridLayoutBuilder.withPlatformSpacing().build());
      
      Link link = new Link(pane, 64);
      
      link.setLayoutData(LayoutDataBuilder.swtDefaults().align(4, 1).grab(true, false).build());
      
      link.setText(contentText);
      
      SwtUtils.addLinkHandler(link);
      
      return pane;
    };
  }

  // ---------------------------------------------------------------------------------------------
  // The names the dialogs are called by across the application

  /** Same as {@link #showMessage(Shell, String, String, int, String[], int)}; the labels are shown as text. */
  public static int showChoice(Shell parent, String title, String message, int dialogImageType, Object[] dialogButtonLabels, int defaultIndex) {
    // Each label becomes String.valueOf of its object, so enum or other objects show their
    // toString text.
    return showMessage(parent, title, message, dialogImageType, toLabels(dialogButtonLabels), defaultIndex);
  }

  /** Same as {@link #showChoice(Shell, String, String, int, Object[], int)}, where the labels include a discard-all button. */
  public static int showChoiceWithDiscardAll(Shell parent, String title, String message, int dialogImageType, Object[] dialogButtonLabels, int defaultIndex) {
    return showMessage(parent, title, message, dialogImageType, toLabels(dialogButtonLabels), defaultIndex);
  }

  private static String[] toLabels(Object[] labels) {
    // A null labels array throws; a null element turns into the text "null".
    String[] result = new String[labels.length];
    for (int i = 0; i < labels.length; i++) {
      result[i] = String.valueOf(labels[i]);
    }
    return result;
  }

}
