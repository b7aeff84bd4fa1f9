package app.document;

class TextElement extends TextTemplate  {

    private SortExpression value;
    
    public TextElement(ElementType type, String text) {
        super(type, text);
    }

    /**
     * Sets the text, formatted with the current value.
     * 
     * @param text the text to set
     * @return this object
     */
    public TextElement appendText(String text)
    {
    	// The text is formatted with the value current at call time; a later setRunTemplate does not
    	// reformat it.
    	setPlaceholder("text", toXmlRunsWith(text, value));
    	return this;
    }
    
    /**
     * @param value the value to set
     */
    public void setRunTemplate(SortExpression value)
    {
    	this.value = value;
    }

    /**
     * Sets the text.
     */
    @Override
    public TextTemplate setText(String text) {
        // Routes plain text through the same formatting with the current value.
        return appendText(text);
    }
}
