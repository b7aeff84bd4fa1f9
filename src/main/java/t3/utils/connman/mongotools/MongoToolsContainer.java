/*
 * Stacks two tool path choosers, mongorestore on top and mongodump below, separated by a rule, and
 * fills their bundled-option labels with detected versions. Construction builds the layout first,
 * then a background thread detects the bundled tools' versions for the default mode and passes the
 * results to the display thread. Callers read the chosen tools through getters that always resolve
 * against the default mode, and they can preselect, enable or reset both choosers together.
 */
package t3.utils.connman.mongotools;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.pmw.tinylog.Logger;

import app.cyretor.DumpClient;
import app.cyretor.RestoreCommand;
import app.utils.NamedThread;
import t3.utils.connman.version.ToolVersionNumber;
import t3.utils.tool.ToolLocator;
import t3.utils.tool.ToolLocators;
import t3.utils.tool.ToolVersion;
import t3.utils.widgets.GridLayoutBuilder;
import t3.utils.widgets.LayoutDataBuilder;
import t3.utils.widgets.SwtUtils;
import t3.utils.widgets.TabFolder2;

/**
 * Class used to control information regarding the MongoDB tools used to import
 * and export data -- 'mongodump' + 'mongorestore'. The container lets the user
 * choose from several configuration selections to run these tools.
 */
public class MongoToolsContainer extends Composite {

    //<editor-fold defaultstate="collapsed" desc="Private Members">

    private final ToolVersion defaultMode = ToolVersion.DEFAULT;

    private TabFolder2 layout;
    private ToolPathChooser restoreTool;
    private ToolPathChooser dumpTool;

    //</editor-fold>

    //<editor-fold defaultstate="collapsed" desc="ctor + Init">

    public MongoToolsContainer(final Composite composite) {
        super(composite, SWT.NONE);
        // Both choosers must exist before updateVersions runs, because its display callback writes
        // to each of them.
        buildLayout();
        updateVersions(defaultMode);
    }


    /**
     * Detects each bundled tool's version separately. A failure for one tool is logged at debug
     * level and leaves only that version null, so the result object itself is never null.
     */
    private ToolVersions fetchVersions(ToolVersion option) {

        ToolVersionNumber dumpVersion = null;
        ToolVersionNumber restoreVersion = null;

        try {
            ToolLocator tool = ToolLocators.getBundledVersion("mongodump", option);
            dumpVersion =
                DumpClient.create(tool.resolveExecutable(), tool.getVersionString()).detectVersion();
        } catch (Exception e) {
            Logger.debug(e);
        }


        try {
            ToolLocator tool = ToolLocators.getBundledVersion("mongorestore", option);
            restoreVersion =
                RestoreCommand.create(tool.resolveExecutable(), tool.getVersionString()).detectVersion();
        } catch (Exception e) {
            Logger.debug(e);
        }

        // Restore comes first, matching the constructor's argument order.
        return new ToolVersions(restoreVersion, dumpVersion);
    }


    /**
     * Detection runs on a named worker thread so the UI is not blocked. Label updates are posted
     * back with asyncExecOnDisplay because SWT widgets may only be touched from the display
     * thread.
     */
    private void updateVersions(ToolVersion option) {
        new NamedThread(
            () -> {
                ToolVersions versions = fetchVersions(option);
                SwtUtils.asyncExecOnDisplay(
                    () -> {
                        // A null version produces the bundled label without a version part.
                        restoreTool.setVersion(versions.restoreVersion == null
                                               ? null
                                               : versions.restoreVersion.toFullString());
                        dumpTool.setVersion(versions.dumpVersion == null
                                            ? null : versions.dumpVersion.toFullString());
                    });
            }, "MongoToolsContainer::updateVersions").start();
    }

    private void buildLayout() {
        setLayout(GridLayoutBuilder.withPlatformSpacing().spacing(-1, 10).build());
        setLayoutData(LayoutDataBuilder.fillDefaults().align(SWT.FILL, SWT.FILL).grab(true, true).build());

        // create top panel (mongorestore)
        restoreTool = ToolPathChooser.createMongorestore(this);

        // A middle row whose only content is the separator between the two choosers.
        Composite composite = new Composite(this, SWT.NONE);
        composite.setLayout(GridLayoutBuilder
                          .withPlatformSpacing()
                          .marginSize(5, 5)
                          .margins(0, 0, 10, 0)
                          .build());
        composite.setLayoutData(LayoutDataBuilder.fillDefaults().grab(true, false).build());
        SwtUtils.createSeparator(composite);

        // create bottom panel (mongodump)
        dumpTool = ToolPathChooser.createMongodump(this);
    }

    //</editor-fold>

    //<editor-fold desc="Options and Setters">

    public void onOptionChanged(ToolVersion option) {
    }


    public ToolVersion getDefaultMode() {
        return defaultMode;
    }


    public void selectRestoreTool(ToolLocator tool) {
        restoreTool.select(tool);
    }


    public void selectDumpTool(ToolLocator tool) {
        dumpTool.select(tool);
    }


    //</editor-fold>

    //<editor-fold desc="Getters">

    public ToolLocator getDumpTool() {
        // Returns whatever the chooser's selected radio resolves to, which is null when no radio
        // is selected, as after reset.
        return dumpTool.resolveTool(defaultMode);
    }


    public ToolLocator getRestoreTool() {
        return restoreTool.resolveTool(defaultMode);
    }

    //</editor-fold>

    //<editor-fold desc="Controller">

    @Override
    public void setEnabled(boolean enabled) {
        // Only the two choosers' controls are toggled; the container's own enabled state is left
        // unchanged.
        dumpTool.setEnabled(enabled);
        restoreTool.setEnabled(enabled);
    }


    /**
     * Clears both choosers, leaving neither with a selected option until select or a user click
     * picks one.
     */
    public void reset() {
        dumpTool.reset();
        restoreTool.reset();
    }

    // </editor-fold>

}
