package t3.utils.indent;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

/**
 * Writers indent nested values four spaces a level; closing more levels than were opened stays at
 * the margin, and a compact writer never indents or breaks lines.
 */
class IndentedStyleTest {

	@Test
	void levelsIndentFourSpacesAndStopAtTheMargin() {
		ExportContext style = WriterStates.createIndented();
		style.increaseIndent();
		style.increaseIndent();
		assertEquals("        ", style.indent());

		style.decreaseIndent();
		style.decreaseIndent();
		style.decreaseIndent();
		assertEquals("", style.indent());
		style.increaseIndent();
		assertEquals("    ", style.indent());
		assertEquals(System.lineSeparator(), style.newline());

		ExportContext compact = WriterStates.createCompact();
		compact.increaseIndent();
		assertEquals("", compact.indent() + compact.newline());
	}
}
