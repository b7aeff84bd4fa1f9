/*
 * Yields an IssueReport for a tree; EMPTY ignores the tree and returns a report with no issues.
 */
package t3.utils.al.validation;

import java.util.ArrayList;

import app.utils.mongoimport.NodeTree;

@FunctionalInterface
public interface ProgressReporter {
    ProgressReporter EMPTY = (tree) -> {
        return new IssueReport(new ArrayList());
    };

    IssueReport get(NodeTree tree);

}
