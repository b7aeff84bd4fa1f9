package app.utils.mongoimport;

import java.util.List;

import app.veltavio.SqlSource;

/**
 * Lists the column names of a dataset or a table.
 */
public interface FieldLister {

	/**
	 * The result is a raw List of column names; callers cast its elements.
	 */
	List listFields(Dataset dataset);

	List listFields(SqlSource table);
}
