package stats.summary;

/**
 * No members of its own; all behavior comes from AppWindow.
 */
public class DefaultStatistic extends AppWindow
{
}
