/*
 * Names an export target collection as a (connection, database, collection) triple held in the
 * wrapped value, with an accessor that casts each slot. equals and hashCode compare the
 * connection's info object, not the connection itself. Two exports whose connections have equal
 * info and the same database and collection names are therefore equal. toString and appendTo
 * render it as "db.collection  @  label".
 */
package app.utils.export;

import java.util.Objects;

import app.utils.ImmutableTriple;
import app.utils.connman.Connection3;

public final class CollectionExport extends ValueWrapper {

	private CollectionExport(ImmutableTriple dt) {
		super(dt);
	}

	public String describeConnection() {
		return getConnection().getInfo().formatLabel(true);
	}

	public Connection3 getConnection() {
		// A triple built with other slot types fails here with ClassCastException.
		return (Connection3) ((ImmutableTriple) value).first;
	}

	public String getDatabaseName() {
		return (String) ((ImmutableTriple) value).second;
	}

	public String getCollectionName() {
		return (String) ((ImmutableTriple) value).third;
	}

	@Override
	public void appendTo(StringBuilder sb) {
		sb.append("Export to collection:").append("\n").append("\t").append(toString()).append("\n");
	}

	@Override
	public String toString() {
		return String.format("%s.%s  @  %s", getDatabaseName(), getCollectionName(), describeConnection());
	}

	public static CollectionExport create(ImmutableTriple dt) {
		return new CollectionExport(dt);
	}

	public static CollectionExport fromConnection(Connection3 connection, String databaseName, String collectionName) {
		return create(new ImmutableTriple(connection, databaseName, collectionName));
	}

	@Override
	public int hashCode() {
		return Objects.hash(getConnection().getInfo(), getDatabaseName(), getCollectionName());
	}

	@Override
	public boolean equals(Object obj) {
		return (obj instanceof CollectionExport)
				&& Objects.equals(getConnection().getInfo(), ((CollectionExport) obj).getConnection().getInfo())
				&& Objects.equals(getDatabaseName(), ((CollectionExport) obj).getDatabaseName())
				&& Objects.equals(getCollectionName(), ((CollectionExport) obj).getCollectionName());
	}
}
