/*
 * Groups Alert objects into one incident; the list starts out empty.
 */
package com.dorrerio.ml.correlation.core;

import java.util.ArrayList;

/**
 * Holds connected alerts
 */
public class Incident {

	ArrayList<Alert> alerts=new ArrayList<Alert>();
	
	
}
