/*
 * Contract for checking JSON text, with a flag selecting strict parsing.
 */
package t3.utils.datefilter;

public interface JsonValidator
{
	boolean validateJson(String json, boolean strictJson) throws ParseException2;
}
