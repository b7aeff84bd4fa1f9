package app.utils.gui;

import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;

/**
 * Runs the action on every key release, whatever the key.
 */
class FilePathKeyReleaseAdapter extends KeyAdapter {

  final FilePathField owner;
  final Runnable action;

  FilePathKeyReleaseAdapter(FilePathField owner, Runnable action) {
    this.owner = owner;
    this.action = action;
  }

  @Override
  public void keyReleased(KeyEvent event) {
    // Navigation keys such as the arrows also run the action; owner is not consulted.
    action.run();
  }
}
