/*
 * Keeps only the ERROR-severity issues from a list and answers queries over them by class or
 * subject. Warnings are dropped at construction, so every query and emptiness test ignores them.
 */
package t3.utils.al.validation;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

public class ErrorCollection implements IssueCollection {
    private final List<Issue> errors;

    ErrorCollection(List issues) {
        this.errors = (List) issues.stream()
                .filter((s) ->
                        ((Issue) s).getSeverity() == IssueSeverity.ERROR).collect(Collectors.toList());
    }

    @Override
    public List copyAll() {
        return new ArrayList(errors);
    }


    @Override
    public List ofType(Class filter) {
        return (List) this.errors.stream().filter(filter::isInstance).collect(Collectors.toList());
    }

    @Override
    public List findBySubject(Object subject) {
        return (List) this.errors.stream().filter((a) -> {
            // Calls equals on each issue's subject, so an issue with a null subject throws here.
            return a.getSubject().equals(subject);
        }).collect(Collectors.toList());
    }

    @Override
    public boolean isEmpty() {
        return errors.isEmpty();
    }

    @Override
    public boolean hasIssues() {
        return !this.isEmpty();
    }


    @Override
    public boolean isUnreported(Object source) {
        // True when no kept error has this subject; a subject with only warnings still counts as
        // unreported.
        return this.errors.stream().map(Issue::getSubject).noneMatch((s) ->{
            return s.equals(source);
        });
    }

    @Override
    public boolean isReported(Object source) {
        return !this.isUnreported(source);
    }
}
