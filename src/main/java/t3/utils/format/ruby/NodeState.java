/*
 * Writes a string value as quoted text by passing it through RubyValueMapper.quote; a value that
 * is not a String fails the cast.
 */
package t3.utils.format.ruby;

import app.utils.OutputMode;
import t3.utils.extjson.writers.AbstractValueWriter;

class NodeState extends AbstractValueWriter{
	
	final RubyValueMapper panel;
	
	NodeState(RubyValueMapper panel) {
		this.panel = panel;
	}
	
	@Override
	public void write(Object value, StringBuilder buff, OutputMode mode) {
		appendText(buff, RubyValueMapper.quote((String) value));
	}
	
}
