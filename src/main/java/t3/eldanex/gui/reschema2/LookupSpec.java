package t3.eldanex.gui.reschema2;

import org.bson.Document;

/**
 * The fields use the key names of a lookup stage; unset fields are written as null values.
 */
public class LookupSpec {
	// Local join key.
	private String localField;
	// The other collection.
	private String from;
	// Dependent join key.
	private String foreignField;
	// The name of the new field.
	private String as;
	
	public LookupSpec() {
	
	}
	
	public LookupSpec(String from) {
		this.from = from;
	}

	public String getLocalField() {
		return localField;
	}

	public void setLocalField(String localField) {
		this.localField = localField;
	}

	public String getFrom() {
		return from;
	}

	public void setFrom(String from) {
		this.from = from;
	}

	public String getForeignField() {
		return foreignField;
	}

	public void setForeignField(String foreignField) {
		this.foreignField = foreignField;
	}

	public String getAs() {
		return as;
	}

	public void setAs(String as) {
		this.as = as;
	}

	/**
	 * @return a Document representation of the lookup specification
	 */
	public Document toDocument() {
		// The keys are written in a fixed order, e.g. {localField, from, foreignField, as}.
		Document doc = new Document();
		doc.append("localField", localField);
		doc.append("from", from);
		doc.append("foreignField", foreignField);
		doc.append("as", as);
		return doc;
	}
}
