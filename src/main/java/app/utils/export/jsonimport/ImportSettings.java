/*
 * Single-page wizard asking for an import format: Finish is allowed only once the page has a
 * format, performFinish just returns true, and the choice is read back through getFormat.
 */
package app.utils.export.jsonimport;

import app.utils.export.ExportFormat;
import t3.utils.gui.wizard.WizardBase;

public class ImportSettings extends WizardBase {

  private ImportFormatPage page;

  @Override
  public void addPages() {
    page = new ImportFormatPage();
    addPage(page);
  }

  @Override
  public boolean canFinish() {
    return page.getFormat() != null;
  }

  @Override
  public boolean performFinish() {
    return true;
  }

  public String getDefaultPageTitle() {
    return "Configure";
  }

  @Override
  public String getWindowTitle() {
    return "Import";
  }

  public ExportFormat getFormat() {
    return page.getFormat();
  }
}
