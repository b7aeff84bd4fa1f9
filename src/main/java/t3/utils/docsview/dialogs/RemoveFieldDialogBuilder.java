/*
 * Collects the parent shell, field name, query text and the skip and limit permissions through
 * chainable setters, then hands itself to the ScopeDialog constructor, which copies the values
 * out.
 */
package t3.utils.docsview.dialogs;

import org.eclipse.swt.widgets.Shell;

public class RemoveFieldDialogBuilder
{

  final String   fieldName;
  final Shell    parentShell;
  /**
   * Query defaults to empty text, and both cursor options start disallowed.
   */
  String query = "";
  boolean        allowSkip  = false;
  boolean        allowLimit = false;

  public RemoveFieldDialogBuilder(Shell shell,
                                  String fieldName)
  {
    this.parentShell = shell;
    this.fieldName = fieldName;
  }

  public RemoveFieldDialogBuilder setQuery(String query)
  {
    this.query = query;
    return this;
  }

  public RemoveFieldDialogBuilder setAllowSkip(boolean value)
  {
    this.allowSkip = value;
    return this;
  }

  public RemoveFieldDialogBuilder setAllowLimit(boolean value)
  {
    this.allowLimit = value;
    return this;
  }

  public ScopeDialog build()
  {
    return new ScopeDialog(this);
  }
}
