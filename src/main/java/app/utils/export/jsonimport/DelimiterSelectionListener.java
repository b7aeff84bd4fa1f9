/*
 * Maps the delimiter combo's label to a delimiter character in the CSV tab's options, then clears
 * the headers, marks the tab dirty and refreshes it.
 */
package app.utils.export.jsonimport;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import t3.utils.export.formatoptions.CsvDelimiter;

class DelimiterSelectionListener extends SelectionAdapter {

  final CsvImportTab tab;

  DelimiterSelectionListener(CsvImportTab tab) {
    this.tab = tab;
  }

  @Override
  public void widgetSelected(SelectionEvent evt) {
    String sel = tab.delimiterCombo.getText();
    // "Other" enables the free-text field and uses its first character as delimiter, e.g. "|x"
    // gives '|'; an empty field keeps the previous delimiter.
    if (sel.equals("Other")) {
      tab.otherDelimiterText.setEnabled(true);
      tab.otherDelimiterText.setFocus();
      if(!tab.otherDelimiterText.getText().isEmpty()) {
        tab.csvOptions.delimiter = tab.otherDelimiterText.getText().charAt(0);
      }

    } else {
      switch (sel) {
        case "Comma (,)":
          tab.csvOptions.delimiter = CsvDelimiter.COMMA.getDelimiter();
          break;
        case "Semicolon (;)":
          tab.csvOptions.delimiter = CsvDelimiter.SEMICOLON.getDelimiter();
          break;
        case "Tab (\\t)":
          tab.csvOptions.delimiter = CsvDelimiter.TAB.getDelimiter();
          break;
        case "Space ( )":
          tab.csvOptions.delimiter = CsvDelimiter.SPACE.getDelimiter();
          break;
        case "Dot (.)":
          tab.csvOptions.delimiter = CsvDelimiter.DOT.getDelimiter();
          break;
        case "Ampersand (&)":
          tab.csvOptions.delimiter = CsvDelimiter.AMPERSAND.getDelimiter();
          break;
        case "Dash (-)":
          tab.csvOptions.delimiter = CsvDelimiter.DASH.getDelimiter();
          break;
        case "Slash (/)":
          tab.csvOptions.delimiter = CsvDelimiter.SLASH.getDelimiter();
          break;
        // An unknown label leaves the delimiter unchanged but still disables the free-text field.
        default:
          break;
      }

      tab.otherDelimiterText.setEnabled(false);
    }

    // Runs on every selection, including "Other" with an empty field, so the headers are cleared
    // even when the delimiter stays the same.
    tab.csvOptions.csvHeaders = null;
    tab.markDirty();
    tab.refresh();
  }

}
