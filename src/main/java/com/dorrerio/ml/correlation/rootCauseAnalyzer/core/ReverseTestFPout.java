/*
 * Finds outliers in the graph series of each server of a test run over one time range and records
 * which graphs spike near the same sample index. main reads per-graph threshold overrides and
 * fpout.properties, then resolves the range to its first and last partitions with getPartition and
 * to server-to-tier pairs with getAllServerTier. For each pair it reads the graph data, runs
 * OutlierDetector on each series and groups the results by tier>server and groupId_graphId.
 * Outlier indices are then bucketed into overlapping windows and appended to per-server files, and
 * per-metric counts go to OutliersCount.out. Without fpout.properties the loop never runs and an
 * empty count map is written.
 */
package com.dorrerio.ml.correlation.rootCauseAnalyzer.core;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import pac1.Bean.GraphName.GraphInfoBean;
import pac1.Bean.GraphName.GraphNames;
import pac1.Bean.GraphName.GroupGraphInfo;
import pac1.Bean.GraphName.GroupInfoBean;
import pac1.Bean.PartitionDataProperties;
import pac1.Bean.ReadRTGMessageFile;
import pac1.Bean.SessionDataInfo;
import pac1.Bean.SessionReportData;

public class ReverseTestFPout {
	
	/**
	 * args[0] is the base directory that every input and output path is built under, so it must be
	 * given.
	 */
	public static void main(String args[]) throws Exception {
		
		// Graph name to threshold and flag, passed to every findOutliers call; it stays empty or
		// partial if the conf file is missing or a line fails to parse, since the catch only
		// prints the error.
		HashMap<String,OutlierThreshold> overrideGT = new HashMap<String,OutlierThreshold>();
		
		try {
			BufferedReader outlierTypeReader = new BufferedReader(new FileReader(args[0] + "/GraphSpikeCorrelations/graphOutlierType.conf"));
			// The first line is read and discarded, so the conf file is expected to start with a
			// header line.
			String line = outlierTypeReader.readLine();
			
			while((line=outlierTypeReader.readLine()) != null) {
				// Lines look like name -> flag -> threshold, and a flag above 0 sets the boolean;
				// a line with fewer than three fields throws and ends the reading at that point.
				String[] type = line.split("->");
				boolean OGT = Integer.parseInt(type[1].trim()) > 0;
				String graphName = type[0].trim();
				double threshold = Double.parseDouble(type[2].trim());
				
				overrideGT.put(graphName, new OutlierThreshold(threshold, OGT));
			}
			outlierTypeReader.close();
			
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		String Tier, Server;
		String testRun = "33333";
		String sPartition = "";
		String ePartition = "";
		// Both supports are parsed with Integer.parseInt for every graph, so a non-numeric value
		// from the properties file fails inside the detection loop.
		String dSupport = "6";
		String vSupport = "6";
		
		// Server name to tier name, and the first and last partition; both stay empty when
		// fpout.properties is missing, which skips the whole analysis.
		HashMap<String, String> servertierNames = new HashMap<String, String>();
		ArrayList<String> partition = new ArrayList<String>();
		
		File f = new File(args[0] + "/fpout.properties");
		
		if (f.isFile())	{
			InputStream ins1 = new FileInputStream(f.getAbsolutePath());
			Properties prop1 = new Properties();
			prop1.load(ins1);
			ins1.close();
			String test = prop1.getProperty("TestRun");
			String smilli = prop1.getProperty("SMillis");
			String emilli = prop1.getProperty("EMillis");
			
			// TestRun, SMillis and EMillis are needed for the lookups below. SMillis or EMillis of
			// -1 selects the 8 hours ending one second before now. Missing supports keep 6.
			dSupport = prop1.getProperty("dSupport", dSupport);
			vSupport = prop1.getProperty("vSupport", vSupport);
			testRun = test;
			
			// Both lookups get the same bounds and apply the same -1 rule, so the partitions and
			// the server list describe the same stretch of time.
			partition = getPartition(Integer.parseInt(testRun), Long.parseLong(smilli.trim()), Long.parseLong(emilli.trim()));
			servertierNames = getAllServerTier(Integer.parseInt(testRun), Long.parseLong(smilli.trim()), Long.parseLong(emilli.trim()));
		}
		
		// Shared across every server and tier; a key is tier,server,groupId_graphId and keeps the
		// first count stored for it.
		HashMap<String, Integer> OutliersCountMap = new HashMap<String, Integer>(); 
		
		int tierCount = servertierNames.size();
		
		if (!partition.isEmpty())
		 System.out.println(" S: " + partition.get(0) + " to  E: " + partition.get(1) + " | Tiers Count: " + tierCount + " | with Dsupp: " + dSupport + " , Vsupp: " + vSupport);
		
		// Entries come from a HashMap, so servers are processed in no fixed order.
		for (Map.Entry<String, String> entry : servertierNames.entrySet()) {
			
			HashMap<String, HashMap<String, ArrayList<Outliers>>> allOutliers = new HashMap<String, HashMap<String, ArrayList<Outliers>>>(); 
			
			Tier = entry.getValue().trim();
			Server = entry.getKey().trim();
			
			sPartition = partition.get(0);
			ePartition = partition.get(1);
			
			ArrayList<ReadRTGMessageFile.GraphDataDTO> gd = new ArrayList<>();
			ReadRTGMessageFile readFile = new ReadRTGMessageFile();
			// Reads the graph series of this tier and server between the two partitions; the list
			// index of each graph becomes its GID below.
			readFile.findAndCreateGraphData( Tier, Server, "", Integer.parseInt(testRun), sPartition, ePartition, -1, -1);
			gd.addAll(readFile.getGraphDataDTO());
			
			System.out.println("Code@ (" + tierCount-- + ") | Tier:" + Tier + "| Server:" + Server + " | GD-DTO size:" + gd.size());
			
			// Graph.info is rewritten for every server, so afterwards it lists only the graphs of
			// the last server processed, as "index : name" lines.
			String gInfo = args[0] + "/GraphSpikeCorrelations/Graph.info";
			try {
				BufferedWriter IntToGraph = new BufferedWriter(new FileWriter(gInfo));
				for(int i=0; i<gd.size(); ++i) {
					IntToGraph.write(i +" : " +gd.get(i).getGraphName() + "\n\n");
					gd.get(i).getGraphName().split(":");
				}
				IntToGraph.close();
			} catch (Exception ex) {
				ex.printStackTrace();
			}

			if (gd.size() == 0) continue;
			
			OutlierDetector outlierDetector = new OutlierDetector();
			
			// n is the length of the first series and bounds the window loop for every graph of
			// this server, while each peak dump clamps to its own series length.
			int n = gd.get(0).getGraphData().size();
			
			for (int i = 0; i < gd.size(); ++i) {
				
				List<Double> dataSet = gd.get(i).getGraphData();
				
				String groupIDgraphId = gd.get(i).getgDTO().getGroupId() + "_" + gd.get(i).getgDTO().getGraphId();
				
				// Names are split on ':'; the first two parts, rejoined, are passed as the graph
				// name with the overrides, and the third is the vector, so a name with fewer than
				// three parts throws here.
				String[] BaseGraphName = gd.get(i).getGraphName().split(":");
				
				Outliers outliersA = outlierDetector.findOutliers(BaseGraphName[0]+":"+BaseGraphName[1], dataSet, overrideGT, Integer.parseInt(dSupport), Integer.parseInt(vSupport));
				
				// GID is the position in gd, which is how later steps find the name, IDs and data
				// behind each outlier.
				outliersA.GID = i;
				
				// For vector T1>S1>x the key becomes T1>S1; a vector with one segment is dropped,
				// so its outliers are neither counted nor written.
				String[] vector = BaseGraphName[2].split(">");
			
				System.out.println("VecName : " + BaseGraphName[2] + " | VecSize: " + vector.length);
				
				if (vector.length >= 2) {
					System.out.println("CodE");
					
					String server = vector[0] + ">" + vector[1];
					
					if (!allOutliers.containsKey(server)) allOutliers.put(server, new HashMap<String, ArrayList<Outliers>>());				
					
					if (!allOutliers.get(server).containsKey(groupIDgraphId)) allOutliers.get(server).put(groupIDgraphId, new ArrayList<Outliers>());	 

					allOutliers.get(server).get(groupIDgraphId).add(outliersA);
				}
			}

			// pos maps a sample index to the GIDs with an outlier there; it is rebuilt per
			// tier>server key, so windows only mix graphs of one key.
			HashMap<Integer, ArrayList<Integer>> pos = new HashMap<Integer, ArrayList<Integer>>();
					
			for (String server: allOutliers.keySet()) {
				HashMap<String, ArrayList<Outliers>> allMetrics = allOutliers.get(server);
				pos = new HashMap<Integer, ArrayList<Integer>>(); 
				
				for (String metric: allMetrics.keySet()) {
					int outliersFound = 0;
					for (Outliers out: allMetrics.get(metric)) {
						for (int p: out.getIndices()) {	
							if (!pos.containsKey(p)) pos.put(p, new ArrayList<Integer>());
							
							pos.get(p).add(out.GID);	
						}
						// Sums indices over every Outliers of the metric, e.g. two series with 3
						// and 2 outlier indices give 5.
						outliersFound += out.getIndices().size();
					}
					
					// For key T1>S1 and metric 10_3 this gives T1,S1,10_3; an existing key is not
					// overwritten.
					String KeyCountMap = server.replace(">", ",") + "," + metric;
					
					if (!OutliersCountMap.containsKey(KeyCountMap)) OutliersCountMap.put(KeyCountMap, outliersFound);
				}
				
				try {
					File Dir = new File(args[0] + "/reverseOut");
					// mkdir returning false for an existing directory is ignored; both writers
					// append, so repeated runs add to earlier output.
					Dir.mkdir();
					
					BufferedWriter bw = new BufferedWriter(new FileWriter(Dir + "/reverseout-" + server +".out" , true));
					BufferedWriter bwPeakData = new BufferedWriter(new FileWriter(Dir + "/PeakDatareverseout-" + server +".out" , true));
			
					// Windows step by 5 and cover indices p-5 through p inclusive, so an index
					// such as 5 or 10 falls in two consecutive windows. For example, n = 12 gives
					// windows 0..5, 5..10 and 10..15.
					for (int p = 5; p - 4 < n; p+=5) {
						
						int start = (p - 5 > 0) ? p - 5 : 0;
						
						for (int i = start; i <= p; ++i) {
							
							ArrayList<Integer> ans = pos.get(i);
							
							if (ans != null) {
							
								// Each GID writes its groupId_graphId and a comma to the current
								// window's line, and a slice of its data to the peak file.
								for (int met: ans) {
									String GName = gd.get(met).getGraphName();
									String ID = gd.get(met).getgDTO().getGroupId() + "_" + gd.get(met).getgDTO().getGraphId();
															
									bw.write(ID + ",");	
				
									ArrayList<Double> data = gd.get(met).getGraphData();
									
									// The slice runs from i-5 to i+4, clamped to the series; for i
									// = 7 and 10 samples it covers indices 2 to 9, with index 7
									// wrapped in > and <.
									int st = (i - 5 > 0) ? i - 5 : 0;
									int nd = (i + 5 < data.size()) ? i + 5 : data.size();
									
									bwPeakData.write(GName + " | Peak@ " + i + "\n[ ");
									
									for (int j = st; j < nd; ++j) {
										if (j == i) bwPeakData.write(" >" + String.format("%.4f", data.get(j)) +"< ");
										else bwPeakData.write(" " + String.format("%.4f", data.get(j)) +" ");
									}
									bwPeakData.write(" ]\n\n");
								}
								// One separator per index that had outliers, written after all of
								// its graphs.
								bwPeakData.write("\n==================================\n\n");
							}
						}
						// Every window ends a line even when empty, so within one run the lines
						// follow window order.
						bw.write("\n");
					}
					
					bw.close();
					bwPeakData.close();
				} catch(Exception E) {
					E.printStackTrace();
				}		
			}
		}
		
		// The count map is written once, after every server, as a copy.
		FileRW.putMapToFile(args[0] + "/OutliersCount.out", new HashMap<String, Integer>(OutliersCountMap));
		System.out.println("E N D");
	}
	
		
		
	
	/**
	 * Use to get Partition between start and End Time
	 * @param testRun
	 * @param startMillis
	 * @param endMillis
	 * @return ArrayList with the first and the last partition of the time range
	 */
	public static ArrayList<String> getPartition (int testRun, long startMillis, long endMillis){
		
		ArrayList<String> partition = new ArrayList<String>();
    
		SessionReportData sessionReportData = new SessionReportData(testRun);
		
		// Now is read only for the -1 case; 8*60*60*1000 is 28,800,000 ms, within int range.
		Calendar calendar = Calendar.getInstance();
		long timeMilli = calendar.getTimeInMillis();

		long endMilli = endMillis;
		long startMilli = startMillis;
		
		if( endMilli == -1 || startMilli == -1) {
			//consider current time and provide the patition for last 8 hours
      endMilli = timeMilli - 1000;
      startMilli = endMilli - (8*60*60*1000); //8 hours;
		}

		SessionDataInfo sessionDataInfo = sessionReportData.getSessionInfoForSpecifiedDates(startMilli, endMilli);

		String startPart = sessionDataInfo.getFirstSessionDataFile();
		String endPart = sessionDataInfo.getLastSessionDataFile();

		// Index 0 is the first partition and index 1 the last; main reads them by position.
		partition.add(startPart); partition.add(endPart);

		return partition;
	}
	
	
	/**
	 * Use to get All Server-Tier Pair for specific Partition
	 * @param testRun
	 * @param startMillis
	 * @param endMillis
	 * @return map of server name to tier name
	 */
	public static HashMap<String, String> getAllServerTier (int testRun, long startMillis, long endMillis) {
		SessionReportData sessionReportData = new SessionReportData(testRun);
		
		Calendar calendar = Calendar.getInstance();
		long timeMilli = calendar.getTimeInMillis();

		long endMilli = endMillis;
		long startMilli = startMillis;
		
		if( endMilli == -1 || startMilli == -1) {
			//consider current time and provide the patition for last 8 hours
            endMilli = timeMilli - 1000;
            startMilli = endMilli - (8*60*60*1000);//8 hours;
		}

		SessionDataInfo sessionDataInfo = sessionReportData.getSessionInfoForSpecifiedDates(startMilli, endMilli);

		String startPart = sessionDataInfo.getFirstSessionDataFile();
		
		// Only the first partition of the range is inspected, so servers appearing only in later
		// partitions are not listed.
		PartitionDataProperties partitionDataProperties = sessionReportData.getPartitionDataPropertiesOfPartition(startPart, false);
		
		ArrayList<Integer> gdfVersion = partitionDataProperties.getArrPartitionSequenceFileList();

		// The catalog is read from the first sequence file listed for that partition; an empty
		// list makes get(0) throw.
		int firstgdf = gdfVersion.get(0);

		GraphNames graphNames1 = sessionReportData.createGraphNamesObj(testRun, startPart, String.valueOf(firstgdf));
		
		LinkedHashMap<Integer, GroupGraphInfo> linkedHashMap = graphNames1.getGroupGraphMap();
		
		ArrayList<String> fileData = new ArrayList<String>();
		
		HashMap<Integer, String> groupMap = new HashMap<Integer, String>();
		HashMap<Integer, HashMap<Integer, String>> grpGraphMap =  new HashMap<Integer, HashMap<Integer, String>>();
		
		HashMap<String, String> tierNames = new HashMap<String, String>();
		HashMap<String, String> serverTierNames = new HashMap<String, String>();

		for (int id: linkedHashMap.keySet()) {
			GroupGraphInfo groupGraphInfo = linkedHashMap.get(id);
			GroupInfoBean groupInfoBean = groupGraphInfo.getGroupInfoBean();

			groupMap.put(id, groupInfoBean.getGroupName());


			String[] vectors = graphNames1.getVectorNamesArrByGroupId(id);
			
			for (int p = 0; p < vectors.length; p ++) {
				String[] tiers = vectors[p].trim().split(">", 2);
				// For vector T1>S1>x, vecs is T1, S1, x and S1 -> T1 is stored; a server under
				// several tiers keeps the last tier seen, and a vector without '>' adds no pair.
				String[] vecs  = vectors[p].trim().split(">");

				if (tiers.length > 1) tierNames.put(tiers[0], tiers[1]); else tierNames.put(tiers[0], "NA");
				if (vecs.length > 1) serverTierNames.put(vecs[1], vecs[0]);
			}
			GraphInfoBean[] graphInfoBean = groupGraphInfo.getGraphInfoBeanArr();
			
			HashMap<Integer, String> graphMap = new HashMap<Integer, String>();
			
			for (int i1 = 0; i1 < graphInfoBean.length; i1 ++) {
				StringBuilder sbRow = new StringBuilder("");
				sbRow.append(id + "," + groupInfoBean.getGroupName() + "," + i1 + "," + graphInfoBean[i1].getGraphName());
				fileData.add(sbRow.toString());
				graphMap.put(i1, graphInfoBean[i1].getGraphName());
			}
			grpGraphMap.put(id, graphMap);    		
		}
		
		return serverTierNames;
	}	
}
