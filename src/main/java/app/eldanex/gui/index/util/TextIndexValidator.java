package app.eldanex.gui.index.util;

import java.util.List;
import java.util.Optional;

import app.utils.document.DocumentField;
import app.utils.document.ObjectField;

/**
 * Checks text-index options. Each option is optional, but when present it must have the right type
 * and range.
 */
public class TextIndexValidator {

    /**
     * key of textIndexVersion
     */
    public static final String TEXT_INDEX_VERSION_KEY = "textIndexVersion";

    /**
     * key of default language
     */
    public static final String DEFAULT_LANGUAGE_KEY = "default_language";

    /**
     * key of languageOverride
     */
    public static final String LANGUAGE_OVERRIDE_KEY = "language_override";

    /**
     * key of weights
     */
    public static final String WEIGHTS_KEY = "weights";

    /**
     * Value for the English language
     */
    public static final String ENGLISH = "english";

    /**
     * Hiding the constructor
     */
    private TextIndexValidator() { }

    /**
     * To validate the textIndexVersion, default_language, language_override, weights of an index
     * @param optionsField option fields from the index options panel
     * @return an error message or an empty Optional.
     */
    public static Optional validate (ObjectField optionsField) {

        // Nothing to validate without an options field
        if (optionsField == null) return Optional.empty();

        // Validating the form of Text Index Version
        DocumentField textIndexVersionField = optionsField.getChild(TEXT_INDEX_VERSION_KEY);

        if (null != textIndexVersionField){
            // Only an Integer passes; a Long or a Double, such as 2L or 2.0, is rejected even when
            // its value is in range.
            if (!(textIndexVersionField.getValue() instanceof Integer)) return Optional.of(getTextIndexVersionErrorMessage());

            int textIndexVersion = (Integer) textIndexVersionField.getValue();
            // Only versions 1, 2 and 3 are accepted.
            if (textIndexVersion != 1 && textIndexVersion != 2 && textIndexVersion != 3) return Optional.of(getTextIndexVersionErrorMessage());
        }

        // Validating the form of Default Language
        DocumentField defaultLanguageField = optionsField.getChild(DEFAULT_LANGUAGE_KEY);

        if (null != defaultLanguageField) {
            // The value must be a String from the TextLanguage list; the error message for a wrong
            // type and an unknown language is the same.
            if (!(defaultLanguageField.getValue() instanceof String)) return Optional.of(TextLanguage.getDefaultLanguageErrorMessage());
            if (!TextLanguage.isTextLanguage((String) defaultLanguageField.getValue()))return Optional.of(TextLanguage.getDefaultLanguageErrorMessage());
        }

        // Validating the form of Language Override
        DocumentField languageOverrideField = optionsField.getChild(LANGUAGE_OVERRIDE_KEY);

        if (null != languageOverrideField) {
            // Only the type is checked here; any String is accepted.
            if (!(languageOverrideField.getValue() instanceof String)) return Optional.of(getLanguageOverrideErrorMessage());
        }

        // Validating the form of weights
        DocumentField weightsField = optionsField.getChild(WEIGHTS_KEY);

        // Weights must be a document, and an empty document passes because there are no children
        // to check.
        if(weightsField instanceof ObjectField) {
            ObjectField weightsObjectField = (ObjectField) weightsField;
            for (DocumentField eachChild : (List<DocumentField>) weightsObjectField.getChildren()) {

                // Weights value type must be integer
                if (!(eachChild.getValue() instanceof Integer))return Optional.of(getWeightsErrorMessage());

                // Weights value must be an integer from 1 to 99999
                int weightsValue = (Integer) eachChild.getValue();
                // The range is inclusive, so 1 and 99999 pass while 0 and 100000 fail.
                if (weightsValue < 1 || weightsValue > 99999) return Optional.of(getWeightsErrorMessage());
            }
        }
        else {
            // A weights key with a value that is not a document is an error; a missing key is
            // fine.
            if(null != weightsField) return Optional.of(getWeightsErrorMessage());
        }


        return Optional.empty();
    }

    /**
     * To get the error message for a text Index Version
     * @return an error message
     */
    static String getTextIndexVersionErrorMessage(){
        return "The text index version provided is not valid. Expected integer values of '1', '2', or '3'.";
    }

    /**
     * To get the error message for a Language Override
     * @return an error message
     */
    static String getLanguageOverrideErrorMessage () {
        return String.format("Value of \"%s\" must be String.", LANGUAGE_OVERRIDE_KEY);
    }

    /**
     * To get the error message for weights
     * @return an error message
     */
    static String getWeightsErrorMessage(){
        return String.format("Value of \"%s\" must be Document. The weight values must be integer ranging from 1 to 99,999 and denotes the significance of the field relative to the other indexed fields in terms of the score.", WEIGHTS_KEY);
    }
}
