package stats.summary;

/**
 * No members of its own; all behavior comes from Report.
 */
public class DefaultStatistic extends Report
{
}
