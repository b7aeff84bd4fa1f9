/*
 * Adds subject-specific checks on top of the error-only queries. Each method takes the errors
 * recorded for one subject and tests whether any of them is of a given issue class.
 */
package t3.utils.al.validation;

import java.util.List;

import app.utils.mongoimport.Dataset;
import app.utils.mongoimport.FieldMapping;
import app.utils.mongoimport.NodeState;
import t3.utils.dataset.errors.DatasetNameProvider;
import t3.utils.dataset.errors.DatasetReadException;
import t3.utils.dataset.errors.JoinErrorSource;

public class IssueReport extends ErrorCollection {

    public IssueReport(List issues) {
        super(issues);
    }

    /**
     * Matches code against the dataset name of those errors that provide one, so errors of other
     * kinds never match.
     */
    public boolean hasErrorCode(Object source, String code) {
        return this.findBySubject(source).stream().filter((a) -> {
            return a instanceof DatasetNameProvider;
        }).anyMatch((a) -> {
            return ((DatasetNameProvider)a).getDatasetName().equals(code);
        });
    }

    public boolean hasMarkerFor(Object subject) {
        return this.findBySubject(subject).stream().anyMatch((a) -> {
            return a instanceof DatasetNameProvider;
        });
    }

    public boolean hasIssueOn(Dataset object) {
        return this.findBySubject(object).stream().anyMatch((a) -> {
            return a instanceof DatasetReadException;
        });
    }

    /**
     * This method and hasRelationIssue both look for JoinErrorSource errors and differ only in the
     * subject type they accept.
     */
    public boolean hasCheckFor(NodeState obj) {
        return this.findBySubject(obj).stream().anyMatch((a) -> {
            return a instanceof JoinErrorSource;
        });
    }

    public boolean hasRelationIssue(FieldMapping obj) {
        return this.findBySubject(obj).stream().anyMatch((a) -> {
            return a instanceof JoinErrorSource;
        });
    }
}
