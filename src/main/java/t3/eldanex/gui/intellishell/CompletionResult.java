/*
 * Bold-highlights the identifier nodes of the script statement under the caret and puts a Query
 * Assist annotation at the start of each statement a filter accepts, inside the editor it is
 * attached to. attach hooks up a caret listener, a parse-update listener, a dispose listener, a
 * child annotation model and a daemon timer, and detach undoes them. Parse updates refresh
 * highlights and annotations at once. Caret moves only set a dirty flag, which the timer turns
 * into a highlight pass once the caret has settled. Parse positions are relative to the region
 * from regionSupplier, so each one is shifted by that region's offset.
 */
package t3.eldanex.gui.intellishell;

import org.eclipse.swt.SWT;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Stack;
import java.util.Timer;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.function.Consumer;
import java.util.function.Function;
import java.util.function.Supplier;

import org.antlr.v4.runtime.ParserRuleContext;
import org.antlr.v4.runtime.tree.ParseTree;
import org.eclipse.jface.text.IRegion;
import org.eclipse.jface.text.Position;
import org.eclipse.jface.text.source.Annotation;
import org.eclipse.jface.text.source.AnnotationModel;
import org.eclipse.jface.text.source.IAnnotationModel;
import org.eclipse.jface.text.source.IAnnotationModelExtension;
import org.eclipse.jface.text.source.SourceViewer;
import org.eclipse.swt.custom.CaretListener;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.widgets.Event;

import app.utils.parser.tree.IdentifierExpressionContext;
import t3.utils.widgets.SwtUtils;

public class CompletionResult {

   /**
    * Source of the parse result and of the update events that trigger refreshAll.
    */
   private final t3.utils.editor2.ErrorSource tracker;
   /**
    * Gives the editor region that the parsed text covers; when it returns null, highlighting,
    * clearing and annotating are skipped.
    */
   private final Supplier regionSupplier;
   /**
    * Decides for each statement whether it gets an annotation; when null, no annotations are
    * added.
    */
   private final Function filter;
   private final t3.utils.editor2.ScriptInfoListener listener;
   private final CaretListener caretListener;
   /**
    * dirty is set by caret moves and consumed on each tick; wasDirty remembers whether the
    * previous tick saw it set.
    */
   private final AtomicBoolean dirty;
   private final AtomicBoolean wasDirty;

   private final AnnotationModel annotationModel;
   private final DisposeListener disposeListener;

   /**
    * Non-null only between attach and detach; detach, clearAll and refreshAll return early while
    * it is null.
    */
   private t3.utils.editor2.ContentAssistHelper editor = null;

   private Timer timer;
   /**
    * Statement highlighted last, so clearHighlights knows which range to repaint.
    */
   private t3.utils.mongo.query.ScriptStatement lastStatement;

   /**
    * Key under which the child model is added and later removed; both calls must use the same key.
    */
   private static final String ANNOTATION_MODEL_ID = "query-redirect-annotations";

   public CompletionResult(t3.utils.editor2.ErrorSource tracker, Supplier regionSupplier, Function filter) {
      this.tracker = tracker;
      this.regionSupplier = regionSupplier;
      this.filter = filter;
      // Parse updates refresh highlights and annotations immediately.
      this.listener = this::refreshAll;
      // Caret moves only mark the state dirty; the timer does the highlighting later.
      this.caretListener = (event) -> markDirty();
      this.annotationModel = new AnnotationModel();
      // Disposing the editor detaches this object.
      this.disposeListener = (event) -> detach();
      this.dirty = new AtomicBoolean(false);
      this.wasDirty = new AtomicBoolean(false);

   }

   public void attach(t3.utils.editor2.ContentAssistHelper editor) {
      // Detaching first removes the hooks and timer of any earlier editor, so a second attach does
      // not leave them running.
      detach();

      this.editor = editor;

      // hook everything else up
      addAnnotationModel();
      ((SourceViewer)editor.getViewer()).getTextWidget().addCaretListener(caretListener);
      tracker.addUpdateListener(listener);
      this.editor.addDisposeListener(disposeListener);
      startTimer();
   }

