package t3.eldanex.gui.wizard2;

import java.io.Serializable;

/**
 * Implemented by enum constants. StateWizard enumerates every constant of the start state's enum,
 * and getPageFactory must return the same instance on every call.
 */
public interface WizardState {
    
    /**
     * Resolves the next wizard state.
     * <p>
     *
     * @param pageData
     *            the supplied {@code pageData}.
     * @param model
     *            the model.
     * @return the next wizard state or {@code null} if this state is either final or does not have a valid subsequent state.
     */
    default WizardState nextState(Object pageData, Serializable model) {
        return null;
    }

    /**
     * Provides the {@link PageFactory} for this state.
     * 
     * @return the {@link PageFactory} or {@code null} if there is no page associated with this state.
     */
    default PageFactory getPageFactory() {
        return null;
    }

    /**
     * Determines if this is a final state from which the wizard can be finished.
     * 
     * @return {@code true} if {@code this} is final state.
     */
    default boolean isFinal() {
        return false;
    }

}
