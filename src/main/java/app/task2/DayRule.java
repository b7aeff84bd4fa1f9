package app.task2;

import java.time.ZonedDateTime;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.function.Predicate;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 *  a generalized class for the common logic for taking alphanumeric names as string patterns "MON,TUE-THU" and matching a time value
 */
abstract public class DayRule { //immutable

    /*
     * define the syntax allowed by the expression to match a time value
     * [unit][/interval],[unit][/interval]
     * 
     * units can be single "WED" or a range "JUL-AUG" or a wildcard "*"
     */
    private static Pattern listPattern = Pattern.compile("^([A-Za-z0-9]+(\\-[A-Za-z0-9]+)?|\\*)(/[1-9][0-9]?)?(,([A-Za-z0-9]+(\\-[A-Za-z0-9]+)?|\\*)(/[1-9][0-9]?)?)*$");

    /**
     * [unit]range[/interval] OR [wildcard]
     * 
     * - if [range] is a single unit, the rule matches that particular unit only
     * - if [range] contains 2 units (MON-TUE), units are matched from the first to the second (including the 2 boundary units)
     * - if the left boundary unit is numerically greater than the right boundary, the rule goes from left to the end of the list, then continues from the beginning of the list up to the right boundary (SAT-MON)
     * - if [wildcard] is "*" the rule matches every unit
     */
    private static Pattern rangePattern = Pattern.compile("^((?<from>[A-Za-z0-9]+)(\\-(?<to>[A-Za-z0-9]+))?|\\*)(/(?<interval>[1-9][0-9]?))?$");

    private final String expression;  //the expression this rule is based on (the "FRI,SAT-TUE,SUN" etc string input expression)
    /**
     * Order of the predicates doesn't affect the result; a time matches if any one range matches.
     */
    private final List<Predicate<ZonedDateTime>> predicates = new ArrayList<>(); //the rule matches when any of these predicates matches

    protected DayRule(String expression) {
        this.expression = expression;

        if (expression.isEmpty()) //an empty expression has no predicates and so matches nothing
            return;

        // The whole list is checked before splitting, because split(",") drops trailing empty
        // pieces and would otherwise accept inputs such as "MON,".
        if (!listPattern.matcher(expression).matches())
            throw new IllegalArgumentException("invalid pattern: \"" + expression + "\"");

        String[] ranges = expression.split(",");

        for (String range : ranges) {
            Predicate<ZonedDateTime> match = parseRange(range);
            // Each predicate is evaluated once here, so an unknown unit name fails in the
            // constructor rather than on a later match.
            match.test(ZonedDateTime.now()); //prove there's no predicate creation exception
            predicates.add(match);
        }
    }

    public String getExpression() {
        return expression;
    }

    /**
     * a Range is any "DAY(-day)/x" expression, which can be translated to a predicate, ie a lambda testing a ZonedDateTime to a boolean
     */
    private Predicate<ZonedDateTime> parseRange(String range) {

        Matcher m = rangePattern.matcher(range);

        if (!m.matches())
            throw new IllegalArgumentException("invalid range: \"" + range + "\"");

        String from = m.group("from");
        String to = m.group("to");
        String interval = m.group("interval");

        // from is null only for "*"; then createIntervalPredicate receives a null from.
        Predicate<ZonedDateTime> fromMatch = from == null ? t -> true/*the [*] rule matches every value anyway (*=MON-SUN; *=01-31 etc)*/: createRangePredicate(from, to);
        // Only "/1" to "/99" reach here; the patterns reject zero and three-digit intervals.
        Predicate<ZonedDateTime> intervalIn = interval == null ? t -> true/*ie, create a lambda always returning true*/ : createIntervalPredicate(from, interval);

        return zdt -> fromMatch.test(zdt) && intervalIn.test(zdt);
    }

    /**
     * 2 fields delimited by dash, means from => to; this method creates the predicate representing the "MON-SAT" or "FRI" rules
     * pro tip: if (from > to) the match is from -> end of range, followed by begin -> to
     */
    protected Predicate<ZonedDateTime> createRangePredicate(String from, String to) {

        if (to == null)
            return zdt -> extractUnit(zdt) == extractUnitValue(zdt, from); //match a single unit (ie MON or JAN or 01)

        //if (from > to) the range wraps around: from to the end of the list, plus from the beginning of the list up to and including to
        return zdt -> {
            int unit = extractUnit(zdt);
            // Boundaries are resolved on every test from the tested time, not once at parse time.
            int begin = extractUnitValue(zdt, from);
            int end = extractUnitValue(zdt, to);
            // Example: begin 6, end 1 wraps, so 6, 7 and 1 match and 3 does not; begin 2, end 4
            // matches 2 to 4 only.
            if (begin <= end)
                return begin <= unit && unit <= end;
            return begin <= unit /*unit is in the tail end*/|| unit <= end;  //unit is in the head
        };
    }

    /**
     * interval is the number following the forward slash; not supported unless a subclass overrides this
     */
    protected Predicate<ZonedDateTime> createIntervalPredicate(String from, String interval) {
        // Because this throws while the range is parsed, any "/n" expression fails in the
        // constructor unless a subclass overrides it.
        throw new IllegalArgumentException("interval is not supported");
    }

    abstract protected int extractUnit(ZonedDateTime zdt); //the unit value of the given time

    abstract protected int extractUnitValue(ZonedDateTime z, String s); //ie given a unit name such as FRI, what unit value does it represent

    /**
     * An empty expression has no predicates, so this returns false for every time.
     */
    public boolean matches2(ZonedDateTime zdt) {
        return predicates.stream().anyMatch(match -> match.test(zdt));
    }

    @Override
    public boolean equals(Object o) {
        if (this == o)
            return true;
        if ((o == null) || (getClass() != o.getClass()))
            return false;
        DayRule rhs = (DayRule) o;
        // Rules are equal only for the same class and identical text, so "MON,TUE" and "MON-TUE"
        // differ even though they match the same days.
        return expression.equals(rhs.expression);
    }

    @Override
    public int hashCode() {
        return Objects.hash(expression);
    }
}
