/*
 * Flags spikes in a numeric series by comparing each value with the mean of earlier values,
 * against a threshold derived from the series' own rises. Helpers drop NaN, build the sorted list
 * of non-negative step-to-step rises, and take means, mean absolute deviations and quartile
 * fences. findOutliers chains them, then walks the raw series once and fills an Outliers with
 * parallel index and polarity lists. An optional per-graph OutlierThreshold can set the direction
 * and the threshold, and the class keeps no state between calls.
 */
package com.dorrerio.ml.correlation.rootCauseAnalyzer.core;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class OutlierDetector{
	/**
	 * Sorts the caller's list in place through its subList view. Even size averages the two middle
	 * values, so [1,2,3,4] gives 2.5. An empty list throws IndexOutOfBoundsException.
	 */
	public double getMedian(List<Double> GraphData){
		int size = GraphData.size();
		List<Double> temp =  GraphData.subList(0, size);
		temp.sort(null);
		if(size%2 == 0 && size>0)
		{	
			size = size>>1;
			return (temp.get(size)+temp.get(size-1))/2.0;
		}
		else
		{
			return temp.get(size>>1);
		}
	}
	/**
	 * Averages only the non-NaN entries. An empty or all-NaN list leaves n at 0, so 0.0/0 returns
	 * NaN instead of throwing.
	 */
	public double getMean(List<Double> GraphData){
		double mean;
		double sum = 0.0;
		int n = 0;
		for (int i = 0; i < GraphData.size(); i++) {
			if(GraphData.get(i).isNaN())
				continue;
			n++;
			sum = sum + GraphData.get(i);
		}
		mean = sum / n;
		return mean;
	}
	public double getStdDev(List<Double> GraphData){
		double mean = this.getMean(GraphData);
		return this.getStdDev(GraphData, mean);
	}
	
	/**
	 * Returns the mean absolute distance from the given mean, not a squared deviation: [1,3] with
	 * mean 2 gives (1+1)/2 = 1. NaN entries are skipped, and with none left the result is NaN.
	 */
	public double getStdDev(List<Double> GraphData,double mean){
		double var = 0.0;
		double temp=0.0;
		int n = 0;
		for (Double fraction : GraphData) {
			if(fraction.isNaN())
				continue;
			n++;
			temp = Math.abs(fraction-mean);
			var =  var + temp ;
		}
		return var/n;
	}
	
	/**
	 * Copies into a new list, so the caller's order is kept, and drops NaN before sorting
	 * ascending.
	 */
	public List<Double> getSortedCloneOf(List<Double> GraphData){
		List<Double> gd = new ArrayList<Double>();
		for(Double d: GraphData){
			if(!d.isNaN())
				gd.add(d);
		}
		gd.sort(null);
		return gd;
	}
	
	/**
	 * A NaN value resets prev, so the next value starts a new chain without a rise. Falls are
	 * dropped, a step from non-zero down to 0 counts as a fall, and 0 after 0 adds 0. Example
	 * [2,5,4,0,0,3]: 3 is added, 4 and the first 0 are dropped, then 0 and 3 are added, giving
	 * [0,3,3].
	 */
	public List<Double> getSortedDiffOf(List<Double> GraphData){
		List<Double> gd = new ArrayList<Double>();
		Double prev = Double.NaN;
		double change = 0;
		for(Double d: GraphData){
			
			if(prev.isNaN()){
				prev = d;
				continue;
			}
			
			if(!d.isNaN()){
				if (d == 0.0 && prev == 0.0)
					change = 0;
				else if (d == 0) /* For NA case, set -1, for next data taking diff with previous data, happen if business transaction has metrics of different agents */ 
					change = -1;
				else
					change = d-prev;
				if(change < 0){ // negative changes are not collected
					prev = d;
					continue;
				}
				gd.add(change);
			}
			prev = d;
		}
		gd.sort(null);
		return gd;
	}
	
	public double[] getLowerUpperFence(List<Double> GraphData){
		List<Double> gd = getSortedDiffOf(GraphData); 
		int n = gd.size();
		return getLowerUpperFence(gd,n);
	}
	
	/**
	 * Q1 and Q3 are taken at indices n/4 and 3n/4 of the ascending list, and each fence lies 1.5
	 * times their gap beyond them. For [0..7], n = 8 picks 2 and 6, so IQR is 4 and the fences are
	 * -4 and 12. n = 0 throws IndexOutOfBoundsException.
	 */
	public double[] getLowerUpperFence(List<Double> gd,int n){
		
		double firstQ     = gd.get((n/4));
		double thirdQ     = gd.get((3*n/4));
		double IQR        = thirdQ - firstQ ;
		double[] result = new double[2];
		result[0] = firstQ-1.5*IQR;
		result[1] = thirdQ+1.5*IQR;
		return result;
	}
	
	
	
	public Outliers findOutliers(String graphName,List<Double> GraphData, HashMap<String,OutlierThreshold> overrideGT, int DupperFenceSupport, int VupperFenceSupport) {
		List<Integer> indices = new ArrayList<Integer>();
		List<Integer> polarities = new ArrayList<Integer>();
		// -1.0 marks the threshold as unset. An override whose Threshold is -1.0 sets only the
		// direction, where true checks rises and false also checks falls.
		double Threshold = -1.0;
		boolean type = true;
		
		if(overrideGT != null && overrideGT.containsKey(graphName)) {
			OutlierThreshold ot = overrideGT.get(graphName);
			type = ot.type;
			if(ot.Threshold != -1.0)
				Threshold = ot.Threshold;
		}
		
		
		Outliers odResultObject = new Outliers();
		List<Double> clonedSortedDiffs = getSortedDiffOf(GraphData);
		List<Double> clonedSortedData = getSortedCloneOf(GraphData);
		double diffmean =  getMean(clonedSortedDiffs);
		double mean     =  getMean(clonedSortedData);
		double diffvariance =  getStdDev(clonedSortedDiffs,diffmean);
		
		// This check must come before the fence call, which reads index 0 of this list. A series
		// with no non-negative rise, such as one that only falls, returns here with VThreshold 0.0
		// and an empty range.
		if (clonedSortedDiffs.size() == 0){
			return new Outliers(); 
		}	
		double [] fences = getLowerUpperFence(clonedSortedDiffs,clonedSortedDiffs.size());
		
		int n = clonedSortedDiffs.size();
		int N = clonedSortedData.size();

		double DlowerFence = fences[0];
		// Rises with mean 2 and average deviation 1 at support 6 give 2 + 6*1 = 8. A value mean of
		// 10 then gives VupperFence 2*10 + 6*8 = 68, which is reported but takes no part in
		// flagging.
		double DupperFence =  (diffmean + DupperFenceSupport*diffvariance);
		double VupperFence = 2*mean + VupperFenceSupport*DupperFence;
		odResultObject.VThreshold = VupperFence;
		String ftq = ""; 
		if(n>0){
			ftq = clonedSortedDiffs.size()+" : [ "+clonedSortedDiffs.get(0)+", "+clonedSortedDiffs.get(n/4)+", "+clonedSortedDiffs.get(n/2)+", "+clonedSortedDiffs.get((3*n)/4)+", "+clonedSortedDiffs.get((98*n)/100)+", "+clonedSortedDiffs.get(n-1)+" ] = "+DupperFence+"\n\t\t";
		}else{
			ftq = "no data";
		}
		String valftq = "";
		if(N>0){
			valftq = "[ "+clonedSortedData.get(0)+", "+clonedSortedData.get(N/4)+", "+clonedSortedData.get(N/2)+", "+clonedSortedData.get((3*N)/4)+", "+clonedSortedData.get((98*N)/100)+", "+clonedSortedData.get(N-1)+" ] = "+VupperFence;
		}else{
			valftq="No Data";
		}
        odResultObject.range = ftq+valftq;
		
		// Upward mode defaults to the mean-plus-deviation fence, and downward mode to the IQR
		// lower fence of the rises.
		if(Threshold == -1.0) {
		if(type)
			Threshold = DupperFence;
		else
			Threshold = DlowerFence;
		}
		 		
		Double change = 0.0; 
		double base= 0.0;
		
		/* Base is the mean of the last three non-negative values */
		double prevVal0 = -1.0;
		double prevVal1 = -1.0;
		double prevVal2 = -1.0;		
		// The -1.0 starting values mean no base exists until three non-negative values have
		// passed, so i > 2 alone is not enough.
		for (int i = 0; i < GraphData.size(); i++) {
				/* Find indices of those values whose change from the base exceeds the threshold */
				if(GraphData.get(i).isNaN())
					continue;
				
				base= 0.0;
				if(i > 2) {
					
					/* NA values come as -1, non-positive values and incomplete history are skipped */
                    if(GraphData.get(i) <= 0.0 || prevVal0 < 0.0 || prevVal1 < 0.0 || prevVal2 < 0.0)
					{
                      // skip the calculation of base and change
					}
                    else
                    {
                    	/* Taking the non-zero value of base */
						base = (prevVal0  + prevVal1 + prevVal2) / 3;
						
						change = GraphData.get(i) - base;
						if (!change.isNaN()) {
							// Falls count only in downward mode, but rises above the threshold are
							// still checked there, so such a graph can yield both polarities.
							if(change < Threshold && !type) {
								indices.add(i);
								polarities.add(-1);
							} else if(change > Threshold) {
								// History 10,10,10 gives base 10. With threshold 4, a value of 15
								// makes change 5, which is above 4 and above 3, so it is flagged
								// +1; a value of 12 makes change 2 and is not flagged.
								if(change > 0.3*base) {
									indices.add(i);
									polarities.add(1);
								}
							}
						}
						
                    }
					
				}
				
				// keep the last three non-negative values
				if(GraphData.get(i)>=0.0)
				{
					// A 0 enters history even though it was not scored, while negatives and NaN
					// never do, so the base can span skipped positions.
					prevVal2 = prevVal1;
					prevVal1 = prevVal0;				
					prevVal0 = GraphData.get(i);
				}
			}

		odResultObject.Mean = diffmean;
		odResultObject.Variance = diffvariance;
		odResultObject.Threshold = Threshold;
		if(!type)
			odResultObject.setNegativeType();		
		odResultObject.setIndices(indices);
		odResultObject.setPolarities(polarities);
		return odResultObject;
	}
	
	/**
	 * Same setup with both supports fixed at 6, but the base is the mean of the three raw
	 * positions just before i, whatever their sign. A zero current value or a zero among those
	 * three skips i, a NaN among them makes change NaN and skips i, and negative current values
	 * are scored.
	 */
	public Outliers findOutliers_old(String graphName,List<Double> GraphData, HashMap<String,OutlierThreshold> overrideGT) {
		List<Integer> indices = new ArrayList<Integer>();
		List<Integer> polarities = new ArrayList<Integer>();
		double Threshold = -1.0;
		boolean type = true;
		
		if(overrideGT != null && overrideGT.containsKey(graphName)) {
			OutlierThreshold ot = overrideGT.get(graphName);
			type = ot.type;
			if(ot.Threshold != -1.0)
				Threshold = ot.Threshold;
		}
		
		Outliers odResultObject = new Outliers();
		List<Double> clonedSortedDiffs = getSortedDiffOf(GraphData);
		List<Double> clonedSortedData = getSortedCloneOf(GraphData);
		double diffmean =  getMean(clonedSortedDiffs);
		double mean     =  getMean(clonedSortedData);
		double diffvariance =  getStdDev(clonedSortedDiffs,diffmean);
		
		if (clonedSortedDiffs.size() == 0){
			return new Outliers();
		}	
		double [] fences = getLowerUpperFence(clonedSortedDiffs,clonedSortedDiffs.size());
		
		
		int n = clonedSortedDiffs.size();
		int N = clonedSortedData.size();

		double DlowerFence = fences[0];
		double DupperFence =  diffmean + 6*diffvariance;
		double VupperFence = 2*mean + 6*DupperFence;
		odResultObject.VThreshold = VupperFence;
		String ftq = ""; 
		if(n>0){
			ftq = clonedSortedDiffs.size()+" : [ "+clonedSortedDiffs.get(0)+", "+clonedSortedDiffs.get(n/4)+", "+clonedSortedDiffs.get(n/2)+", "+clonedSortedDiffs.get((3*n)/4)+", "+clonedSortedDiffs.get((98*n)/100)+", "+clonedSortedDiffs.get(n-1)+" ] = "+DupperFence+"\n\t\t";
		}else{
			ftq = "no data";
		}
		String valftq = "";
		if(N>0){
			valftq = "[ "+clonedSortedData.get(0)+", "+clonedSortedData.get(N/4)+", "+clonedSortedData.get(N/2)+", "+clonedSortedData.get((3*N)/4)+", "+clonedSortedData.get((98*N)/100)+", "+clonedSortedData.get(N-1)+" ] = "+VupperFence;
		}else{
			valftq="No Data";
		}
        odResultObject.range = ftq+valftq;
		
		if(Threshold == -1.0) {
		if(type)
			Threshold = DupperFence;
		else
			Threshold = DlowerFence;
		}
		 		
		Double change = 0.0; 
		double base= 0.0;
		
		for (int i = 0; i < GraphData.size(); i++) {
				/* Find indices of those values whose change from the base exceeds the threshold */
				if(GraphData.get(i).isNaN())
					continue;

				base= 0.0;
				if(i > 2) {
					/* During running of NA case graph, there is -1 for NA case, for next data taking diff with previous data. 
					 * Can happen, if business transaction includes metrics from several agents */
					if(GraphData.get(i) == 0.0)
						continue;

					base = (GraphData.get(i-1) + GraphData.get(i-2) + GraphData.get(i-3)) / 3;
					change = GraphData.get(i) - base;
					if (change.isNaN())
						continue;

					if(GraphData.get(i-1) == 0.0 ||  GraphData.get(i-3) == 0.0 || GraphData.get(i-2) == 0.0) 
						continue;

				}
				else // the first three positions have no base and are never flagged
					continue;
				if(change < Threshold && !type) {
					indices.add(i);
					polarities.add(-1);
				} else if(change > Threshold) {
					if(change > 0.3*base) {
						indices.add(i);
						polarities.add(1);
					}
				}
			}

		

		odResultObject.Mean = diffmean;
		odResultObject.Variance = diffvariance;
		odResultObject.Threshold = Threshold;
		if(!type)
			odResultObject.setNegativeType();		
		odResultObject.setIndices(indices);
		odResultObject.setPolarities(polarities);
		return odResultObject;
	}
	
}
