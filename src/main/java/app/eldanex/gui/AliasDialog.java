package app.eldanex.gui;

import java.util.Arrays;
import java.util.Objects;

import org.eclipse.jface.dialogs.IInputValidator;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Shell;

import t3.utils.gui.dialogs.ValidationMessageType;
import t3.utils.gui.dialogs.TextInputDialog;
import t3.utils.treeview.ServerTreeContentProvider;
import t3.utils.treeview.TreeNode;
import t3.utils.widgets.SwtUtils;
import app.eldanex.gui.FilteredTreeViewer;

/**
 * A dialog for editing the alias of a tree node.
 * <p>
 * This dialog validates that the entered alias is unique within its context
 * in the connection tree and does not contain invalid characters.
 */
class AliasDialog extends TextInputDialog {
 
  final ConnectionTreeView owner;

  private static final String DUPLICATE_NAME_MESSAGE = "There is already an element with the same name at the same level in the connection tree.";
  /**
   * Trimmed aliases longer than this are rejected before any tree lookup is done.
   */
  private static final int MAX_ALIAS_LENGTH = 50;
  private static final char[] FORBIDDEN_CHARACTERS = { '$', '\n', '\t' };
  
  AliasDialog(ConnectionTreeView owner, Shell shell, String message, String title, TreeNode node) {
    super(shell, 
        message,
        title, 
        node.getAlias(), 
        createValidator(owner.getTreeViewer(), node));
    this.owner = owner;

  }

  @Override
  protected Point getInitialSize() {
    // Sizes the dialog so the longest fixed message fits on one line, with the height left to the
    // layout.
    return getShell().computeSize(toWidthHint(DUPLICATE_NAME_MESSAGE), SWT.DEFAULT, true);
  }

  /** Width of the message in the dialog font, plus room for the message icon and the margins. */
  private int toWidthHint(String message) {
    GC gc = new GC(getShell());
    try {
      return gc.textExtent(message).x + SwtUtils.scaleX(60);
    } finally {
      gc.dispose();
    }
  }

  private static IInputValidator createValidator(FilteredTreeViewer viewer, TreeNode node) {
    // Returns null when the alias is acceptable, an empty string to block OK without showing text,
    // and a message otherwise. Null, blank and unchanged input all give an empty string.
    return text -> {
      if( text == null ) {
        return ""; 
      } else {
        text = text.trim();
      }
      if( text.isEmpty() ) {
        return "";
      } else if( text.length()>MAX_ALIAS_LENGTH ) {
        return String.format("Alias have a limit of %d characters.",MAX_ALIAS_LENGTH);
      }
      // equivalent to no change
      if( text.equals(node.getAlias()) ) {
        return "";
      }
      // check existing aliases
      if( isAliasInUse(viewer, node, text) ) {
        return "The selected alias is already in use. Please use a different name.";
      } else if( isNameTaken(viewer, node, text) ) {
        return DUPLICATE_NAME_MESSAGE;
      } else {
        for(char c : FORBIDDEN_CHARACTERS) {
          if( text.indexOf(c)>-1 ) 
            return "$ symbol, line breaks or tabs are not allowed in alias names.";
        }
      }
      return null;
    };
  }
  
  /**
   * Under a folder parent, aliases of the grandchildren of its database are searched, which
   * covers the siblings' level one step wider. Otherwise only the direct children of the parent
   * are searched.
   */
  private static boolean isAliasInUse(FilteredTreeViewer viewer, TreeNode node, String text) {
    var parent = node.getParent();
    var cp     = (ServerTreeContentProvider) viewer.getContentProvider();
    if( parent instanceof t3.utils.explorer.node.TreeNode bn ) {
      return Arrays
          .stream(cp.getChildren(bn.getDatabase()))
          .flatMap( o -> Arrays.stream(cp.getChildren(o)) )
          .map( o -> ((TreeNode)o).getAlias() )
          .toList()
          .contains(text);
    } else {
      return Arrays
          .stream(cp.getChildren(parent))
          .map( o -> ((TreeNode)o).getAlias())
          .toList()
          .contains(text);      
    }
  }
  
  /**
   * Compares against the names, not the aliases, of the children of the node's parent.
   */
  private static boolean isNameTaken(FilteredTreeViewer viewer, TreeNode node, String text) {
    var parent = node.getParent();
    var cp     = (ServerTreeContentProvider) viewer.getContentProvider();
    return Arrays
        .stream( cp.getChildren(parent) )
        .map( o -> ((TreeNode)o).getName())
        .toList()
        .contains(text);
  }
  
  @Override
  public void setErrorMessage(String newMessage) {
    // Matches the message by value, so only the duplicate-name case is shown as a warning and
    // every other message as an error.
    if( Objects.equals(newMessage, DUPLICATE_NAME_MESSAGE) ) {
      updateErrorLabel(newMessage, ValidationMessageType.WARNING); 
    } else {
      updateErrorLabel(newMessage, ValidationMessageType.ERROR);
    }
  }
}
