package com.dorrerio.ml.correlation.core;

/**
 * An alert raised for a tier, server and instance.
 */

public class Alert {

	/**
	 * Fields are package-private, so only classes in the core package can read them.
	 */
	long time;
	int severity;
	String message;
	int value;
	String tier;
	String server;
	String instance;
	
	
}
