package eldanex.gui.datamasking.datamaskinggui.datamaskingtab;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Random;
import java.util.Set;
import java.util.function.Supplier;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.bson.types.Decimal128;
import org.bson.types.ObjectId;

import app.utils.document.DocumentField;
import app.utils.document.FieldType;
import app.utils.document.ObjectField;
import t3.utils.sqlexport.schema.ArraySchemaType;
import t3.utils.sqlexport.schema.MongoType;
import t3.utils.sqlexport.schema.ObjectSchemaType;

/**
 * The ways a field value can be masked: the types each one applies to, the settings it takes
 * (see {@link FieldBase}) and how it changes the value. The description is also the stored name.
 */
public enum MaskingMethod {

    /**
     * Leaves the value untouched.
     */
    NOT_MASKED("Not masked", allTypes(), null, (doc, field, mask) -> {
    }),
    EXCLUDE_FIELD("Exclude field", allTypes(), null, (doc, field, mask) -> {
        // Removal happens only under an object field. Any other parent leaves the field in place.
        if (field.getParent() instanceof ObjectField) {
            ((ObjectField) field.getParent()).removeChild(field);
        }
    }),
    /**
     * Applies to any type and keeps the field with a null value.
     */
    NULL_OUT("Set to null", allTypes(), null, (doc, field, mask) -> field.setValue(null)),
    /** The values are collected and shuffled by the masking engine (ShufflingCache). */
    SHUFFLING("Shuffle values", allTypes(), null, (doc, field, mask) -> {
    }),
    SCRAMBLE_CHARACTERS("Scramble characters", strings(), null, (doc, field, mask) -> {
        if (field.getValue() instanceof String) {
            // split("") gives one string per char, so the length is kept; "abc" may become "cab".
            // An empty string stays empty.
            List<String> chars = new ArrayList<>(Arrays.asList(((String) field.getValue()).split("")));
            Collections.shuffle(chars, Holder.RANDOM);
            field.setValue(String.join("", chars));
        }
    }),
    MASK_ENTIRE_STRING("Mask entire string", strings(), null, (doc, field, mask) -> {
        if (field.getValue() instanceof String) {
            // Keeps the length, e.g. "abc" becomes "***".
            field.setValue(Holder.MASK_CHAR.repeat(((String) field.getValue()).length()));
        }
    }),
    MASK_ENTIRE_STRING_BY_FIXED_VALUE("Replace with fixed string", strings(), SubstitutionStringInfo::new, (doc, field, mask) -> {
        if (field.getValue() instanceof String) {
            field.setValue(((SubstitutionStringInfo) info(mask, "MASK_ENTIRE_STRING_BY_FIXED_VALUE")).getSubstitutionStringValue());
        }
    }),
    MASK_WITH_RANDOM_STRING("Replace with random string", strings(), RandomStringInfo::new, (doc, field, mask) -> {
        if (field.getValue() instanceof String) {
            // The length comes from the settings, and 0 gives an empty string.
            int length = ((RandomStringInfo) info(mask, "MASK_WITH_RANDOM_STRING")).getNumberOfCharacters();
            StringBuilder sb = new StringBuilder(length);
            for (int i = 0; i < length; i++) {
                sb.append(Holder.ALPHANUMERIC.charAt(Holder.RANDOM.nextInt(Holder.ALPHANUMERIC.length())));
            }
            field.setValue(sb.toString());
        }
    }),
    MASK_STRING_BY_REGEX("Mask by regular expression", strings(), RegexValueInfo::new, (doc, field, mask) -> {
        if (field.getValue() instanceof String) {
            RegexValueInfo regex = (RegexValueInfo) info(mask, "MASK_STRING_BY_REGEX");
            // The pattern is compiled again for each value; the flags come from letters (see
            // flags).
            Matcher matcher = Pattern.compile(regex.getPatternValue(), Holder.flags(regex.getFlagsValue()))
                    .matcher((String) field.getValue());
            StringBuilder sb = new StringBuilder();
            while (matcher.find()) {
                // Each match becomes as many mask characters as it is long, e.g. \d+ on "ab12c3"
                // gives "ab**c*". quoteReplacement keeps the text from being read as group
                // references.
                matcher.appendReplacement(sb, Matcher.quoteReplacement(Holder.MASK_CHAR.repeat(matcher.group().length())));
            }
            matcher.appendTail(sb);
            field.setValue(sb.toString());
        }
    }),
    SHOW_ONLY_FIRST_CHARACTERS("Show only first characters", strings(), ShowFirstCharsInfo::new, (doc, field, mask) -> {
        if (field.getValue() instanceof String) {
            String value = (String) field.getValue();
            // keep is clamped to 0..length, e.g. "secret" with 2 gives "se****", and with 10 it is
            // unchanged.
            int keep = Math.min(Math.max(0, ((ShowFirstCharsInfo) info(mask, "SHOW_ONLY_FIRST_CHARACTERS")).getShowFirstCharsValue()), value.length());
            field.setValue(value.substring(0, keep) + Holder.MASK_CHAR.repeat(value.length() - keep));
        }
    }),
    SHOW_ONLY_LAST_CHARACTERS("Show only last characters", strings(), ShowLastCharsInfo::new, (doc, field, mask) -> {
        if (field.getValue() instanceof String) {
            String value = (String) field.getValue();
            // Mirrors the first-characters case, e.g. "secret" with 2 gives "****et".
            int keep = Math.min(Math.max(0, ((ShowLastCharsInfo) info(mask, "SHOW_ONLY_LAST_CHARACTERS")).getShowLastCharsValue()), value.length());
            field.setValue(Holder.MASK_CHAR.repeat(value.length() - keep) + value.substring(value.length() - keep));
        }
    }),
    SUBSTITUTE_ENTIRE_NUMERIC_VALUE("Replace with fixed number", numbers(), NumericSubstitutionInfo::new, (doc, field, mask) -> {
        if (field.getValue() instanceof Number || field.getValue() instanceof Decimal128) {
            // The fixed value takes the field's kind, e.g. 2.5 in an int field rounds half up to
            // 3.
            double value = ((NumericSubstitutionInfo) info(mask, "SUBSTITUTE_ENTIRE_NUMERIC_VALUE")).getNumericSubstitutionValue();
            field.setValue(Holder.sameKind(field.getValue(), BigDecimal.valueOf(value)));
        }
    }),
    ADD_PERCENTAGE_TO_NUMBER("Add percentage", numbers(), AddNumericValueInfo::new, (doc, field, mask) -> {
        AddNumericValueInfo add = (AddNumericValueInfo) info(mask, "ADD_PERCENTAGE_TO_NUMBER");
        // The percentage is either the fixed one or a random one between the two bounds, both
        // inclusive and in either order.
        int percentage = add.isUseAddFixedPercentage() ? add.getAddFixedPercentage()
                : Holder.between(add.getAddRandomPercentage1(), add.getAddRandomPercentage2());
        Holder.scale(field, percentage);
    }),
    SUBTRACT_PERCENTAGE_FROM_NUMBER("Subtract percentage", numbers(), SubtractNumericValueInfo::new, (doc, field, mask) -> {
        SubtractNumericValueInfo sub = (SubtractNumericValueInfo) info(mask, "SUBTRACT_PERCENTAGE_FROM_NUMBER");
        int percentage = sub.isUseSubtractFixedPercentage() ? sub.getSubtractFixedPercentage()
                : Holder.between(sub.getSubtractRandomPercentage1(), sub.getSubtractRandomPercentage2());
        Holder.scale(field, -percentage);
    }),
    SUBSTITUTE_ENTIRE_BOOLEAN_VALUE("Replace with fixed boolean", types(FieldType.BOOLEAN), BooleanSubstitutionInfo::new, (doc, field, mask) -> {
        if (field.getValue() instanceof Boolean) {
            field.setValue(((BooleanSubstitutionInfo) info(mask, "SUBSTITUTE_ENTIRE_BOOLEAN_VALUE")).getBooleanSubstitutionVal());
        }
    }),
    NEGATE_BOOLEAN_VALUE("Negate boolean", types(FieldType.BOOLEAN), NegateBoolValInfo::new, (doc, field, mask) -> {
        if (field.getValue() instanceof Boolean
                && Holder.RANDOM.nextInt(100) < ((NegateBoolValInfo) info(mask, "NEGATE_BOOLEAN_VALUE")).getRandomnessFactor()) {
            field.setValue(!((Boolean) field.getValue()));
        }
    }),
    FIXED_DATE("Replace with fixed date", types(FieldType.DATE), FixedDateInfo::new, (doc, field, mask) -> {
        if (field.getValue() instanceof Date) {
            // The new Date keeps the settings' date from being shared with the document.
            field.setValue(new Date(((FixedDateInfo) info(mask, "FIXED_DATE")).getFixedDate().getTime()));
        }
    }),
    RANDOM_DATE("Replace with random date", types(FieldType.DATE), RandomDateInfo::new, (doc, field, mask) -> {
        if (field.getValue() instanceof Date) {
            RandomDateInfo range = (RandomDateInfo) info(mask, "RANDOM_DATE");
            long from = range.getRandomInfDate().getTime();
            long to = range.getRandomSupDate().getTime();
            // If the upper date is before the lower one, span is 0 and the lower date is used.
            // Otherwise the result lies in [from, to), e.g. from 0 and to 1000 ms gives 0..999.
            long span = Math.max(0, to - from);
            field.setValue(new Date(from + (span == 0 ? 0 : (long) (Holder.RANDOM.nextDouble() * span))));
        }
    }),
    GENERATE_NEW_OBJECT_ID("Generate new ObjectId", types(FieldType.OBJECT_ID), null, (doc, field, mask) -> field.setValue(new ObjectId())),
    /**
     * Applies only to the array schema type.
     */
    EMPTY_ARRAY("Empty array", Set.of(new ArraySchemaType()), null, (doc, field, mask) -> field.setValue(new ArrayList<>()));

