/*
 * Lists the supported export formats, each with a display name and a map from file extension to a
 * description of that file kind.
 */
package app.docs.ui;

import com.google.common.collect.ImmutableMap;

enum OutputFormat {

    Docx( "MS Word (.docx)", ImmutableMap.of( "docx", "MS Word Documents" ) ),
    Csv( "CSV (.csv)", ImmutableMap.of( "csv", "CSV Files" ) );

    private final String displayName;
    /**
     * Each map holds exactly one entry, for example "csv" mapped to "CSV Files".
     */
    final ImmutableMap<String, String> extensions;

    OutputFormat( final String displayName, final ImmutableMap<String, String> extensions ) {
        this.displayName = displayName;
        this.extensions = extensions;
    }

    public String displayName() {
        return displayName;
    }

    public ImmutableMap<String, String> extensions() {
        return extensions;
    }

}
