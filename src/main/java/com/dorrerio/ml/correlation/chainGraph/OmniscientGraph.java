package com.dorrerio.ml.correlation.chainGraph;

import com.dorrerio.ml.correlation.core.Alert;

/**
 * It is a singleton class which has only ONE object at a time.
 * It accumulates the flowpath graphs of all parsed transactions.
 */
public class OmniscientGraph extends FPGraph  {
	
	private OmniscientGraph()
	{
		
	}
	
	public void addAlert(Alert a)
	{
	}
	
	/**
	 * Created eagerly once; every parser merges into this one instance through OG().
	 */
	private static OmniscientGraph OG=new OmniscientGraph();

	public static OmniscientGraph OG(){
		return OG;
	}
}
