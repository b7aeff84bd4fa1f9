/*
 * The unsaved-changes dialog choices that load acts on before opening another task.
 */
package app.task.ui;

public enum UnsavedChangesChoice
{
	SaveAndContinue,
	DiscardAndContinue
}
