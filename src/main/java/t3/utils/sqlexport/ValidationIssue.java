/*
 * An immutable title and description pair; ExportUnit.validate adds one for each problem it finds.
 */
package t3.utils.sqlexport;

public class ValidationIssue {

    public final String title;
    public final String description;

    public ValidationIssue(String title, String description) {
        this.title = title;
        this.description = description;
    }

}
