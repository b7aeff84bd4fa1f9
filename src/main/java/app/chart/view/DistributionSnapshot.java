/*
 * Public-field holder that buildPanel fills from a DateDistribution.
 */
package app.chart.view;

import java.util.List;
import java.util.Map;

public class DistributionSnapshot {
  public Map rawDistribution;
  public Map normalizedDistribution;
  public Map bucketCounts;
  public List ordering;
  public Map extraStats;
}
