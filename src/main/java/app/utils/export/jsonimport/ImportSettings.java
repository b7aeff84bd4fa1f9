package app.utils.export.jsonimport;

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
    // Finishing is possible only once a format is chosen. Callers read the result through
    // getFormat.
    return page.getFormat() != null;
  }

  @Override
  public boolean performFinish() {
    return true;
  }

  @Override
  public String getDefaultPageTitle() {
    return "Configure";
  }

  @Override
  public String getWindowTitle() {
    return "Import";
  }

  public ImportFormat getFormat() {
    return page.getFormat();
  }
}
