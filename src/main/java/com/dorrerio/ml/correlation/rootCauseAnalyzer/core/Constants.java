package com.dorrerio.ml.correlation.rootCauseAnalyzer.core;

public class Constants {

	/**
	 * Not final, so any class can change this at runtime.
	 */
	public static int CORR_LIMIT=3;
}
