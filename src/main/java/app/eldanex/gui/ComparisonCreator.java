/*
 * Opens one comparison results tab per comparison in a comparison set, pairing each comparison's
 * source and target configuration with connections found by id in two lists. Each tab goes into
 * the execution context's active folder and is labelled with its source and target, optionally
 * prefixed by a service name and timestamp. It is selected if requested. Any exception while
 * building tabs is logged and shown in an error dialog, and tabs made before the failure stay
 * open.
 */
package app.eldanex.gui;

import java.time.Instant;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.util.List;
import java.util.Objects;

import org.eclipse.jface.viewers.StyledString;
import org.pmw.tinylog.Logger;

import app.compare.ComparisonConfig;
import app.utils.connman.Connection3;
import t3.compare.ui.BaseCompareTask;
import t3.compare.ui.ComparisonResultsTab;
import t3.compare.ui.ComparisonSet;
import t3.utils.gui.dialogs.MessageDialogs;
import t3.utils.telemetry.TelemetryLogger;
import t3.utils.dock.tabs.ExecutionContext;
import t3.utils.dock.tabs.TabContainer;
import t3.utils.dock.tabs.TabItem2;

class ComparisonCreator extends BaseCompareTask {

    ComparisonCreator(AppWindow window) {
        this.window = window;
    }

    final AppWindow window;


    @Override
    public void stop() {
        // Run when the comparison tab gets the focus or before its actions: the main menu is set up for a task editor.
        this.window.applyLightFlags(AppWindow.getShell());
    }

    @Override
    public void startCompare(final List connectionList,
                             final List connectionList2, final ComparisonSet cS,
                             final ExecutionContext dialog) {

        // Default entry point: tabs get selected and no service prefix is added, because the name
        // is empty, so the timestamp does not reach the label.
        startCompareWithOptions(connectionList, connectionList2, cS, dialog, true, "", Instant.now());
    }

    @Override
    public void startCompareWithOptions(List connectionList, List connectionList2, ComparisonSet cS, ExecutionContext dialog, boolean setActive, String serviceName, Instant timestamp) {
        // A null set opens nothing and shows no error.
        if (cS == null) {
            return;
        }
        try {
            TelemetryLogger.INSTANCE.logRanComparisonInDataCompareAndSync(cS);
            // Each element must be a ComparisonConfig, or the cast throws and lands in the catch
            // below.
            for (final Object comparison : cS.getComparisons()) {
                final ComparisonConfig ccI = (ComparisonConfig) comparison;
                // The active folder is read again for each comparison rather than once before the
                // loop.
                TabContainer tF = dialog.getActiveFolder();
                Connection3 source = null, target = null;
                // Linear search where the last matching id wins; with no match source stays null
                // and is passed on as null, as target is below.
                for (final Object o : connectionList) {
                    final Connection3 cI2 = (Connection3) o;
                    if (Objects.equals(cI2.getConnectionId(), ccI.getSourceConfig().getConnectionId())) {
                        source = cI2;
                    }
                }
                for (final Object o2 : connectionList2) {
                    final Connection3 cI3 = (Connection3) o2;
                    if (Objects.equals(cI3.getConnectionId(), ccI.getTargetConfig().getConnectionId())) {
                        target = cI3;
                    }
                }
                final ComparisonResultsTab c = ComparisonResultsTab.create(tF, ccI, "New comparison",
                        source, target, this);
                final TabItem2 activeTab2 = dialog.createTabItem(tF, false);
                activeTab2.setShowClose(true);
                // With a service name the label starts with the name, "@", the local ISO date-time
                // in the system zone and a space; with an empty name it starts empty.
                ZonedDateTime zonedDateTime = ZonedDateTime.ofInstant(timestamp, ZoneId.systemDefault());

                StyledString name = serviceName.isEmpty() ? new StyledString("") : new StyledString(serviceName + "@" +
                    zonedDateTime.format(DateTimeFormatter.ISO_LOCAL_DATE_TIME) + " ");

                name.append(Connection3.formatLabel(source, ccI.getSourceConfig().getDatabaseName(), ccI.getSourceConfig().getCollectionName())).append(
                        "→").append(
                        Connection3.formatLabel(target, ccI.getTargetConfig().getDatabaseName(), ccI.getTargetConfig().getCollectionName()));
                activeTab2.setStyledText(name);

                activeTab2.setControl(c);

                // Only when setActive is true does the new tab become selected.
                if (setActive)
                    dialog.selectTab(activeTab2);

            }
        } catch (Exception ex) {
            Logger.error(ex);
            MessageDialogs.showError(AppWindow.getShell(),
                    "Couldn't run comparison", ex);
        }
    }
}
