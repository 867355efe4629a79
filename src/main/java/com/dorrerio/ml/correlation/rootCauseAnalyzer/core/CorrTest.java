/*
 * Reads two numeric series from text files with one value per line. OutlierDetector finds each
 * series' outliers, and Correlator pairs each base outlier index with an index in the second
 * series or -1. It writes a report of ranges, thresholds and outlier counts, then ten-value
 * windows around each base spike, and finally the matched and unmatched counts and percentages.
 */
package com.dorrerio.ml.correlation.rootCauseAnalyzer.core;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.FileReader;
import java.io.FileWriter;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class CorrTest {

	
	/**
	 * Each line is trimmed and parsed as a double, so a blank or non-numeric line throws
	 * NumberFormatException.
	 */
	public static List<Double> getDataFromFile(String path) throws Exception
	{
		BufferedReader br=new BufferedReader(new FileReader(path));
		List<Double> result=new ArrayList<Double>();
		String line="";
		while( (line=br.readLine())!=null )
			result.add(Double.parseDouble(line.trim()));
		br.close();
		return result;
	}
	
	public static void main(String[] args) throws Exception {
		
		List<Double> gcData = getDataFromFile("/home/netstorm/GData/16.txt");
		List<Double> CPU = getDataFromFile("/home/netstorm/GData/184.txt");
		
		OutlierDetector outlierDetector = new OutlierDetector();
		
		String baseGraphName = "Tenured GC";
		String corrgraphName = "CPU";
		
		Outliers outliersA = outlierDetector.findOutliers_old("TenuredGC", gcData,null);

		Outliers outliersB = outlierDetector.findOutliers_old("CPU", CPU, null);
		
        String NameOftheFile="/home/netstorm/GData/Tenured_CPU.txt";
        BufferedWriter spikeLogger = new BufferedWriter(new FileWriter(NameOftheFile));
        spikeLogger.write("Base Graph : " + baseGraphName + " Range : " + outliersA.range+ "\n");
        spikeLogger.write("Corr Graph : " + corrgraphName + " Range : " + outliersB.range+ "\n");
		spikeLogger.write("Base Graph Threshold : " + outliersA.Mean + " + " + outliersA.Variance + " = " + outliersA.Threshold+ "\n");
		spikeLogger.write("Corr Graph Threshold : " + outliersB.Mean + " + " + outliersB.Variance + " = " + outliersB.Threshold+ "\n");
		
        spikeLogger.write("\n==============================\n");
        spikeLogger.write("A outliers : " + outliersA.getIndices().size() + "\n" );
        spikeLogger.write("B outliers : " + outliersB.getIndices().size() + "\n\n" );

		Correlator compareIndexOutlier = new Correlator();
		CorrelationMetrics CorrM = compareIndexOutlier.getAllSpikeCorrelations(outliersA, outliersB, gcData, CPU);
		// A TreeMap, so the spikes are reported in ascending base index.
		TreeMap<Integer, Integer> spikeCorr = CorrM.corrs;
        
        int count_corr = 0, count_non_corr = 0;
        
        for(Map.Entry<Integer, Integer> spike : spikeCorr.entrySet())
        {
        	spikeLogger.write(spike.getKey() + " : " + spike.getValue()+ "\n");
        	
        	// The window starts five before the spike and is clamped at 0: for spike 12 it covers
        	// 7 to 16, and for spike 3 it covers 0 to 7.
        	int init = (((spike.getKey() - 5) > 0)?(spike.getKey() - 5) : (0));
        	
        	spikeLogger.write(" BaseVals : [");
        	for(int possibleVals = init; possibleVals < (spike.getKey() + 5) && (possibleVals<gcData.size()); possibleVals++)
        	{
        		// The value at the spike index is set off with > and <.
        		if(possibleVals == spike.getKey())
            		spikeLogger.write(">" + gcData.get(possibleVals) + "< ");
            		else
            		spikeLogger.write(gcData.get(possibleVals) + " ");
        	}
        	spikeLogger.write("]\n");
        	
        	// A value of -1 means Correlator found no matching spike in the second series.
        	if(spike.getValue() != -1)
        	{
        		double val = gcData.get(spike.getKey());
        		// After the base and matched values, the CPU window is centred on the base index,
        		// not on the matched index.
        		spikeLogger.write(val + " : " + CPU.get(spike.getValue()) + " Found [");
        		for(int possibleVals = init; possibleVals < (spike.getKey() + 5) && (possibleVals<CPU.size()); possibleVals++)
            	{
            		if(possibleVals == spike.getKey())
                		spikeLogger.write(">" + CPU.get(possibleVals) + "< ");
                    else
                		spikeLogger.write(CPU.get(possibleVals) + " ");
            	}
            	spikeLogger.write("]\n");
        		
            	count_corr++;
        	}
    		else
	        {
        		count_non_corr++;
        		spikeLogger.write(gcData.get(spike.getKey()) + " : Not Found [ ");
        		for(int possibleVals = init; possibleVals < (spike.getKey() + 5) && (possibleVals<CPU.size()); possibleVals++)
            	{
            		if(possibleVals == spike.getKey())
                		spikeLogger.write(">" + CPU.get(possibleVals) + "< ");
                    else
                		spikeLogger.write(CPU.get(possibleVals) + " ");
            	}
            	spikeLogger.write("]\n");
	        }
        	spikeLogger.write("-------------------\n\n");
        }
        
        // The threshold line always reports -1.0, since the value is fixed here.
        double Threshold = -1;
        spikeLogger.write("Threshold : " + Threshold + "\n");
            
    	int total = (count_corr + count_non_corr);
    	
    	spikeLogger.write("Total Count : " + total  + "\n");
    	double corr_perc = 0; 
    	// Skips the percentages when there were no spikes, which avoids an integer division by
    	// zero.
    	if(total != 0)
    	{
    		// Integer arithmetic, so 2 matched out of 3 gives 66 and is stored as 66.0.
    		corr_perc = (((count_corr)*100)/(total));
    		spikeLogger.write("Correlated Count : " + count_corr + " (" + corr_perc + "%)"  + "\n");
    		spikeLogger.write("Non-Correlated Count : " + count_non_corr + " (" + (count_non_corr*100)/(total) + "%)"  + "\n");
    	}
    	spikeLogger.close();
	}
}
