/*
 * Holds one mutable name and value pair in two public fields.
 */
package app.utils.connman;

class ConnectionItem {

	public String name;
	public String value;

	public ConnectionItem(String name, String value) {
		this.name = name;
		this.value = value;
	}

}
