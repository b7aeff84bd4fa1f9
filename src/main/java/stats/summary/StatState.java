package stats.summary;

/**
 * Base class for the state of statistics.
 */
public abstract class StatState {

    // id of the statistic the state belongs to
    public int id;
}
