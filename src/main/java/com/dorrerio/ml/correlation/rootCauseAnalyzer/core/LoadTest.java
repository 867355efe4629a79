/*
 * Runs the outlier correlation over a directory tree and appends a text report for each compared
 * series. The key=value file named by args[0] gives the root directory under Data, and each tier
 * directory in it holds test directories. In each test directory, 0.txt is the base series and
 * 1.txt to 3.txt are the compared series. Both series of each pair go through
 * OutlierDetector.findOutliers_old and then Correlator.getAllSpikeCorrelations. Thresholds,
 * outlier counts, every mapped spike with nearby values, and counts are then appended to
 * corr_<i>.txt.
 */
package com.dorrerio.ml.correlation.rootCauseAnalyzer.core;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileFilter;
import java.io.FileReader;
import java.io.FileWriter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class LoadTest {

	/**
	 * Parses each line as a double, and a line written as NaN parses to NaN. A blank or otherwise
	 * unparsable line throws, and the caller then skips that series.
	 */
	public static List<Double> getDataFromFile(String path) throws Exception {
		try (BufferedReader br = new BufferedReader(new FileReader(path))) {
			List<Double> result = new ArrayList<>();
			String line = "";
			while ((line = br.readLine()) != null) {
				result.add(Double.parseDouble(line.trim()));
			}
			return result;
		}
	}

	/**
	 * Splits each line at '=' and keeps only the first two parts. So every line, blank lines
	 * included, must contain an '=', and a value that contains '=' is cut off there.
	 */
	public static HashMap<String, String> getProperties(String path)
			throws Exception {
		BufferedReader br = new BufferedReader(new FileReader(path));
		HashMap<String, String> props = new HashMap<>();
		String line;
		while ((line = br.readLine()) != null) {
			String[] keyvalpair = line.split("=");
			props.put(keyvalpair[0].trim(), keyvalpair[1].trim());
		}
		br.close();
		return props;
	}

	/**
	 * Truncates toward negative infinity at three decimals: 2.5678 gives 2.567 and -2.5678 gives
	 * -2.568.
	 */
	public static Double gInF(Double d) {
		return Math.floor(d * 1000) / 1000;
	}

	public static void main(String[] args) throws Exception {

		HashMap<String, String> properties = getProperties(args[0]);
		
		File[] directories = new File(properties.get("Data"))
				.listFiles(new FileFilter() {
					@Override
					public boolean accept(File file) {
						return file.isDirectory();
					}
				});
		
		 OutlierDetector outlierDetector= new OutlierDetector();
         HashMap<Integer,Integer> count_corr= new HashMap<Integer,Integer>();
         HashMap<Integer,Integer> count_non_corr= new HashMap<Integer,Integer>();
           for (File tierdirectory : directories) 
        {
        	
        	File[] tierDirs=new File(tierdirectory.getAbsolutePath()).listFiles(new FileFilter() {
  			public boolean accept(File file) {
  				return file.isDirectory();
  				}
        	});
		for (File directory : tierDirs) {
 			List<Double> reqpersec;
 			try {
 				// A missing or unparsable base series skips the whole test directory, while a bad
 				// compared series below skips only that i.
 				reqpersec = getDataFromFile(directory + "/0.txt");
 			} catch (Exception e) {
 				System.out.println(e);
 				continue;
 			}
 			String baseGraphName =  "Request Per Sec";
 			Outliers outliersA = outlierDetector.findOutliers_old(baseGraphName,reqpersec,null);
 			for (int i = 1; i < 4; i++) 
 			{
 				List<Double> corr;
 				try 
 				{
 					corr = getDataFromFile(directory + "/" + i + ".txt");
 				} 
 				catch (Exception e) {
 					System.out.println(e);
 					continue;
 				}
 				
 				// The compared graph name is looked up in the same properties file, keyed by the
 				// test directory's absolute path.
 				String corrgraphName = properties.get(directory.getAbsolutePath());
 				Outliers outliersB = outlierDetector.findOutliers_old(corrgraphName, corr, null);
 				String NameOftheFile="/home/netstorm/Desktop/Corrs/corr_"+i+".txt";
 				// The file is opened in append mode, so reports from every directory and every run
 				// collect in the same file.
 				BufferedWriter spikeLogger = new BufferedWriter(new FileWriter(NameOftheFile,true));
 				spikeLogger.write(directory.getAbsolutePath() + " :::\n " );
 				spikeLogger.write("Base Graph : "+ baseGraphName+" Range : "+outliersA.range+"\n");
 				spikeLogger.write("Corr Graph : "+ corrgraphName+" Range : "+outliersB.range+"\n");
 			    spikeLogger.write("Base Graph Threshold : "+ gInF(outliersA.Mean)+ " + 6*"+ gInF(outliersA.Variance)+ " = "+ gInF(outliersA.Threshold) +"\n");
 			    spikeLogger.write("Corr Graph Threshold : "+ gInF(outliersB.Mean)+ " + 6*"+ gInF(outliersB.Variance)+ " = "+ gInF(outliersB.Threshold) +"\n");
 			    spikeLogger.write("\n==============================\n");
 				spikeLogger.write("A outliers : "+ outliersA.getIndices().size()+"\n");
 				spikeLogger.write("B outliers : "+ outliersB.getIndices().size()+"\n\n");
 				Correlator compareIndexOutlier= new Correlator();
 				CorrelationMetrics CorrM=compareIndexOutlier.getAllSpikeCorrelations(outliersA, outliersB, reqpersec, corr);
 				TreeMap<Integer,Integer> spikeCorr= CorrM.corrs;
				double CorrThreshold=-1;
				
				for(Map.Entry<Integer, Integer> spike:spikeCorr.entrySet())
				{
					
					spikeLogger.write(spike.getKey()+" : "+spike.getValue()+"\n");
					// The window runs from five samples before the spike, clamped at 0, to four
					// samples after it. Example: a spike at 20 shows values 15 to 24 with 20
					// marked, and a spike at 3 shows 0 to 7.
					int init = (spike.getKey() - 5) > 0 ? spike.getKey() - 5 : 0;
					spikeLogger.write(" BaseVals : [");
					for(int possibleVals=init;possibleVals<spike.getKey()+5 && possibleVals<reqpersec.size();possibleVals++){
						if(possibleVals==spike.getKey()){
							spikeLogger.write(">"+gInF(reqpersec.get(possibleVals))+"< ");
						}
						else{
							spikeLogger.write(gInF(reqpersec.get(possibleVals))+" ");
						}
						
					}
					spikeLogger.write("]\n");
					if(spike.getValue()!=-1)
					{
						double val=reqpersec.get(spike.getKey());
						spikeLogger.write(gInF(val)+" : "+gInF(corr.get(spike.getValue()))+" Found [");
						// This corr window is centred on the base index, not on the matched index.
						// For 20 mapped to 23, corr[20] is marked and corr[23] appears unmarked.
						for(int possibleVals=init;possibleVals<spike.getKey()+5 && possibleVals<corr.size();possibleVals++){
							if(possibleVals==spike.getKey()){
								spikeLogger.write(">"+gInF(corr.get(possibleVals))+"< ");
							}
							else{
								spikeLogger.write(gInF(corr.get(possibleVals))+" ");
							}
						}
						spikeLogger.write("]\n");
						if(!count_corr.containsKey(i))
						{
							count_corr.put(i, 1);
						}
						else
						{
							count_corr.put(i, count_corr.get(i)+1);
						}
					}
					else
					{
						if(!count_non_corr.containsKey(i))
						{
							count_non_corr.put(i, 1);
						}
						else
						{
							count_non_corr.put(i, count_non_corr.get(i)+1);
						}
						spikeLogger.write(gInF(reqpersec.get(spike.getKey()))+" : "+"Not Found [ ");
						for(int possibleVals=init;possibleVals<spike.getKey()+5 && possibleVals<corr.size();possibleVals++){
							if(possibleVals==spike.getKey()){
								spikeLogger.write(">"+gInF(corr.get(possibleVals))+"< ");
							}
							else{
								spikeLogger.write(gInF(corr.get(possibleVals))+" ");
							}
						}
						spikeLogger.write("]\n");
					}
					spikeLogger.write("-------------------\n\n");
				}
				spikeLogger.write("Threshold : "+gInF(CorrThreshold)+"\n");
				
				// count_corr and count_non_corr are never reset. So these totals cover every
				// directory processed so far for this i, not just the current one.
				int noncorr=(count_non_corr.containsKey(i))?count_non_corr.get(i):0;
				int corrc=(count_corr.containsKey(i))?count_corr.get(i):0;
				int total=noncorr+corrc;
				spikeLogger.write("Total Count : "+ total+"\n");
				
				if(total!=0)
				{
					// Integer division runs before the conversion to double: 2 correlated out of 3
					// gives 66.0, not 66.667.
					double corr_perc=corrc*100/total;
					spikeLogger.write("Correlated Count : "+corrc+ " ("+gInF(corr_perc)+"%)"+"\n");
					spikeLogger.write("Non-Correlated Count : "+ noncorr+ " ("+noncorr*100/total+"%)"+"\n");
				}
				
		        spikeLogger.close();
 			}
 		 }
	 }
  }
 }
