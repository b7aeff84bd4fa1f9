/*
 * Collects a tutorial's parent, type and title, plus an optional subtitle, video, steps and
 * origin, through chained setters. build then passes the builder to the TutorialTab constructor,
 * which copies the values. Optional fields left unset stay null, and steps defaults to an empty
 * list.
 */
package t3.utils.dbops;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.eclipse.swt.widgets.Composite;

public class TutorialBuilder {

  final Composite parent;
  final TutorialType tutorial;
  final String title;
  String subtitle;

  String video;

  List<TutorialStep> steps = new ArrayList<>();

  String origin;

  TutorialBuilder(Composite parent, TutorialType tutorial, String title) {
    this.parent = parent;
    this.tutorial = tutorial;
    this.title = title;
  }

  public TutorialBuilder setSubtitle(String subtitle) {
    this.subtitle = subtitle;
    return this;
  }

  public TutorialBuilder setVideo(String url) {
    this.video = url;
    return this;
  }

  public TutorialBuilder setSteps(TutorialStep... steps) {
    // Replaces any earlier steps rather than adding to them, and the stored list is unmodifiable.
    this.steps = Arrays.stream(steps).toList();
    return this;
  }

  public TutorialBuilder setOrigin(String origin) {
    this.origin = origin;
    return this;
  }

  public TutorialTab build() {
    return new TutorialTab(this);
  }

}