   public void detach() {
      // Returns at once when not attached, so repeated calls do nothing.
      if(null == editor) return;
      // Runs while editor is still set, because clearing and the model removal both go through it.
      clearAll();
      removeAnnotationModel();
      ((SourceViewer)editor.getViewer()).getTextWidget().removeCaretListener(caretListener);
      tracker.removeUpdateListener(listener);
      if(!editor.isDisposed()) editor.removeDisposeListener(disposeListener);
      // Each attach creates a new timer, so the cancelled one is never reused.
      timer.cancel();
      editor = null;
   }

   private void addAnnotationModel() {
      IAnnotationModel annotationModel = editor.getViewer().getAnnotationModel();
      // Only a viewer model that accepts child models shows these annotations; any other model is
      // left untouched.
      if(annotationModel instanceof IAnnotationModelExtension) {
         ((IAnnotationModelExtension) annotationModel).addAnnotationModel(ANNOTATION_MODEL_ID, this.annotationModel);
      }
   }

   private void removeAnnotationModel() {
      IAnnotationModel annotationModel = editor.getViewer().getAnnotationModel();
      if(annotationModel instanceof IAnnotationModelExtension) {
         ((IAnnotationModelExtension) annotationModel).removeAnnotationModel(ANNOTATION_MODEL_ID);
      }
   }

   private void highlightIfAttached() {
      if(null == editor) return;
      highlightMatches();
   }

   public void markDirty() {
      dirty.set(true);
   }

   private void startTimer() {
      RefreshTask task = new RefreshTask(this);
      timer = new Timer("EditorQueryHighlights - Updates", true /* daemon */);
      // The first tick comes after 150 ms and then one every 300 ms, on the daemon timer thread
      // rather than the display thread.
      timer.schedule(task, 150, 300);
   }

   final void onTimer() {
      if(null == editor || editor.isDisposed()) return;
      // Example: a caret move at 200 ms sets dirty; the tick at 450 ms consumes it and sets
      // wasDirty; the tick at 750 ms finds dirty clear with wasDirty set and requests a highlight
      // pass. A caret that keeps moving keeps postponing the pass.
      boolean isDirty = dirty.getAndSet(false);
      if(wasDirty.get() && !isDirty) {
         SwtUtils.runIfNotPending(dirty, (Runnable)this::highlightIfAttached);
      }
      wasDirty.set(isDirty);
   }

   public void clearAll() {
      if(null == editor) {
         return;
      }
      clearHighlights();
      clearAnnotations();
   }

   public void refreshAll() {
      if (null == editor) {
         return;
      }
      highlightMatches();
      updateAnnotations();
   }

   @SuppressWarnings("unchecked")
   private void highlightMatches() {
      final IRegion region = (IRegion)regionSupplier.get();
      if (region == null) {
         return;
      }

      t3.utils.mongo.query.ParsedShellInput parsedInput = (t3.utils.mongo.query.ParsedShellInput)tracker.getParseResult();
      if(parsedInput == null) {
         return;
      }

      t3.utils.mongo.query.ScriptStatement statement = statementAt(parsedInput);
      // Must run before lastStatement is replaced, since it repaints the range of the previous
      // statement.
      clearHighlights();
      if(statement == null) {
         lastStatement = null;
         return;
      }

      final int offset = region.getOffset();
      final int length = region.getLength();
      List targets = collectTargets(statement.getStatement());

      targets.forEach((Consumer<ParserRuleContext>) ctx -> {
         int startOffset = offset + ctx.getStart().getStartIndex();
         // Example: with region offset 100 and length 50, node characters 3 to 9 are bolded from
         // 103 to 110; the end is capped at the region end, 150.
         int stopOffset = offset + Math.min(length, (ctx.getStop().getStopIndex() + 1));
         this.editor.setFontStyle(SWT.BOLD, startOffset, stopOffset);
      });

      if(!targets.isEmpty()) {
         // signal the widget once all ranges are highlighted
         editor.getViewer().getTextWidget().notifyListeners(99999, new Event());
      }

      // Kept even when no target was found, so the next clear still repaints this statement's
      // range.
      lastStatement = statement;
   }

