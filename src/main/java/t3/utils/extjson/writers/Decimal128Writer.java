package t3.utils.extjson.writers;

import org.bson.types.Decimal128;

import app.utils.OutputMode;

class Decimal128Writer extends AbstractValueWriter {
    
	private NonFiniteQuoter decimalQuoter;

    public Decimal128Writer() {
        decimalQuoter = new NonFiniteQuoter();
    }
    
	@Override
	public void write(Object value, StringBuilder buffer, OutputMode outputMode) {

	        if (value instanceof Decimal128) {
	        	// The value is written from its own decimal text, so all stored digits are kept.
	        	String svalue = Decimal128.class.cast(value).toString();
	            // NaN and Infinity get quotes; finite values stay as bare numbers.
	            this.appendText(buffer, this.decimalQuoter.quoteNonFinite(svalue));
	        } else {
	            // A value of another type is written with toString and never quoted.
	            this.appendText(buffer, value.toString());
	        }		

	}

}
