package t3.utils.request;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

/**
 * The average latency counts the five latest samples and leaves out the fastest and slowest once
 * there are three.
 */
class LatencyWindowTest {

	@Test
	void averageOfTheLatestFiveWithoutExtremes() {
		LatencyWindow window = new LatencyWindow();
		assertEquals(-1, window.trimmedAverage());

		window.addSample(10);
		window.addSample(30);
		assertEquals(20, window.trimmedAverage());

		for (int sample : new int[] { 20, 40, 500, 1 }) {
			window.addSample(sample);
		}
		// 10 has left the window: 30, 20, 40, 500, 1 without 1 and 500.
		assertEquals(30, window.trimmedAverage());
	}
}
