/*
 * Tests of Correlator pairing spikes of a base Outliers with those of a compared one. outliers
 * builds Outliers from index lists with a value threshold of 10, and map builds the expected
 * index-to-partner maps. In getCorrs a partner of -1 marks a confirmed miss. The value series
 * given alongside decide whether a miss is confirmed; the shared flat series of 60 ones stays
 * below the threshold everywhere.
 */
package com.dorrerio.ml.correlation.rootCauseAnalyzer.core;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.TreeMap;

import org.junit.Test;

public class CorrelatorTest {

	Correlator correlator = new Correlator();
	/**
	 * This is a mutable list shared by the methods of one test, so a test that changes values
	 * copies it first.
	 */
	List<Double> flat = new ArrayList<>(Collections.nCopies(60, 1.0));

	static Outliers outliers(Integer... indices) {
		Outliers outliers = new Outliers();
		outliers.setIndices(new ArrayList<>(Arrays.asList(indices)));
		outliers.VThreshold = 10;
		return outliers;
	}

	static TreeMap<Integer, Integer> map(int... pairs) {
		TreeMap<Integer, Integer> map = new TreeMap<>();
		for (int i = 0; i < pairs.length; i += 2)
			map.put(pairs[i], pairs[i + 1]);
		return map;
	}

	@Test
	public void pairsSpikesWithinTheLimitAndMarksConfirmedMisses() {
		CorrelationMetrics metrics = correlator.getAllSpikeCorrelations(outliers(10, 20, 30), outliers(12, 24, 50), flat, flat);
		// 10 pairs with 12 two samples on; 24 is four after 20 and 50 far after 30
		assertEquals(map(10, 12, 20, -1, 30, -1), metrics.getCorrs());
		// The only pair, 10 to 12, is two samples apart, so the shift is 2.0.
		assertEquals(2.0, metrics.getShift(), 0);
		// 13 lies three samples after 10 and is still paired, while 24, four after 20, was not, so
		// pairing reaches three samples but not four.
		assertEquals(map(10, 13), correlator.getAllSpikeCorrelations(outliers(10), outliers(13), flat, flat).getCorrs());
	}

	@Test
	public void aMissIsRecordedOnlyWhereTheOtherGraphIsBelowItsThreshold() {
		List<Double> corr = new ArrayList<>(flat);
		corr.set(10, 50.0);
		corr.set(30, Double.NaN);
		// At 10 the compared series holds 50, above the threshold of 10, and at 30 it holds NaN,
		// so neither miss is recorded. Only 20, where the value is 1.0, gets -1.
		assertEquals(map(20, -1), correlator.getAllSpikeCorrelations(outliers(10, 20, 30), outliers(40), flat, corr).getCorrs());
	}

	@Test
	public void onlyTheFirstSpikeOfAClusterIsCompared() {
		// 12 and 15 follow 10 closely enough to count as part of its cluster and get no entry; 30
		// starts a new one.
		assertEquals(Arrays.asList(10, 30), new ArrayList<>(correlator.getAllSpikeCorrelations(outliers(10, 12, 15, 30), outliers(13, 31), flat, flat).getCorrs().keySet()));
	}

	@Test
	public void correlationFactorAndShiftWithPolarity() {
		Outliers a = outliers(10, 30), b = outliers(12, 33);
		a.setPolarities(Arrays.asList(1, 1));
		b.setPolarities(Arrays.asList(1, -1));
		// Both spikes pair, 10 with 12 and 30 with 33, giving 2.0.
		assertEquals(2.0, correlator.getCorrelationFactor(a, b), 0);
		// Each paired base spike adds one and each unpaired one subtracts one: against 12 and 40,
		// 10 pairs and 30 does not, so 1 - 1 = 0.
		assertEquals(0.0, correlator.getCorrelationFactor(a, outliers(12, 40)), 0);
		// a base outlier after the last compared one, or no compared outliers, scores -1
		assertEquals(0.0, correlator.getCorrelationFactor(a, outliers(12)), 0);
		assertEquals(-2.0, correlator.getCorrelationFactor(a, outliers()), 0);
		// The first value is the mean distance of the pairs, (2 + 3) / 2 = 2.5. The second is 0.0
		// here, where one pair's polarities agree and the other's differ.
		assertArrayEquals(new double[] {2.5, 0.0}, correlator.evaluateShiftandPolarity(a, b), 0);
	}
}
