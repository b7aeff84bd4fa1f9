package t3.eldanex.gui.intellishell;

import java.util.function.Function;

/**
 * The command an IntelliShell tab opens with: a pattern the selected name is formatted into (the
 * caret is placed three characters before its end), and whether the tab runs it right away.
 */
public enum ShellLaunchConfig {

    /**
     * Only the collection find asks the tab before running; user and role lookups always run at
     * once.
     */
    COLLECTION_FIND("db.getCollection(\"%s\").find({});", IntelliShellTab::askAutoExecute),

    GET_USER("db.getUser(\"%s\");", tab -> true),

    GET_ROLE("db.getRole(\"%s\");", tab -> true);

    /**
     * Each pattern holds one %s for the name; "orders" gives db.getCollection("orders").find({});
     */
    final String commandPattern;

    private final Function<IntelliShellTab, Boolean> executeAutomatically;

    ShellLaunchConfig(String commandPattern, Function<IntelliShellTab, Boolean> executeAutomatically) {
        this.commandPattern = commandPattern;
        this.executeAutomatically = executeAutomatically;
    }

    public Function<IntelliShellTab, Boolean> getExecuteAutomaticallySupplier() {
        return executeAutomatically;
    }
}
