/*
 * Lists text-index languages by code, which is the constant name, each with a readable full name;
 * the list ends with none. Lookups go either by full name or by constant name, and both return
 * null when nothing matches.
 */
package app.eldanex.gui.index.util;

public enum TextLanguage {
    da("Danish"), 
    nl("Dutch"), 
    en("English"), 
    fi("Finnish"), 
    fr("French"),
    de("German"),
    hu("Hungarian"),
    it("Italian"), 
    nb("Norwegian"), 
    pt("Portuguese"), 
    ro("Romanian"), 
    ru("Russian"), 
    es("Spanish"), 
    sv("Swedish"), 
    tr("Turkish"), 
    none("none");

    private final String fullText;

    TextLanguage(final String fullText) {
        this.fullText = fullText;
    }

    public String getFullText(){
        return fullText;
    }

    /**
     * Exact, case-sensitive match, so "english" returns null. "none" finds the none constant
     * because its full text equals its name.
     */
    public static TextLanguage fromFullText(String fullText){
        for(final TextLanguage language : values()){
            if(language.getFullText().equals(fullText)){
                return language;
            }
        }
        return null;
    }

    /**
     * Produces lines such as "da for using Danish", in declaration order.
     */
    public static String getDefaultLanguageErrorMessage(){
        final StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append("The value of \"").append("default_language").append("\" must be 'String'.\n\n");
        stringBuilder.append("Please choose a valid value from the following:").append("\n");

        for(final TextLanguage language : values()){
            stringBuilder.append(language.name())
                    .append(" for using ").append(language.getFullText()).append("\n");
        }
        return stringBuilder.toString();
    }

    public static TextLanguage getLanguageFromName(String name) {
        for (TextLanguage language : values())
            if (language.name().equals(name)) return language;
        return null;
    }

    /**
     * Matches the constant name, so "en" is true but "English" is false.
     */
    static boolean isTextLanguage(String name) {
        return getLanguageFromName(name) != null;
    }
}
