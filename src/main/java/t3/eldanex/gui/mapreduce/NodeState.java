package t3.eldanex.gui.mapreduce;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.program.Program;

import app.utils.DocLinks;
import app.utils.gui.FocusArea;

/**
 * Opens the map-reduce documentation in the system's default program and marks the top-level tab
 * as focused.
 */
class NodeState extends SelectionAdapter {

  /**
   * Owning map-reduce tab.
   */
  final MapReduceTab owner;
  
  NodeState(MapReduceTab owner) {
    this.owner = owner;
  }

  @Override
  public void widgetSelected(SelectionEvent event) {
    owner.focusArea = FocusArea.TOP_LEVEL_TAB;
    // Open the documentation link with the system's default program
    Program.launch(DocLinks.mapReduceManual.asString());
  }
}
