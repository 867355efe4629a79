/*
 * Carries one series' detection result: parallel index and polarity lists, the threshold used,
 * statistics of the rises, the reported value fence and a range summary. The setters keep the
 * given list objects themselves, and GID stays -1 until a caller sets it.
 */
package com.dorrerio.ml.correlation.rootCauseAnalyzer.core;

import java.util.ArrayList;
import java.util.List;

public class Outliers{
	List<Integer> OutlierIndices    = new ArrayList<Integer>();
	List<Integer> OutlierPolarity   = new ArrayList<Integer>();
	public int GID = -1; // index of the graph
	double Mean = 0.0;
	double Variance = 0.0;
	public double VThreshold =0.0;
	boolean polarity_type = true;
	double Threshold=0.0;
	String range = "";
  
	
	public void setNegativeType() {
		this.polarity_type = false;
	}
	
	public List<Integer> getIndices() {
		return OutlierIndices;
	}

	public void setIndices(List<Integer> OutlierIndices) {
		this.OutlierIndices = OutlierIndices;
	}

	public List<Integer> getPolarities() {
		return OutlierPolarity;
	}

	public void setPolarities(List<Integer> OutlierPolarity) {
		this.OutlierPolarity = OutlierPolarity;
	}

	
}