   private void clearHighlights() {
      IRegion region = (IRegion)regionSupplier.get();
      if(region == null) {
         return;
      }

      if (lastStatement != null) {
         int offset = region.getOffset();
         int length = region.getLength();
         int startOffset = offset + lastStatement.getStartOffset();
         // Example: with region offset 100 and length 50, a statement from 20 to 70 repaints from
         // 120 with length 30, its end capped at 150.
         int stopOffset = offset + Math.min(length, lastStatement.getEndOffset());
         this.editor.getViewer().invalidateTextPresentation(startOffset, stopOffset - startOffset);
         lastStatement = null;
      }
   }

   private void clearAnnotations() {
      annotationModel.removeAllAnnotations();
   }

   @SuppressWarnings("unchecked")
   private void updateAnnotations() {
      Map annotations = null;
      t3.utils.mongo.query.ParsedShellInput parsedInput = (t3.utils.mongo.query.ParsedShellInput)tracker.getParseResult();
      // With no parse result or no filter, the map stays empty and every existing annotation is
      // removed below.
      if(parsedInput != null && filter != null) {
         for(t3.utils.mongo.query.ScriptStatement statement : parsedInput.getStatements()) {
            if((Boolean)filter.apply(statement)) {
               IRegion region = (IRegion)regionSupplier.get();
               if(region != null && statement != null) {
                  int offset = region.getOffset();

                  if(annotations == null) {
                     annotations = new HashMap();
                  }

                  int length = statement.getStartOffset();
                  // One-character marker at the statement start; for example, start 12 in a region
                  // at offset 100 lands at 112.
                  Position position = new Position(offset + length, 1);
                  annotations.put(new t3.utils.editor2.QueryAssistAnnotation("This query will be run with Query Assist.", position), position);
               }
            }
         }
      }

      if(null == annotations) {
         annotations = Collections.emptyMap();
      }

      List toRemove = new LinkedList();
      annotationModel.getAnnotationIterator().forEachRemaining(toRemove::add);
      // Old annotations are swapped for the new set in a single replaceAnnotations call.
      annotationModel.replaceAnnotations((Annotation[])toRemove.toArray(new Annotation[0]), annotations);
   }

   /**
    * Depth-first walk with an explicit stack. It collects Selector and ParenExpr nodes and keeps
    * descending into them. ArgumentsContext subtrees are skipped entirely.
    */
   private List collectTargets(ParserRuleContext context) {
      // Collects IdentifierNameContext and IdentifierExpressionContext nodes and still descends
      // into them; an ArgumentsContext node is skipped together with its whole subtree. Children
      // are pushed in order, so they are visited last child first.
      List targets = new ArrayList();
      Stack stack = new Stack();

      stack.push(context);
      while(!stack.isEmpty()) {
         ParseTree node = (ParseTree)stack.pop();
         if(node instanceof app.utils.parser.tree.IdentifierNameContext) {
            targets.add((app.utils.parser.tree.IdentifierNameContext)node);
         } else if(node instanceof IdentifierExpressionContext) {
            targets.add((IdentifierExpressionContext)node);
         } else if(node instanceof app.utils.parser.tree.ArgumentsContext) {
            continue;
         }

         for (int i = 0; i < node.getChildCount(); ++i) {
            stack.push(node.getChild(i));
         }
      }

      return targets;
   }

   private t3.utils.mongo.query.ScriptStatement statementAt(t3.utils.mongo.query.ParsedShellInput parsedInput) {
      IRegion region = (IRegion)regionSupplier.get();
      if(region == null) {
         return null;
      } else {
         StyledText textWidget = this.editor.getViewer().getTextWidget();
         // Makes the caret offset relative to the region; for example, caret 130 in a region at
         // 100 asks for the statement at 30.
         int offset = textWidget.getCaretOffset() - region.getOffset();
         return parsedInput.getQueryAt(offset);
      }
   }

}
