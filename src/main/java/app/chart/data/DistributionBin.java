/*
 * Holds one histogram bucket's count, overall total and bounds, copied from a Bucket or left at
 * zero, with helpers for its midpoint and share.
 */
package app.chart.data;

import stats.summary.Bucket;

public class DistributionBin {
    public long count;
    public long total;
    public double lowerBound;
    public double upperBound;

    public DistributionBin(Bucket bucket) {
        this.count = bucket.countInBucket;
        this.total = bucket.countInTotal;
        this.lowerBound = bucket.lowerBound;
        this.upperBound = bucket.upperBound;
    }
    public DistributionBin() {
    }

    public long getCount() {
        return count;
    }

    public double getMidpoint() {
        // Bounds within 0.01 of whole numbers count as integers: 3 and 8 give 3 + 5/2 = 5 by
        // integer division, 3 and 4 give 3, and 0.5 and 1.25 give 0.875.
        boolean isWhole = Math.abs(Math.round(this.lowerBound) - this.lowerBound) < 0.01 && Math.abs(Math.round(this.upperBound) - this.upperBound) < 0.01;
        if (isWhole) {
            long lo = Math.round(this.lowerBound);
            long up = Math.round(this.upperBound);

            if ((up - lo) <= 1) {
                return lo;
            }

            long midpoint = lo + ((up - lo) / 2);
            return midpoint;
        }

        return (this.lowerBound + this.upperBound) / 2D;
    }

    public double getRatio() {
        // The total is floored at 1 so a zero total can't divide by zero; 3 of 12 gives 0.25.
        return count / (double)Math.max(1, total);
    }
}
