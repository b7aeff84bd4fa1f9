/*
 * Entry point for checks: each validate call runs a new SchemaChecker over the tree with this
 * metadata cache and wraps its issues in an IssueReport, which keeps only errors.
 */
package t3.utils.al.validation;

import com.mongodb.lang.Nullable;

import app.utils.mongoimport.DatasetCache;
import app.utils.mongoimport.NodeTree;

public class ValidationContext {
	final DatasetCache metadata;

	public ValidationContext(@Nullable DatasetCache metadata) {
		this.metadata = metadata;
	}

	public IssueReport validate(NodeTree root) {
		SchemaChecker checker = new SchemaChecker(this, root);
		return new IssueReport(checker.collect());
	}

}
