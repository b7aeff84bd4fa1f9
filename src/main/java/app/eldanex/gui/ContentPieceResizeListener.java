/*
 * Forwards the watched control's move and resize events to the collection tour singleton, calling
 * refreshStep with false on a move and true on a resize.
 */
package app.eldanex.gui;

import org.eclipse.swt.events.ControlEvent;
import org.eclipse.swt.events.ControlListener;

import t3.eldanex.gui.tour.CollectionTour;

class ContentPieceResizeListener implements ControlListener {
   final CollectionTab contentPiece;

   ContentPieceResizeListener(CollectionTab contentPiece) {
      this.contentPiece = contentPiece;
   }

   public void controlMoved(ControlEvent e) {
      CollectionTour.getInstance().refreshStep(false);
   }

   public void controlResized(ControlEvent e) {
      CollectionTour.getInstance().refreshStep(true);
   }
}
