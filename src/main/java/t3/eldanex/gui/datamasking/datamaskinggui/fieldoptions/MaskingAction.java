package t3.eldanex.gui.datamasking.datamaskinggui.fieldoptions;

    /**
     * The ways a single field can be handled during masking. The trailing comma after SHUFFLE is
     * legal, so new constants can be added there.
     */
    public enum MaskingAction {
        /**
         * Do not mask this field.
         */
        NOT_MASKED,
        /**
         * For all values replace field value with null.
         */
        NULL_OUT,
        /**
         * Mask the entire string value.
         */
        MASK_ENTIRE_STRING,
        /**
         * Replace value with opposite boolean value.
         */
        NEGATE_BOOLEAN,
        /**
         * Replace value with an empty array.
         */
        EMPTY_ARRAY,
        /**
         * Scrambles the characters.
         */
        SCRAMBLE_CHARACTERS,
        /**
         * Generates a new object id.
         */
        GENERATE_NEW_OBJECT_ID,
        /**
         * Removes the field.
         */
        REMOVE_FIELD,
        /**
         * Put the elements in this array in random order.
         */
        SHUFFLE,

    }
