package t3.utils.editor;

import java.util.ArrayDeque;
import java.util.Collections;
import java.util.Deque;
import java.util.HashSet;
import java.util.Set;

import org.eclipse.jface.text.Position;
import org.eclipse.jface.text.contentassist.IContentAssistProcessor;
import org.eclipse.jface.text.rules.IPartitionTokenScanner;
import org.eclipse.jface.text.rules.RuleBasedPartitionScanner;
import org.eclipse.jface.text.source.SourceViewerConfiguration;

import t3.utils.editor2.CodeViewerConfiguration;
import t3.utils.editor2.ContentAssistHelper;
import t3.utils.editor2.ShellPartitionScanner;
import t3.utils.editor2.ShellViewerConfiguration;
import t3.utils.editor2.StringCommentScanner;
import t3.utils.highlight.python.PythonPartitionScanner;
import t3.utils.highlight.python.PythonSourceViewerConfiguration;
import t3.utils.highlight.ruby.RubyPartitionScanner;
import t3.utils.highlight.ruby.RubySourceViewerConfiguration;
import t3.utils.n.highlight.HighlightingConfiguration;
import t3.utils.n.highlight.JsPartitionScanner;
import t3.utils.text.highlight.CodeRuleScanner;
import t3.utils.text.highlight.HighlightConfiguration;
import t3.utils.text.highlight2.JsonPartitionScanner;
import t3.utils.text.highlight2.SyntaxConfiguration;

/**
 * The languages a code editor can show. Each one makes the partition scanner and the viewer
 * configuration of the editor, and says how code is folded.
 */
public enum LogLanguage {

	/**
	 * Plain text: one partition, no coloring, no content assist.
	 */
	NO_LANGUAGE {
		@Override
		public IPartitionTokenScanner newPartitionScannerInstance(ContentAssistHelper editor) {
			return new RuleBasedPartitionScanner();
		}

		@Override
		public SourceViewerConfiguration newViewerConfigurationInstance(IContentAssistProcessor processor,
				ContentAssistHelper editor, int tabWidth) {
			return new SourceViewerConfiguration();
		}
	},

	JAVA_JSON {
		@Override
		public IPartitionTokenScanner newPartitionScannerInstance(ContentAssistHelper editor) {
			return new StringCommentScanner();
		}

		@Override
		public SourceViewerConfiguration newViewerConfigurationInstance(IContentAssistProcessor processor,
				ContentAssistHelper editor, int tabWidth) {
			return new CodeViewerConfiguration(processor, editor, tabWidth);
		}

		@Override
		public FoldingStrategy getCodeFoldingStrategy() {
			return FoldingStrategy.BRACKETS;
		}
	},

	/**
	 * The shell: script lines are JavaScript, the other lines are prompts, remarks and output.
	 */
	MEGASHELL {
		@Override
		public IPartitionTokenScanner newPartitionScannerInstance(ContentAssistHelper editor) {
			return new ShellPartitionScanner(editor);
		}

		@Override
		public SourceViewerConfiguration newViewerConfigurationInstance(IContentAssistProcessor processor,
				ContentAssistHelper editor, int tabWidth) {
			return new ShellViewerConfiguration(processor, editor, tabWidth);
		}

		@Override
		public FoldingStrategy getCodeFoldingStrategy() {
			return FoldingStrategy.BRACKETS;
		}
	},

	SQL {
		@Override
		public IPartitionTokenScanner newPartitionScannerInstance(ContentAssistHelper editor) {
			return new JsonPartitionScanner();
		}

		@Override
		public SourceViewerConfiguration newViewerConfigurationInstance(IContentAssistProcessor processor,
				ContentAssistHelper editor, int tabWidth) {
			return new SyntaxConfiguration(processor, editor, tabWidth);
		}
	},

	CSHARP {
		@Override
		public IPartitionTokenScanner newPartitionScannerInstance(ContentAssistHelper editor) {
			return new CodeRuleScanner();
		}

		@Override
		public SourceViewerConfiguration newViewerConfigurationInstance(IContentAssistProcessor processor,
				ContentAssistHelper editor, int tabWidth) {
			return new HighlightConfiguration(processor, editor, tabWidth);
		}

		@Override
		public FoldingStrategy getCodeFoldingStrategy() {
			return FoldingStrategy.BRACKETS;
		}
	},

