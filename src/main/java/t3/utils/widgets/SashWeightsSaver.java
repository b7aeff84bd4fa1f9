package t3.utils.widgets;

import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;

import app.utils.settings.AppProperties;

/**
 * Saves the weights of a sash form under a settings key when it is disposed.
 */
class SashWeightsSaver implements DisposeListener {
    final ResizableSashForm sash;
    final String key;

    SashWeightsSaver(ResizableSashForm sash, String key) {
        this.sash = sash;
        this.key = key;
    }

    @Override
    public void widgetDisposed(DisposeEvent e) {
        // Runs during the dispose event, while the sash form can still report its weights, and
        // stores them under key.
        AppProperties.getInstance().getHistory().saveWeights(key, sash.getWeights());
    }
}
