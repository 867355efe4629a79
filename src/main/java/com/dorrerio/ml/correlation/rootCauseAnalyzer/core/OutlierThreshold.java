/*
 * Holds one graph's threshold override and the direction flag that findOutliers reads.
 */
package com.dorrerio.ml.correlation.rootCauseAnalyzer.core;

public class OutlierThreshold {
	public double Threshold;
	public boolean type;
	
	public OutlierThreshold(double th, boolean t) {
		this.Threshold = th;
		this.type = t;
	}
	
}
