/*
 * Runnable that starts the controller's shell while a progress panel over the tab shows progress.
 * It then creates fresh metadata and completion providers and reports success or failure on the
 * display thread. The controller's restarting flag is set for the start and cleared again in the
 * finally block. The progress panel's completion handler sets a canceled flag that makes the
 * success callback skip onSuccess.
 */
package t3.eldanex.gui.intellishell;

import java.util.Collection;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.function.Consumer;
import java.util.stream.Collectors;

import org.apache.commons.lang3.StringEscapeUtils;

import app.utils.FunctionElement;
import app.utils.connman.ProgressBarPanel;
import app.utils.connman.ErrorReporter;
import app.utils.schema.CompletionProposalProvider;
import app.utils.schema.ShellMetadataProvider;
import t3.utils.widgets.SwtUtils;
import t3.utils.typescript.TypeScriptEngine;

class ShellStartTask implements Runnable {

   private final ProgressBarPanel progress;
   private final AtomicBoolean canceled;
   private final Consumer onError;
   private final Runnable onSuccess;
   /**
    * Captured once from the tab and passed to refreshAfterExecute and stopExecution.
    */
   private final boolean initialized;

   final IntelliShellController controller;

   public ShellStartTask(IntelliShellController controller, IntelliShellTab tab, Runnable onSuccess, Consumer onError) {
      this.controller = controller;
      this.progress = new ProgressBarPanel(tab);
      this.canceled = new AtomicBoolean(false);
      this.onSuccess = onSuccess;
      this.onError = onError;
      this.initialized = tab.isInitialized();

      // When this handler runs it marks the start as canceled and reports a ScriptException
      // straight away, so onSuccess is skipped later.
      progress.addCompletionHandler(() -> {
         canceled.set(true);
         onError.accept(new ScriptException("IntelliShell was canceled by user"));
      });
   }

   public void run() {

      try {

         controller.restarting = true;
         controller.cancelled = false;

         // Blocks until the view has refreshed on the display thread, before the shell is started.
         SwtUtils.syncExecIfAlive(controller.view, (Runnable)() -> {
            controller.view.refreshAfterExecute(initialized);
         });
         // Throws IllegalArgumentException when the controller has no shell; the catch block below
         // reports it.
         attachProgress(progress);

         // If the TypeScript engine has not loaded yet, the view is collapsed and expanded again
         // once loading finishes (on the display thread: this task and the warm-up run on their own).
         if(!TypeScriptEngine.getInstance().isWarmedUp()) {
            SwtUtils.syncExecIfAlive(controller.view, (Runnable)controller.view::collapseAll);
            TypeScriptEngine.getInstance().whenWarmedUp(() -> SwtUtils.asyncExecIfAlive(controller.view, (Runnable)controller.view::expandAll));
         }

         // Reached only after the shell has started, so a failed start leaves the previous
         // providers in place.
         controller.shellSession = new ShellMetadataProvider(controller.shell);
         controller.currentResult = new CompletionProposalProvider(controller.shell);
         // Helper commands from extraItems are added to the completion proposals.
         controller.currentResult.setExtraItemsSupplier(this::extraItems);
         controller.lastResult = new CompletionProposalProvider(controller.shell);

         controller.restarting = false;

         // After a cancel, onSuccess is skipped, but the view still stops execution and runs
         // undoInActive or redoInActive according to the shell's state.
         SwtUtils.asyncExecIfAlive(controller.view, () -> {
            if(!canceled.get()) {
               onSuccess.run();
            }
            controller.view.stopExecution(initialized);
            if(controller.shell.isFlagSet()) {
               controller.view.undoInActive();
            }
            if(!controller.shell.isRunning()) {
               controller.view.redoInActive();
            }
         });
      } catch (Exception e) {
         // Failures are logged to the progress panel, and onError gets the exception on the
         // display thread.
         String source = progress.getSource();
         progress.log(source, false, e, false);
         progress.finish();
         SwtUtils.asyncExecIfAlive(controller.view, () -> {
            onError.accept(e);
         });
      } finally {
         // Runs after success and failure alike: it clears restarting, finishes the progress and
         // schedules an editor state refresh.
         controller.restarting = false;
         progress.finish();
         SwtUtils.asyncExecIfAlive(controller.view, (Runnable)controller.view::refreshEditorState);
         if(controller.isMultiScriptDisabled()) {
            SwtUtils.asyncExecIfAlive(controller.view, (Runnable)controller.view::focusActiveEditor);
         }

         // Results are cleared whenever query assist is off.
         if(!controller.view.isQueryAssistEnabled()) {
            SwtUtils.asyncExecIfAlive(controller.view, (Runnable)controller.view::clearResults);
         }

      }

   }

   @SuppressWarnings("unchecked")
   private List extraItems() {
      // cls is always offered; t3edit, the two t3run forms and one t3run per script editor are
      // offered only when multi-script is enabled.
      List list = new LinkedList();
      list.add(new FunctionElement("cls ", "shell-helper"));
      if(!controller.isMultiScriptDisabled()) {
         list.add(new FunctionElement("t3edit ", "shell-helper", "t3edit <path>"));
         list.add(new FunctionElement("t3run ", "shell-helper", "t3run <path>"));
         list.add(new FunctionElement("t3run ", "shell-helper", "t3run <script-name>"));
         // Names are escaped as ECMAScript strings before quoting; for example, the name a"b gives
         // t3run "a\"b".
         list.addAll((Collection)controller.view.getScriptEditors()
            .stream()
            .map(ScriptEditor::getName)
            .map(StringEscapeUtils::escapeEcmaScript)
            .map((name) -> {
               return "t3run \"" + name + "\"";
            })
            .map((command) -> {
               return new FunctionElement(command, "shell-helper");
            })
            .collect(Collectors.toList()));
      }

      return list;
   }

   private void attachProgress(ErrorReporter progress) throws Exception {
      if (null == controller.shell) {
         throw new IllegalArgumentException("No valid shell executable available.");
      } else {
         controller.shell.start(progress);
      }
   }
}
