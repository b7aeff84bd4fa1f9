package app.utils.parser.tree;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.junit.jupiter.api.Test;

/**
 * The stored-function editor checks a function's code and shows its name and parameters; code
 * that is no function, or does not parse, is refused with a reason.
 */
class FormulaCompilerTest {

	@Test
	void functionGivesItsNameAndParameters() {
		FormulaCompiler function = new FormulaCompiler("function total(price, qty) { return price * qty; }");

		assertTrue(function.isValid());
		assertEquals("total", function.getFunctionName());
		assertEquals(List.of("price", "qty"), function.getVariables());
	}

	@Test
	void destructuredParameterCountsAsAParameter() {
		FormulaCompiler reduce = new FormulaCompiler("function sum(key, {count}) { return count; }");

		assertTrue(reduce.isValid());
		// A destructured parameter is kept as its source text.
		assertEquals(List.of("key", "{count}"), reduce.getVariables());
	}

	@Test
	void codeThatIsNoFunctionOrDoesNotParseIsRefused() {
		FormulaCompiler expression = new FormulaCompiler("1 + 2");
		assertFalse(expression.isValid());
		// The error list holds exactly this one reason.
		assertEquals(List.of("Not a function expression"), expression.getErrors());

		FormulaCompiler broken = new FormulaCompiler("function f(a) { return a +; }");
		// A syntax error also makes the function invalid. Its message text is not checked.
		assertFalse(broken.isValid());
	}
}
