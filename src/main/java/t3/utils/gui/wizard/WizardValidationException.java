package t3.utils.gui.wizard;

import java.util.Objects;
import java.util.function.Function;

import org.eclipse.swt.widgets.Shell;

/**
 * Exception thrown by wizard pages when unable to finish the wizard but the issue
 * can be resolved later with (problem dialog, wizard page, etc.)
 */
public class WizardValidationException extends RuntimeException {

    /**
     * Raw Function. It is applied to the shell and must return a Boolean.
     */
    protected final Function validator;
    final BaseWizardPage page;

    /**
     * Creates the exception with a function that is given the shell and
     * returns whether the problem was resolved.
     */
    public WizardValidationException(final BaseWizardPage page, Function validator) {
        this.page = page;
        this.validator = Objects.requireNonNull(validator);
    }

    public WizardValidationException(final BaseWizardPage page) {
        // The default resolver always returns false, so tryFinish fails with no further UI.
        this(page, (Function<Shell,Boolean>) shell -> false);
    }

    public boolean resolve(Shell shell) {
        // A null result from the validator throws on unboxing.
        return (Boolean) validator.apply(shell);
    }
}
