/*
 * Matches outliers of a base series to outliers of a compared series by sample index, with both
 * index lists taken from Outliers.getIndices and required to be ascending. Each method walks the
 * two lists in one forward pass: i steps through the base indices while a cursor j over the
 * compared indices only moves ahead. Each base outlier is therefore paired with the first compared
 * outlier at or after it. No state is kept between calls.
 */
package com.dorrerio.ml.correlation.rootCauseAnalyzer.core;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class Correlator {

	/**
	 * Scores +1 for each base outlier whose next compared outlier is fewer than 5 samples after
	 * it, and -1 otherwise, also when no compared outlier comes at or after it. Both lists are
	 * walked in one forward pass, so both must be in ascending order.
	 */
	public double getCorrelationFactor(Outliers OutlierinBaseGraph,
			Outliers OutlierinComparedGraph) {
		List<Integer> indicesforBaseGraph=OutlierinBaseGraph.getIndices();
		List<Integer> indicesforComparedGraph=OutlierinComparedGraph.getIndices();
		double correlationFactor=0;
		int j=0;
		for(int i=0;i<indicesforBaseGraph.size();i++){
			if(j<indicesforComparedGraph.size() && indicesforBaseGraph.get(i)>indicesforComparedGraph.get(j)){
				// j is never reset, so one compared outlier can answer several base outliers.
				// Example: with base [10, 20] and compared [12], 10 meets 12 with lag 2 and scores
				// +1. For 20, j runs past 12 to the end, so the total drops back to 0.
				while(j<indicesforComparedGraph.size() && indicesforComparedGraph.get(j)<indicesforBaseGraph.get(i))
					j++;
			}
			if(j<indicesforComparedGraph.size() && indicesforComparedGraph.get(j)-indicesforBaseGraph.get(i)<5){
				correlationFactor++;
			}
			else{
				correlationFactor--;
			}
		}
		return correlationFactor;
	}
	
	/**
	 * Returns a map ordered by base index, plus the mean lag of the matched pairs, which is 0 when
	 * none matched. A base outlier is skipped if it lies fewer than 6 samples after the previous
	 * one, or if the compared outliers have run out. Otherwise it maps to the next compared index
	 * within Constants.CORR_LIMIT samples, as long as that index is above 0. Failing that, it maps
	 * to -1 only when corr at the base index is below the compared VThreshold and not NaN. In
	 * every other case it is left out of the map.
	 */
	public CorrelationMetrics getAllSpikeCorrelations(Outliers OutliersInBaseGraph,Outliers OutliersInCorrGraph,List<Double> base, List<Double> corr){

			List<Integer> OutlierIndicesInA= OutliersInBaseGraph.getIndices();
			List<Integer> OutlierIndicesInB= OutliersInCorrGraph.getIndices();
			double shift=0;
			int corr_n=0;
			TreeMap<Integer,Integer> AllSpikeCorrelations= new TreeMap<Integer,Integer>();
			
			int j=0;

			for(int i=0;i<OutlierIndicesInA.size();i++){
				// only the first outlier of a cluster is considered
				if( !(i==0 || OutlierIndicesInA.get(i)-OutlierIndicesInA.get(i-1)>=6))
				{
					continue;
				}

				if(j==OutlierIndicesInB.size()){
					continue;
							}
				if(OutlierIndicesInA.get(i)>OutlierIndicesInB.get(j)){
					
					while(OutlierIndicesInB.get(j)<OutlierIndicesInA.get(i)){
						j++;
						if(j==OutlierIndicesInB.size()){
							break;
						}
					}
			if(j==OutlierIndicesInB.size()){
				continue;
			}
			// Example, if CORR_LIMIT were 5, with base [10, 12, 30] and compared [13, 40]. 10 maps
			// to 13 and adds a lag of 3, and 12 is skipped as part of the cluster that starts at
			// 10. For 30, j moves to 40, and the lag of 10 fails the limit.
			if((OutlierIndicesInB.get(j)-OutlierIndicesInA.get(i))<=Constants.CORR_LIMIT && OutlierIndicesInB.get(j)>0){
							AllSpikeCorrelations.put(OutlierIndicesInA.get(i),OutlierIndicesInB.get(j));
							shift+=(OutlierIndicesInB.get(j)-OutlierIndicesInA.get(i));
							corr_n++;
							continue;
			}
			if(OutlierIndicesInA.get(i) < corr.size() && corr.get(OutlierIndicesInA.get(i))<OutliersInCorrGraph.VThreshold && !corr.get(OutlierIndicesInA.get(i)).isNaN())
				AllSpikeCorrelations.put(OutlierIndicesInA.get(i),-1);
					}
					else{
				if(j==OutlierIndicesInB.size()){
					System.out.println(i +" : "+OutlierIndicesInA.get(i));
				}
						else if((OutlierIndicesInB.get(j)-OutlierIndicesInA.get(i))<=Constants.CORR_LIMIT && OutlierIndicesInB.get(j)>0){
							AllSpikeCorrelations.put(OutlierIndicesInA.get(i),OutlierIndicesInB.get(j));
							shift+=(OutlierIndicesInB.get(j)-OutlierIndicesInA.get(i));
							corr_n++;
						}
						else if(OutlierIndicesInA.get(i) < corr.size() && corr.get(OutlierIndicesInA.get(i))<OutliersInCorrGraph.VThreshold && !corr.get(OutlierIndicesInA.get(i)).isNaN() )
						{
							AllSpikeCorrelations.put(OutlierIndicesInA.get(i),-1);
						}
					}
				}
			
			if(corr_n!=0)
				shift/=corr_n;
			return new CorrelationMetrics(AllSpikeCorrelations, shift);
		}
	
	/**
	 * Returns {mean lag, mean polarity agreement} over the counted pairs, or {0, 0} when none were
	 * counted. A base outlier that comes after the current compared one is counted only when its
	 * lag is within Constants.CORR_LIMIT. A base outlier at or before the current compared one is
	 * counted with no limit. Example: three counted pairs, two of them with equal polarities, give
	 * (1 + 1 - 1) / 3 = 0.333.
	 */
	public double[] evaluateShiftandPolarity(Outliers OutliersInA,Outliers OutliersInB){
		
		double overall_Shift=0,polarity,overall_polarity=0;
		int j=0;

		List<Integer> OutlierIndicesInB=OutliersInB.getIndices();
		List<Integer> OutlierIndicesInA=OutliersInA.getIndices();

		List<Integer> PolarityInA=OutliersInA.getPolarities();
		List<Integer> PolarityInB=OutliersInB.getPolarities();
		Map<Integer, Integer> keyval=new HashMap<Integer, Integer>();
		
		int n=0;
		for(int i=0;i<OutlierIndicesInA.size() && j<OutlierIndicesInB.size();i++){
			if(OutlierIndicesInA.get(i)>OutlierIndicesInB.get(j)){
				while(OutlierIndicesInB.get(j)<OutlierIndicesInA.get(i)){
					j++;
					if(j==OutlierIndicesInB.size()){
						break;
					}
				}
				if(j==OutlierIndicesInB.size()){
					break;
				}
				
				if(OutlierIndicesInB.get(j)-OutlierIndicesInA.get(i)>Constants.CORR_LIMIT){
					keyval.put(OutlierIndicesInA.get(i), -1);
					continue;
				}
				keyval.put(OutlierIndicesInA.get(i), OutlierIndicesInB.get(j));
				
			}
			if(j==OutlierIndicesInB.size()){
				break;
			}
			n++;
			double shift=OutlierIndicesInB.get(j)-OutlierIndicesInA.get(i);
			overall_Shift+=shift;
			polarity=(PolarityInA.get(i)==PolarityInB.get(j)) ? 1:-1;
			overall_polarity+=polarity;
		}
		double[] ShiftnPolarity=new double[2];
		if(n>0){
			ShiftnPolarity[0]=overall_Shift/n;
			ShiftnPolarity[1]=overall_polarity/n;
		}
		return ShiftnPolarity;
	}
	
	
}
