package t3.eldanex.gui.wizard2;

import java.io.Serializable;

/**
 * Content of one wizard page. saveModel and loadModel receive the wizard's model object and must
 * change it in place, since their return value is void.
 */
public interface PageControl {

    /**
     * Provides the title of the page.
     *
     * @return the title of the page.
     */
    String getTitle();

    /**
     * Saves the state of the page into the wizard model.
     *
     * @param model
     *            the model.
     */
    void saveModel(Serializable model);

    /**
     * Loads the state of the page from the wizard model.
     *
     * @param model
     *            the model.
     */
    void loadModel(Serializable model);

}
