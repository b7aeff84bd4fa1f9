package app.document;

import java.io.File;

/**
 * Writes content into a Word document.
 */
public interface DocumentWriter {

    /**
     * Writes a value for the given document field.
     */
    void addField(String label, String contentType, String output, String format);

    /**
     * Sets the title of the chart with the given image ID.
     *
     * @param chartTitle the chart title
     * @param imgId      the chart image ID (in the document)
     */
    void setChartTitle(String chartTitle, String imgId);

    /**
     * Writes the chart described by the given descriptor, using the given chart template.
     *
     * @param chartTemplate the chart template file
     * @param descriptor    the chart descriptor
     */
    void writeChart(File chartTemplate, ChartDescriptor descriptor);

    /**
     * Adds the given paragraph text.
     *
     * @param text the paragraph to append
     */
    void addParagraph(String text);

    /**
     * Adds the given image data as a part of the document.
     *
     * @param contentType the type of the part
     * @param imgBinary   the image data
     * @return The ID of the image within the document.
     */
    String addChartPart(String contentType, byte[] imgBinary);

    /**
     * Creates a new builder for XML <w:r> runs.
     *
     * @return The created run builder.
     */
    ListSink newRunBuilder();

    /**
     * Appends the given runs to the document.
     *
     * @param page the runs to append
     */
    void addRuns(RunSequence page);

    /**
     * Unlike the other methods, this takes a heading level and a string, not image bytes.
     */
    public void addImagePart(HeadingLevel level, String minVal);

    /**
     * Ends the current block.
     */
    public void finishBlock();

    /**
     * Adds the given values with the given count.
     *
     * @param xValues the x-values
     * @param yValues the y-values
     * @param count   the point count
     */
    public void addSeries(Object xValues, Object yValues, long count);
}