    private final String description;
    private final Set<MongoType> supportedTypes;
    private final Supplier<DMConfigurationInfo> infoFactory;
    private final NodeApplier applier;

    MaskingMethod(String description, Set<MongoType> supportedTypes, Supplier<DMConfigurationInfo> infoFactory, NodeApplier applier) {
        this.description = description;
        this.supportedTypes = supportedTypes;
        this.infoFactory = infoFactory;
        this.applier = applier;
    }

    public String getDescription() {
        return description;
    }

    public Set<MongoType> getSupportedTypes() {
        return supportedTypes;
    }

    /** A new, default configuration of this method's settings, or null when it takes none. */
    DMConfigurationInfo createInfo() {
        return infoFactory == null ? null : infoFactory.get();
    }

    /**
     * Masks the field of the document with this method and the settings of the mapping.
     */
    public void apply(DocumentField enclosingDoc, DocumentField field, MaskedField mapping) {
        applier.apply(enclosingDoc, field, mapping);
    }

    /** The method with this description, or null. */
    public static MaskingMethod fromString(String description) {
        // Looks the name up through MaskingEngine by description, not by constant name.
        return MaskingEngine.fromString(description).orElse(null);
    }

    @Override
    public String toString() {
        return description;
    }

    private static DMConfigurationInfo info(MaskedField mask, String method) {
        // When the mask has no configuration, the settings are read from a new FieldBase.
        FieldBase configuration = mask.getConfiguration() != null ? mask.getConfiguration() : new FieldBase();
        // The name must match a constant exactly, otherwise valueOf throws
        // IllegalArgumentException.
        return configuration.get(valueOf(method));
    }

