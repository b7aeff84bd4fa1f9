/*
 * Holds a join's source name, target name and condition list, kept exactly as passed.
 */
package t3.eldanex.gui.migration2;

import java.util.List;

class JoinDefinition {
    final String sourceName;
    final String targetName;
    final List conditions;

    public JoinDefinition(String sourceName, String targetName, List conditions) {
        this.sourceName = sourceName;
        this.targetName = targetName;
        this.conditions = conditions;
    }
}
