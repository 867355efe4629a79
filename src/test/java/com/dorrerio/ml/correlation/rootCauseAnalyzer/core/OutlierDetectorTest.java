/*
 * Tests OutlierDetector's two finders, findOutliers_old and findOutliers, and the median, mean,
 * deviation and fence helpers they build on. series fills a list from TestRun.value: the base plus
 * noise between -0.8 and 0.8, and 40 more at each spike index. override maps the graph name G,
 * which every call passes, to a fixed OutlierThreshold and direction.
 */
package com.dorrerio.ml.correlation.rootCauseAnalyzer.core;

import static com.dorrerio.ml.correlation.rootCauseAnalyzer.core.TestRun.value;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import org.junit.Test;

public class OutlierDetectorTest {

	OutlierDetector detector = new OutlierDetector();

	static List<Double> series(int n, double base, int... spikes) {
		List<Double> data = new ArrayList<>();
		for (int i = 0; i < n; i++)
			data.add(value(i, base, spikes));
		return data;
	}

	static HashMap<String, OutlierThreshold> override(double threshold, boolean type) {
		HashMap<String, OutlierThreshold> overrideGT = new HashMap<>();
		overrideGT.put("G", new OutlierThreshold(threshold, type));
		return overrideGT;
	}

	@Test
	public void findsASpikeAtItsIndex() {
		// 30 values near 20, with about 60 at index 17.
		List<Double> data = series(30, 20, 17);
		Outliers old = detector.findOutliers_old("G", data, null);
		assertEquals(Arrays.asList(17), old.getIndices());
		// A rise is given polarity 1.
		assertEquals(Arrays.asList(1), old.getPolarities());
		assertEquals(Arrays.asList(17), detector.findOutliers("G", data, null, 3, 6).getIndices());
	}

	@Test
	public void medianMeanAndDeviation() {
		List<Double> data = new ArrayList<>(Arrays.asList(4.0, 1.0, 3.0, 2.0));
		// getMedian sorts the list it is given in place, as the next assertion shows; with four
		// values it averages the middle two, (2 + 3) / 2 = 2.5.
		assertEquals(2.5, detector.getMedian(data), 0);
		assertEquals(Arrays.asList(1.0, 2.0, 3.0, 4.0), data);
		assertEquals(2.0, detector.getMedian(new ArrayList<>(Arrays.asList(3.0, 1.0, 2.0))), 0);
		// NaN is left out of the mean and of the mean absolute deviation
		assertEquals(2.0, detector.getMean(Arrays.asList(1.0, Double.NaN, 3.0)), 0);
		// The mean of 1 and 3 is 2, and both lie 1 from it, so the deviation is 1.0.
		assertEquals(1.0, detector.getStdDev(Arrays.asList(1.0, Double.NaN, 3.0)), 0);
	}

	@Test
	public void fencesComeFromTheQuartilesOfTheRisingSteps() {
		// The steps are 2, -1, -2, 0 and 5; the falls drop out and the rest are sorted to 0, 2, 5.
		assertEquals(Arrays.asList(0.0, 2.0, 5.0), detector.getSortedDiffOf(Arrays.asList(1.0, 3.0, 2.0, 0.0, 0.0, 5.0)));
		// For 0 to 7, Q1 is 2 and Q3 is 6, so IQR is 4. The fences are 2 - 1.5 * 4 = -4 and 6 +
		// 1.5 * 4 = 12.
		assertArrayEquals(new double[] {-4, 12}, detector.getLowerUpperFence(Arrays.asList(0.0, 1.0, 2.0, 3.0, 4.0, 5.0, 6.0, 7.0), 8), 0);
		// The one-argument form works on the sorted rises 0, 2, 5. Q1 is 0 and Q3 is 5, so the
		// fences are 0 - 7.5 and 5 + 7.5.
		assertArrayEquals(new double[] {-7.5, 12.5}, detector.getLowerUpperFence(Arrays.asList(1.0, 3.0, 2.0, 0.0, 0.0, 5.0)), 0);
	}

	@Test
	public void aRiseMustAlsoExceedThirtyPercentOfTheBase() {
		List<Double> data = series(20, 100);
		data.set(5, 110.0);
		data.set(12, 140.0);
		// both rises pass the threshold of 1, but only 40 is more than 30% of 100
		assertEquals(Arrays.asList(12), detector.findOutliers_old("G", data, override(1.0, true)).getIndices());
		assertEquals(Arrays.asList(12), detector.findOutliers("G", data, override(1.0, true), 3, 6).getIndices());
	}

	@Test
	public void overridesSetTheThresholdAndTheDirection() {
		List<Double> data = series(30, 100);
		data.set(10, 20.0);
		// Without an override the direction is rising, so the drop to 20 at index 10 is not
		// flagged.
		double fence = detector.findOutliers_old("G", data, null).Threshold;
		assertFalse(detector.findOutliers_old("G", data, null).getIndices().contains(10));
		// -1.0 keeps the computed fence, any other threshold replaces it
		assertEquals(fence, detector.findOutliers_old("G", data, override(-1.0, true)).Threshold, 0);
		assertEquals(5.0, detector.findOutliers_old("G", data, override(5.0, true)).Threshold, 0);
		// a false type flags drops below the lower fence, but never the first three positions
		assertEquals(3, (int) detector.findOutliers_old("G", data, override(5.0, false)).getIndices().get(0));
		// In falling mode both finders flag index 10 with polarity -1 and report polarity_type
		// false.
		for (Outliers drops : Arrays.asList(detector.findOutliers_old("G", data, override(-1.0, false)), detector.findOutliers("G", data, override(-1.0, false), 3, 6))) {
			assertFalse(drops.polarity_type);
			assertEquals(-1, (int) drops.getPolarities().get(drops.getIndices().indexOf(10)));
		}
	}

	@Test
	public void nanIsSkipped() {
		List<Double> data = series(30, 20, 17);
		data.set(16, Double.NaN);
		// findOutliers keeps the last three values seen; findOutliers_old takes the NaN into the base
		assertEquals(Arrays.asList(17), detector.findOutliers("G", data, null, 3, 6).getIndices());
		assertEquals(Arrays.asList(), detector.findOutliers_old("G", data, null).getIndices());
		// A series of only NaN gives no outliers.
		assertEquals(0, detector.findOutliers("G", Arrays.asList(Double.NaN, Double.NaN), null, 3, 6).getIndices().size());
	}
}
