package com.dorrerio.ml.correlation.rootCauseAnalyzer.core;

import java.util.TreeMap;

public class CorrelationMetrics {
	
	TreeMap<Integer, Integer> corrs;
	double shift = 0.0;

	/**
	 * Keeps the same reference, keyed by base index with the matched index or -1 as value.
	 */
	public CorrelationMetrics(TreeMap<Integer, Integer> corrs, double shift) {
		this.corrs = corrs;
		this.shift = shift;
	}

	public TreeMap<Integer, Integer> getCorrs() {
		return corrs;
	}

	public void setCorrs(TreeMap<Integer, Integer> corrs) {
		this.corrs = corrs;
	}

	public double getShift() {
		return shift;
	}

	public void setShift(double shift) {
		this.shift = shift;
	}
	
	
}
