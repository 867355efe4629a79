/*
 * An entry point whose body is empty, so running it does nothing.
 */
package com.dorrerio.ml.correlation.chainGraph;

public class TransactionAnalyzer {
	
	public static void main(String ars[])
	{
		
	}

}
