/*
 * Runs a wizard as a state machine over the constants of one enum that implements WizardState.
 * Several states may share one page, and states without a page are passed through until a page
 * state or a final state is reached. One page is built per distinct PageFactory and stored in
 * pagesByState under that factory. history is a stack of factories whose first entry is the page
 * on screen. Each page holds its own model copy, deep-copied by serialization at every hand-over,
 * so edits made after going back do not alter other pages' copies. The outcome is read afterwards
 * through getFinishState and getFinishModel.
 */
package t3.eldanex.gui.wizard2;

import com.google.common.base.Preconditions;
import com.oracle.truffle.js.runtime.SuppressFBWarnings;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.jface.wizard.IWizardContainer;

import app.system.AppContext;

public class StateWizard {

    final Object pageData;
    /**
     * Raw map from PageFactory instance to its StateWizardPage; the factory's identity is the
     * page's key everywhere.
     */
    final Map pagesByState = new HashMap();
    final WizardDialog dialog;
    private final WizardDelegate delegate;

    final WizardActions actions;

    /**
     * Stack of page factories: index 0 is the current page and index 1 is the page Back returns
     * to.
     */
    final List history = new ArrayList();
    private final Serializable initialModel;

    private final Enum startState;

    final String title;
    /**
     * These stay null unless the wizard finished. That happens through performFinish, or when the
     * start state resolves straight to a final state with no page.
     */
    Enum finishState;
    Serializable finishModel;

    /**
     * Creates a new wizard of the default size.
     * <p>
     *
     * @param title
     *            the window title.
     * @param pageData
     *            the page data to supply to the {@link PageFactory#createPage(Object, Composite, WizardActions)} method
     *            when creating the page content.
     * @param startState
     *            the first state of the wizard. <b>Must be</b> one of the possible instances of {@link WizardState}.
     * @param initialModel
     *            the initial model.
     */
    public StateWizard(String title, Object pageData, Enum startState, Serializable initialModel) {
        this(title, pageData, startState, initialModel, defaultWidth(), defaultHeight());
    }

    private static int defaultWidth() {
        return 850;
    }

    private static int defaultHeight() {
        int height = 525;
        // Example: 850 by 525 elsewhere and 850 by 605 on Linux, before the dialog scales them.
        if (AppContext.getEnvironment().isLinux())
            height = 605;
        return height;
    }
    
    /**
     * Creates a new wizard of {@code width} and {@code height} pixels.
     * <p>
     *
     * @param title
     *            the window title.
     * @param pageData
     *            the page data to supply to the {@link PageFactory#createPage(Object, Composite, WizardActions)} method
     *            when creating the page content.
     * @param startState
     *            the first state of the wizard. <b>Must be</b> one of the possible instances of {@link WizardState}.
     * @param initialModel
     *            the initial model.
     * @param width
     *            the desired width.
     * @param height
     *            the desired height.
     */
    @SuppressWarnings("unchecked")
    public StateWizard(String title, Object pageData, Enum startState, Serializable initialModel, int width,
            int height) {

        Preconditions.checkNotNull(startState);
        Preconditions.checkNotNull(initialModel);
        Preconditions.checkNotNull(title);

        this.title = title;
        this.startState = startState;
        // Copied, so later changes by the caller do not reach the wizard.
        this.initialModel = copyModel(initialModel);
        this.pageData = pageData;

        // Every constant of the start state's enum is scanned, not just the reachable ones, so
        // every page is built up front.
        @SuppressWarnings("rawtypes")
        EnumSet states = EnumSet.allOf(startState.getDeclaringClass());
        states.stream().map(s -> {
            // The getter is called twice and must return the same instance, because factories are
            // the map keys and a new object per call would never match a stored page.
            if (((WizardState) s).getPageFactory() != ((WizardState) s).getPageFactory()) {
                throw new IllegalArgumentException(
                        "The page provider needs to map to the same object instance each time the getter is called!");
            }

            return ((WizardState) s).getPageFactory();
        }).filter(f -> f != null).distinct().forEach(pageFactory -> {
            pagesByState.put(pageFactory, new StateWizardPage(this, (PageFactory) pageFactory));
        });

        actions = new WizardActionsImpl(this);
        delegate = new WizardDelegate(this);
        dialog = new WizardDialog(this, delegate, width, height);

        // With no start page the dialog is never opened; a start that resolves to a final state
        // without a page still records the finish result.
        if (resolveStartPage()) {
            dialog.open();
        }
    }

    private boolean resolveStartPage() {
        StateWizardPage page;
        WizardState state;

        // A start state with its own page is used directly; otherwise the initial model is run
        // forward from it.
        if (pageFor((WizardState) startState) != null) {
            state = (WizardState) startState;
            page = pageFor((WizardState) startState);
        } else {
            state = resolveState((WizardState) startState, initialModel);

            if (state == null)
                return false;
            page = (StateWizardPage) pagesByState.get(state.getPageFactory());
            if (page == null) {
                if (state.isFinal()) {
                    finishModel = initialModel;
                    finishState = (Enum) state;
                }
                return false;
            }
        }

        // The start page gets its own copy of the model, and its factory seeds the history stack.
        page.model = copyModel(initialModel);
        page.state = state;
        history.add(0, page.factory);

        return true;
    }

