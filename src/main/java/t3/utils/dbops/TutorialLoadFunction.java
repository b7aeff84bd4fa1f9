package t3.utils.dbops;

import org.eclipse.swt.browser.Browser;
import org.eclipse.swt.browser.BrowserFunction;

/**
 * JavaScript callback the tutorial page calls once loaded: fills in origin, title, subtitle,
 * video, steps, button text and the don't-show-again checkbox.
 */
class TutorialLoadFunction extends BrowserFunction {

  final TutorialTab tutorial;

  TutorialLoadFunction(TutorialTab tutorial, Browser browser, String name) {
    super(browser, name);
    this.tutorial = tutorial;
  }

  @Override
  public Object function(Object[] arguments) {
    // The page can call back after the browser or the tutorial tab has gone; nothing is filled in
    // then.
    if (isDisposed() || tutorial.isDisposed()) {
      return null;
    }

    StringBuilder builder = new StringBuilder();
    tutorial.appendOrigin(builder);
    tutorial.appendTitle(builder);
    tutorial.appendSubtitle(builder);
    tutorial.appendVideo(builder);
    tutorial.appendSteps(builder);
    tutorial.appendButtonText(builder);
    tutorial.appendCheckbox(builder);
    // Everything appended above reaches the page in one script run, in the order appended.
    tutorial.executeScript(builder.toString());
    return null;
  }

}
