/*
 * Counts dates by weekday, month, week of year and hour, and keeps a random sample of at most 5000
 * dates. accept extracts a date from each object and updates the four concurrent count maps and
 * the sample. The distribution methods turn the counts into fractions. toState and restore move
 * the maps and the sample to and from a SummaryRegistry, using one fixed field pairing in both
 * directions.
 */
package app.stats;

import com.google.common.collect.ImmutableList;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Random;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.BiFunction;
import java.util.function.Function;
import java.util.stream.Collectors;

import org.apache.commons.math3.exception.NullArgumentException;

import stats.summary.SummaryRegistry;
import stats.summary.StatState;

/**
 * Keeps track of the distribution of dates.
 */
public class DateDistribution extends Statistic {

    /*
     * Counts per weekday, month, week of year and hour.
     */
    private final Map weekdayCounts;
    /**
     * Keys are zero-based Byte values such as 0–11 for months, and values are occurrence counts.
     */
    private final Map monthCounts;
    private final Map weekOfYearCounts;
    private final Map hourCounts;
    /**
     * Sample of dates. Once the limit is reached, some are discarded at random.
     */
    private final List<Date> dates;
    
    /**
     * Picks which sampled date to drop when the sample is full.
     */
    private final Random random;
    
    /** {@link Date} extractor */
    Function dateExtractor;

    private String title;
    
    public DateDistribution(int id, Function d) {
		super(id);
		
        this.weekdayCounts = new ConcurrentHashMap<>();
        this.monthCounts = new ConcurrentHashMap<>();
        this.weekOfYearCounts = new ConcurrentHashMap<>();
        this.hourCounts = new ConcurrentHashMap<>();
        this.dates = new ArrayList<>();
        this.random = new Random();

        // The extractor is required, because accept calls it on every object.
        if(d == null) {
        	throw new NullArgumentException();
        }
        this.dateExtractor = d;

        setTitle(null);
	}

	/**
     * Sets the title, or the default one if {@code null}.
     * 
     * @param title the title to set
     * @return this object
     */
    public DateDistribution setTitle(String title) {
        this.title = Optional.ofNullable(title).orElse("Date Distribution");
        return this;
    }

	/**
	 * @return the title
	 */
	public String getTitle() {
		return title;
	}
    
    @Override
    public void accept(Object o)
    {
        Date f = (Date)dateExtractor.apply(o);
    	
        // Calendar.getInstance uses the default time zone and locale, so the hour, the week number
        // and the week boundaries follow the machine's settings.
        Calendar c = Calendar.getInstance();
    	c.setTime(f);
        // DAY_OF_WEEK runs from 1 (Sunday) to 7, so the key is 0–6; WEEK_OF_YEAR is shifted from
        // 1–53 to 0–52 the same way; MONTH (0–11) and HOUR_OF_DAY (0–23) are already zero-based.
        weekdayCounts.compute((byte) (c.get(Calendar.DAY_OF_WEEK) - 1), (BiFunction<Byte, Integer, Integer>) this::increment);
        monthCounts.compute((byte) c.get(Calendar.MONTH), (BiFunction<Byte, Integer, Integer>) this::increment);
        weekOfYearCounts.compute((byte) (c.get(Calendar.WEEK_OF_YEAR) - 1), (BiFunction<Byte, Integer, Integer>) this::increment);
        hourCounts.compute((byte) c.get(Calendar.HOUR_OF_DAY), (BiFunction<Byte, Integer, Integer>) this::increment);
        
        // Keep the sample below 5000 dates
        while (dates.size() >= 5000) {
        	// A random element is removed while the sample holds 5000 or more, so after the add it
        	// holds at most 5000. The loop form also trims a sample that restore made larger than
        	// the limit.
        	dates.remove(random.nextInt(dates.size()));
        }
        
        dates.add(f);
    }

    private Integer increment (Byte key, Integer value) {
        // A key seen for the first time has a null value, so it starts at 1.
        return Optional.ofNullable(value).orElse(0).intValue() + 1;
    }

    /**
     * Divides each count by the sum of all counts and widens the Byte keys to int. For example,
     * {0:1, 1:3} has a total of 4 and gives {0:0.25, 1:0.75}. An empty map gives an empty result,
     * with no division done.
     */
    private Map normalize(Map counts) {
        double total = counts
            .entrySet()
            .stream()
            .mapToLong(e -> (Integer) ((Map.Entry) e).getValue())
            .sum();
        return (Map) counts
            .entrySet()
            .stream()
            .collect(Collectors.toMap(
                e -> (int) ((Byte) ((Map.Entry) e).getKey()).byteValue(),
                e -> ((Integer) ((Map.Entry) e).getValue()) / total));
    }
    
    public Map weekdayDistribution() {

        return normalize(weekdayCounts);
    }

    public Map monthDistribution() {

        return normalize(monthCounts);
    }
    
    public Map hourDistribution() {
    	return normalize(hourCounts);
    }

    public List getDates()
    {
    	// Returns a snapshot, so later calls to accept do not change the returned list.
    	return ImmutableList.copyOf(dates);
    }

    public Map weekOfYearDistribution() {
    	return normalize(weekOfYearCounts);
    }
    
    public Optional getEarliest()
    {
    	// Empty when no date has been accepted yet.
    	return dates.stream().min(Date::compareTo); 
    }
    
    public Optional getLatest()
    {
    	return dates.stream().max(Date::compareTo); 
    }

	@Override
	public StatState toState() {
		// The pairing is weekday to summaryByName, hour to histogramByName, month to summaryByType
		// and week of year to countsByType; restore must read the fields back with the same
		// pairing.
		SummaryRegistry result = new SummaryRegistry();
		super.copyIdTo(result);
		result.summaryByName.putAll(weekdayCounts);
		result.histogramByName.putAll(hourCounts);
		result.summaryByType.putAll(monthCounts);
		result.countsByType.putAll(weekOfYearCounts);
		result.entries.addAll(dates);
		
		return result;
	}
	
	@Override
	public boolean restore(StatState state) {

		// A state that matches rejects is left unapplied, and false tells the caller so.
		if(!matches(state, SummaryRegistry.class)) {
			return false;
		}
		
		SummaryRegistry registry = (SummaryRegistry)state;
		
		// putAll replaces the counts of keys that already exist instead of adding to them, while
		// the restored dates are appended to the current sample.
		weekdayCounts.putAll(registry.summaryByName);
		hourCounts.putAll(registry.histogramByName);
		monthCounts.putAll(registry.summaryByType);
		weekOfYearCounts.putAll(registry.countsByType);
		dates.addAll(registry.entries);

		return true;
	}
	
	@Override
	public void visit(Visitor v) {
		// Double dispatch: the call resolves to the visitor's visit(DateDistribution) overload.
		v.visit(this);
	}
}