    /**
     * Resolves where the current page's state and model lead; returns null while that page has no
     * model.
     */
    final WizardState currentState() {
        StateWizardPage page = (StateWizardPage) pagesByState.get(history.get(0));
        if (page.model != null)
            return resolveState(page.state, page.model);
        return null;
    }

    private StateWizardPage pageFor(WizardState state) {
        return state.getPageFactory() == null ? null : (StateWizardPage) pagesByState.get(state.getPageFactory());
    }

    private WizardState stateFor(StateWizardPage page) {
        if (page.model == null || page.state == null)
            return null;
        return findValidState(page.state, page.model);
    }

    /**
     * Works on a copy of the model, after the state's page control (if built) writes its inputs
     * into it. A final state returns itself. Otherwise nextState is followed through states
     * without a page until one with a page appears. A null result, or a state that returns itself,
     * gives null. Example: A (page) to B (no page) to C (page) returns C.
     */
    private WizardState resolveState(WizardState state, Serializable model) {
        model = copyModel(model);
        WizardState state_ = state;

        if (pageFor(state_) != null) {
            PageControl pc = pageFor(state_).pageControl;
            if (pc != null)
                pc.saveModel(model);
        }

        do {
            WizardState finalState_ = state_;
            if (finalState_.isFinal())
                return finalState_;
            state_ = state_.nextState(pageData, model);
            if (state_ == null || state_ == finalState_)
                return null;
            if (state_.getPageFactory() != null) {
                // A page factory that was not registered at construction raises
                // IllegalStateException, so no state without a page is ever returned.
                if (!pagesByState.containsKey(state_.getPageFactory()))
                    throw new IllegalStateException(
                            "State '" + state_ + "' does refer to unknown page '" + state_.getPageFactory() + "'.");
                return state_;
            }
        } while (true);
    }

    private WizardState findValidState(WizardState state, Serializable model) {
        Preconditions.checkNotNull(state);
        Preconditions.checkNotNull(model);

        WizardState state_ = resolveState(state, model);

        if (state_ == null)
            return null;

        // A final state without a page yields null here, so there is no Next page for it.
        if (pageFor(state_) == null)
            return null;

        return state_;
    }

    @SuppressFBWarnings(justification = "Object deserialization is only used for internal models", value = "OBJECT_DESERIALIZATION")
    private Serializable copyModel(Serializable model) {
        try {
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            new ObjectOutputStream(baos).writeObject(model);

            return (Serializable) new ObjectInputStream(new ByteArrayInputStream(baos.toByteArray())).readObject();
        } catch (Exception e) {
            throw new IllegalStateException("Could not serialize model.", e);
        }
    }

    /**
     * Next page for JFace: null when the inputs lead nowhere or to a final state without a page,
     * which leaves Next unavailable.
     */
    final StateWizardPage nextPage(StateWizardPage page) {
        WizardState state = stateFor(page);

        if (state == null)
            return null;
        else
            return pageFor(state);
    }

    final StateWizardPage previousPage(StateWizardPage page) {
        // Back needs at least two entries: the current page and the one before it.
        if (history.size() < 2)
            return null;

        return (StateWizardPage) pagesByState.get(history.get(1));
    }

    final void onPageHidden(StateWizardPage page) {
        if (page.model != null) {
            // Pushes the control's current inputs into the page's own model before the page is
            // hidden.
            page.pageControl.saveModel(page.model);
        }
    }

    final void onPageShown(StateWizardPage page) {
        StateWizardPage pagePrevious;
        StateWizardPage pageSelected;

        pageSelected = page;
        pagePrevious = (StateWizardPage)pagesByState.get(history.get(0));

        // Showing the page just below the top counts as Back: the top entry is popped and the
        // selected page keeps the model it already had.
        if (previousPage(pagePrevious) == pageSelected) {
            history.remove(0);
        } else if (history.get(0) != page.factory) {
            boolean slateCleared = pageSelected.model == null;

            pageSelected.state = stateFor(pagePrevious);
            pageSelected.model = copyModel(pagePrevious.model);

            // A page visited before lays its control's inputs over the new copy; a first visit has
            // no model yet and skips this.
            if (!slateCleared) {
                pageSelected.pageControl.saveModel(pageSelected.model);
            }

            history.add(0, pageSelected.factory);
        }

        // The control reloads from the model after both Back and Next, so the fields it shows
        // match the page's model.
        pageSelected.pageControl.loadModel(pageSelected.model);
        pageSelected.setDescription(pageSelected.getDescription());

        actions.refresh();
    }

    public Enum getFinishState() {
        return finishState;
    }

    public Serializable getFinishModel() {
        // Returns a copy, or null if the wizard never finished.
        return copyModel(finishModel);
    }

    final void refresh() {
        // Does nothing until the delegate is attached to a dialog container.
        IWizardContainer container = delegate.getContainer();
        if (container != null) {
            container.updateButtons();
            container.updateMessage();
            container.updateTitleBar();
        }
    }
}
