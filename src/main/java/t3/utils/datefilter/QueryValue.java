/*
 * Plain holder pairing a public string value with an exact flag.
 */
package t3.utils.datefilter;

public class QueryValue {

	public String value;
	public boolean exact;

	protected QueryValue() {
	}
}