    private static Set<MongoType> types(FieldType... fieldTypes) {
        Set<MongoType> set = new LinkedHashSet<>();
        for (FieldType fieldType : fieldTypes) {
            set.add(new MongoType(fieldType) { });
        }
        // Read-only, and keeps the order in which the types were given.
        return Collections.unmodifiableSet(set);
    }

    private static Set<MongoType> strings() {
        return types(FieldType.STRING);
    }

    private static Set<MongoType> numbers() {
        return types(FieldType.NUMBER, FieldType.NUMBER_INT, FieldType.NUMBER_LONG, FieldType.NUMBER_DECIMAL);
    }

    /**
     * Every FieldType plus the array and object schema types.
     */
    private static Set<MongoType> allTypes() {
        Set<MongoType> set = new LinkedHashSet<>();
        for (FieldType fieldType : FieldType.values()) {
            set.add(new MongoType(fieldType) { });
        }
        set.add(new ArraySchemaType());
        set.add(new ObjectSchemaType());
        return Collections.unmodifiableSet(set);
    }

    /** Shared helpers (enum constants cannot reach static fields of the enum in their bodies). */
    private static final class Holder {
        /**
         * A single SecureRandom shared by all methods.
         */
        static final Random RANDOM = new SecureRandom();
        static final String MASK_CHAR = "*";
        static final String ALPHANUMERIC = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789";

        static int between(int a, int b) {
            int low = Math.min(a, b);
            int high = Math.max(a, b);
            // Both ends are inclusive and the order does not matter, e.g. between(10, 5) gives
            // 5..10.
            return low + RANDOM.nextInt(high - low + 1);
        }

        /** Changes a number by the percentage (negative: lowers it), keeping its kind. */
        static void scale(DocumentField field, int percentage) {
            Object value = field.getValue();
            BigDecimal number;
            if (value instanceof Decimal128) {
                number = ((Decimal128) value).bigDecimalValue();
            } else if (value instanceof Number) {
                // Going through toString keeps a double such as 0.1 as 0.1 instead of its exact
                // binary expansion.
                number = new BigDecimal(value.toString());
            } else {
                return;
            }
            // factor = 1 + percentage/100, e.g. 15 gives 1.15 and 200 becomes 230; -15 gives 0.85.
            BigDecimal factor = BigDecimal.ONE.add(BigDecimal.valueOf(percentage).movePointLeft(2));
            field.setValue(sameKind(value, number.multiply(factor)));
        }

        static Object sameKind(Object original, BigDecimal value) {
            if (original instanceof Integer) {
                // Integer and Long results round half up, e.g. 10.5 becomes 11.
                return value.setScale(0, RoundingMode.HALF_UP).intValue();
            } else if (original instanceof Long) {
                return value.setScale(0, RoundingMode.HALF_UP).longValue();
            } else if (original instanceof Decimal128) {
                return new Decimal128(value);
            }
            // Any other Number, such as Float or Short, comes back as a Double.
            return value.doubleValue();
        }

        /**
         * Letters outside imsxu are ignored and null means no flags, e.g. "im" gives
         * CASE_INSENSITIVE | MULTILINE.
         */
        static int flags(String flags) {
            int rv = 0;
            if (flags == null) {
                return rv;
            }
            for (char c : flags.toCharArray()) {
                switch (c) {
                    case 'i': rv |= Pattern.CASE_INSENSITIVE; break;
                    case 'm': rv |= Pattern.MULTILINE; break;
                    case 's': rv |= Pattern.DOTALL; break;
                    case 'x': rv |= Pattern.COMMENTS; break;
                    case 'u': rv |= Pattern.UNICODE_CASE; break;
                    default: break;
                }
            }
            return rv;
        }
    }
}
