package t3.eldanex.gui.schema.tools.controller;

import java.util.function.Supplier;

import org.eclipse.swt.widgets.Shell;

import t3.utils.ops.OperationController;

/**
 * Holds what the schema tools run with: the operation controller their background operations are
 * registered with, and the supplier of the shell their dialogs open on.
 */
public class SchemaToolsController {

	private final OperationController operations;
	private final Supplier<Shell> shellSupplier;

	/**
	 * Takes a supplier rather than a shell, so the shell can be looked up when a dialog opens, not
	 * at construction.
	 */
	public SchemaToolsController(OperationController operations, Supplier<Shell> shellSupplier) {
		this.operations = operations;
		this.shellSupplier = shellSupplier;
	}
}
