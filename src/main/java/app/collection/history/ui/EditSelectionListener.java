/*
 * Reacts to a new selection in the history viewer by filling whichever panel the selected action
 * tab shows. It first cancels any running restore task, then either resets that panel or loads the
 * first selected ConflictRow into it. Preview panels either show deleted documents directly or
 * fetch a comparison in the background. The conflicts panel reads from the tab's conflictInfoCache
 * and fetches only on a miss. Background results return to the UI thread, which updates the panel
 * and the tab's button states.
 */
package app.collection.history.ui;

import java.util.Optional;

import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Control;

import app.history.DialogRunnable;
import app.capture.ActionType;
import app.capture.CaptureId;
import app.task.TaskContext;
import t3.conflicts.panels.ActionPreviewPanel;
import t3.conflicts.panels.RestoreConflictsPanel;
import app.utils.InterruptedTaskException;
import t3.utils.widgets.SwtUtils;
import t3.utils.gui.dialogs.MessageDialogs;

class EditSelectionListener extends SelectionAdapter {
        final CollectionHistoryTab tab;

        EditSelectionListener(CollectionHistoryTab tab) {
            this.tab = tab;
        }


        @Override
        public void widgetSelected(SelectionEvent e) {
            IStructuredSelection structuredSelection = this.tab.historyViewer.getStructuredSelection();
            // A restore still running for the previous selection is cancelled before the new one
            // is shown, and the buttons are refreshed to match.
            if (this.tab.restoreTask != null && !this.tab.restoreTask.isStopped()) {
                this.tab.restoreTask.cancel();
                this.tab.updateButtonStates();
            }
            // An empty selection clears the panel in the selected action tab; a panel of any other
            // type is left unchanged.
            if (structuredSelection.isEmpty()) {

                Control control = this.tab.actionTabs.getSelection().getControl();
                if (control instanceof ActionPreviewPanel) {
                    ActionPreviewPanel preview = (ActionPreviewPanel) control;
                    preview.resetView();

                } else if (control instanceof RestoreConflictsPanel) {
                    RestoreConflictsPanel conflictsPanel = (RestoreConflictsPanel) control;
                    conflictsPanel.resetView();
                }
            } else {
                // Only the first selected row is shown, however many rows are selected.
                ConflictRow firstElement = (ConflictRow) structuredSelection.getFirstElement();
                Control control = this.tab.actionTabs.getSelection().getControl();
                if (control instanceof ActionPreviewPanel) {
                    ActionPreviewPanel preview = (ActionPreviewPanel) control;
                    // Delete records show their stored documents for the record's capture id at
                    // once, and Update records start a fetch and then show a comparison. Any other
                    // action type leaves the preview as it was.
                    if (firstElement.document.getActionType() == ActionType.Delete) {
                        DialogRunnable.runWithErrorDialog(() -> preview.showDocs(firstElement.document.getColumn()), this.tab.getShell());

                    } else if (firstElement.document.getActionType() == ActionType.Update) {
                        DialogRunnable.runWithErrorDialog(() -> preview.startFetch(firstElement).handle((result, ex) -> {
                                // The fetch finishes off the UI thread, so its outcome is moved
                                // back to it. Nothing happens if the tab was disposed in the
                                // meantime.
                                SwtUtils.runInUiThread(() -> {
                                    if (!SwtUtils.isWidgetDisposedOrNull(this.tab)) {
                                        if (ex != null) {
                                            // An InterruptedTaskException is dropped without a
                                            // dialog, while any other failure opens an error
                                            // dialog. The buttons are updated on both paths.
                                            if (!(ex instanceof InterruptedTaskException))
                                                MessageDialogs.showError(this.tab.getShell(), "Error", ex);
                                        } else {
                                            preview.showComparison(result, firstElement);
                                        }
                                        this.tab.updateButtonStates();
                                    }
                                });
                                // handle needs a return value; null lets the chained future
                                // complete normally because every outcome was dealt with above.
                                return null;
                            }), this.tab.getShell());

                    }

                } else if (control instanceof RestoreConflictsPanel) {
                    RestoreConflictsPanel conflictsPanel = (RestoreConflictsPanel) control;
                    CaptureId id = firstElement.document.getColumn();
                    // Conflict details are cached per capture id. A hit shows them without a
                    // fetch, and a miss fetches, stores the result in the cache on the UI thread,
                    // and then shows it.
                    Optional conflictInfo = this.tab.conflictInfoCache.lookup(id);
                    if (conflictInfo.isPresent()) {
                        conflictsPanel.showConflicts((TaskContext) conflictInfo.get(), firstElement);
                        this.tab.updateButtonStates();

                    } else {
                        DialogRunnable.runWithErrorDialog(() -> conflictsPanel.startFetch(firstElement).handle((result, ex) -> {
                                SwtUtils.runInUiThread(() -> {
                                    if (!SwtUtils.isWidgetDisposedOrNull(this.tab)) {
                                        if (ex != null) {
                                            if (!(ex instanceof InterruptedTaskException))
                                                MessageDialogs.showError(this.tab.getShell(), "Error", ex);
                                        } else {
                                            this.tab.conflictInfoCache.put(result);
                                            conflictsPanel.showConflicts(result, firstElement);
                                        }
                                        this.tab.updateButtonStates();
                                    }
                                });
                                return null;
                            }), this.tab.getShell());
                    }
                }
            }
        }
    }
