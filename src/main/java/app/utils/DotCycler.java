/*
 * Produces a cycling run of dots for progress text.
 */
package app.utils;

import com.google.common.base.Strings;

class DotCycler  {
	private final int minLength, maxLength;
    public DotCycler(int minLength, int maxLength) { this.minLength=minLength; this.maxLength=maxLength ;
        count = maxLength+1;
    }
    
	int count;		
	public String nextDots() {
	  // With min 0 and max 3, count starts at 4 and yields 1, 2, 3, 0, 1, … dots. Wrapped values
	  // below minLength are raised to it.
	  count=Math.max(minLength, (count+1)%(maxLength+1));
		return  Strings.repeat(".", count);
	}
}
