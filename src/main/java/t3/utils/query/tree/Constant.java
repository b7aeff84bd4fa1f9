package t3.utils.query.tree;

import java.util.regex.Pattern;

import org.bson.Document;

/**
 * An expression formed from constants and is evaluated solely from
 * such constants. 
 *
 * @see Identifier for references to table data.
 */
public abstract class Constant extends Expression {

	protected Constant(Object value) {
		super(value);
	}
	
	/**
	 * null maps to the shared NULL holder. Any type other than String, Pattern or Document becomes
	 * a LiteralValue.
	 */
	public static Constant of(Object value) {
		if (value == null)
			return NullValueHolder.NULL;
		else if (value instanceof String)
			return new StringLiteral((String)value);
		else if (value instanceof Pattern)
			return new RegexExpr((Pattern)value);
		else if (value instanceof Document)
			return new DocumentValue((Document)value);
		else
			return new LiteralValue(value);
	}

	/** {@inheritDoc} */
	@Override
	public void accept(ExpressionVisitor visitor) {
		visitor.visitLiteral(this);
	}

}