	PYTHON {
		@Override
		public IPartitionTokenScanner newPartitionScannerInstance(ContentAssistHelper editor) {
			return new PythonPartitionScanner();
		}

		@Override
		public SourceViewerConfiguration newViewerConfigurationInstance(IContentAssistProcessor processor,
				ContentAssistHelper editor, int tabWidth) {
			return new PythonSourceViewerConfiguration(processor, editor, tabWidth);
		}
	},

	PHP {
		@Override
		public IPartitionTokenScanner newPartitionScannerInstance(ContentAssistHelper editor) {
			return new JsPartitionScanner();
		}

		@Override
		public SourceViewerConfiguration newViewerConfigurationInstance(IContentAssistProcessor processor,
				ContentAssistHelper editor, int tabWidth) {
			return new HighlightingConfiguration(processor, editor, tabWidth);
		}

		@Override
		public FoldingStrategy getCodeFoldingStrategy() {
			return FoldingStrategy.BRACKETS;
		}
	},

	RUBY {
		@Override
		public IPartitionTokenScanner newPartitionScannerInstance(ContentAssistHelper editor) {
			return new RubyPartitionScanner();
		}

		@Override
		public SourceViewerConfiguration newViewerConfigurationInstance(IContentAssistProcessor processor,
				ContentAssistHelper editor, int tabWidth) {
			return new RubySourceViewerConfiguration(processor, editor, tabWidth);
		}
	};

	/**
	 * Every constant implements this; each call returns a new scanner.
	 */
	public abstract IPartitionTokenScanner newPartitionScannerInstance(ContentAssistHelper editor);

	public abstract SourceViewerConfiguration newViewerConfigurationInstance(IContentAssistProcessor processor,
			ContentAssistHelper editor, int tabWidth);

	/**
	 * Languages without block brackets fold nothing.
	 */
	public FoldingStrategy getCodeFoldingStrategy() {
		return FoldingStrategy.NONE;
	}

	/**
	 * Computes the regions of a text that can be folded.
	 */
	public interface FoldingStrategy {

		Set<Position> computeFoldPositions(String text);

		/**
		 * Returns an empty immutable set, so nothing folds.
		 */
		FoldingStrategy NONE = text -> Collections.emptySet();

		/**
		 * Every { } or [ ] pair that spans more than one line folds, from the start of the line
		 * of the opening bracket to the end of the line of the closing one. Brackets in strings
		 * and comments are skipped.
		 */
		FoldingStrategy BRACKETS = text -> {
			Set<Position> positions = new HashSet<>();
			Deque<Integer> open = new ArrayDeque<>();
			int length = text.length();
			int i = 0;
			while (i < length) {
				char c = text.charAt(i);
				// A string ends at its matching quote or at a line break, so an unclosed quote
				// only skips the rest of its line.
				if (c == '"' || c == '\'' || c == '`') {
					i++;
					while (i < length && text.charAt(i) != c && text.charAt(i) != '\n') {
						// A backslash skips the next character, so an escaped quote does not end
						// the string.
						if (text.charAt(i) == '\\') {
							i++;
						}
						i++;
					}
				} else if (c == '/' && i + 1 < length && text.charAt(i + 1) == '/') {
					// Stops on the line break, which the i++ at the end of the loop steps over.
					while (i < length && text.charAt(i) != '\n') {
						i++;
					}
				} else if (c == '/' && i + 1 < length && text.charAt(i + 1) == '*') {
					int end = text.indexOf("*/", i + 2);
					i = end < 0 ? length : end + 1;
				} else if (c == '{' || c == '[') {
					open.push(i);
				} else if ((c == '}' || c == ']') && !open.isEmpty()) {
					int start = open.pop();
					int lineStart = text.lastIndexOf('\n', start) + 1;
					// For "a {\n}" with { at 2 and } at 4, the break at 3 comes before 4.
					// lineStart is 0, there is no later break, so the fold covers 0 to 5.
					if (text.indexOf('\n', start) < i) {
						int lineEnd = text.indexOf('\n', i);
						int end = lineEnd < 0 ? length : lineEnd + 1;
						// Pairs that start and end on the same lines give equal positions, which
						// the set keeps once.
						positions.add(new Position(lineStart, end - lineStart));
					}
				}
				i++;
			}
			// Openers still on the stack at the end never close, so they give no fold.
			return positions;
		};
	}
}
