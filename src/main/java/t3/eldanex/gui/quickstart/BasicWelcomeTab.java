/*
 * Shows a plain welcome tab: a single centred label that tells the user to connect and how to turn
 * the quickstart page on. getInstance first asks StatefulObject.instantiate to rebuild the tab
 * from the state stored under TAB_ID, passing the parent widget through KeyValues. If that yields
 * nothing, it builds and activates a new tab. The tab keeps no settings of its own, so the
 * captured state is always a fresh default config.
 */
package t3.eldanex.gui.quickstart;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;

import app.utils.state.AppState;
import app.utils.state.KeyValues;
import app.utils.state.StateManager;
import app.utils.state.StatefulObject;
import t3.utils.widgets.GridLayoutBuilder;
import t3.utils.widgets.LayoutDataBuilder;

public final class BasicWelcomeTab extends WelcomeTabBase {
    private static final String TAB_ID = "WelcomeTabBasic";

    /**
     * The restore path and the direct path are alternatives; activate is called here only when
     * instantiate returned null.
     */
    public static BasicWelcomeTab getInstance(Composite parent) {
        AppState model = StateManager.getInstance().getState(TAB_ID);
        // The "parent" key must match the one the restoring constructor reads back.
        var kvs = new KeyValues("parent", parent);
        BasicWelcomeTab tab = (BasicWelcomeTab) StatefulObject.instantiate(BasicWelcomeTab.class, model, kvs);

        if (tab == null) {
            tab = new BasicWelcomeTab(parent);
            tab.activate();
        }

        return tab;
    }

    private BasicWelcomeTab(Composite parent) {
        super(parent, SWT.NONE);
        // One column: the empty labels above and below the text grab spare vertical space, which
        // keeps the message vertically centred.
        setLayout(GridLayoutBuilder.create().columns(1).equalWidthColumns(false).build());

        Label leftStretch = new Label(this, SWT.NONE);
        leftStretch.setLayoutData(LayoutDataBuilder.create().alignment(SWT.FILL, SWT.FILL).span(1, 1).grab(true, true).build());

        var welcome = new Label(this, SWT.CENTER);
        welcome.setLayoutData(LayoutDataBuilder.create().alignment(SWT.FILL, SWT.CENTER).span(1, 1).grab(true, false).build());
        // The hint reads "To enable quickstart, go to Preferences > Online > Enable Quickstart
        // page".
        welcome.setText("Click on the \"Connect\" icon to connect to a database server\n\n" + buildEnableHint("quickstart", "Preferences > Online > Enable Quickstart page"));

        Label rightStretch = new Label(this, SWT.NONE);
        rightStretch.setLayoutData(LayoutDataBuilder.create().alignment(SWT.FILL, SWT.FILL).span(1, 1).grab(true, true).build());
    }

    private String buildEnableHint(String feature, String location) {
        return String.format("To enable %s, go to %s", feature, location);
    }

    // Used when the tab is restored from its saved state
    BasicWelcomeTab(BasicWelcomeTabConfig config, KeyValues kvs) {
        // The config is not used; only the parent is read, and the cast fails if the stored value
        // is not a Composite.
        this((Composite) kvs.get("parent"));
    }

    public String getTabId() {
        return TAB_ID;
    }

    /**
     * Gives a fresh, default config. It is also what captureState returns.
     */
    public final BasicWelcomeTabConfig newModel() {
        return new BasicWelcomeTabConfig();
    }

    @Override
    public AppState captureState() {
        return newModel();
    }
}
