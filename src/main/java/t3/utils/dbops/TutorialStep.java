package t3.utils.dbops;

/**
 * One numbered step of a tutorial page: a short title and the text below it (may hold links).
 */
public class TutorialStep {

  private final String title;
  private final String description;

  /**
   * Steps are only created within this package.
   */
  TutorialStep(String title, String description) {
    this.title = title;
    this.description = description;
  }

  public String getTitle() {
    return title;
  }

  public String getDescription() {
    return description;
  }

}
