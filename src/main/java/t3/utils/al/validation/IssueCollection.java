/*
 * Read-only queries over a set of issues: copies, filters by class or subject, and presence tests.
 */
package t3.utils.al.validation;

import java.util.List;

public interface IssueCollection {

    List copyAll();
     List ofType(Class filter);
     List findBySubject(Object subject);

    boolean isEmpty();
    boolean hasIssues();
    boolean isUnreported(Object source);
    boolean isReported(Object source);

}
