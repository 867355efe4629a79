/*
 * Runs outlier detection on every series of each server-tier entry in the active partitions of a
 * time window, then turns spikes that fall close together into transactions of metric IDs. For
 * each entry, findOutliers results are grouped by a server key and a group_graph ID, and spike
 * positions are mapped to series indices. Windows of six positions then yield one ID set each, and
 * these sets are also written to per-server files. At the end the per-metric spike counts and all
 * transactions are saved, and the transactions are returned in chunks of subListSize.
 */
package com.dorrerio.ml.correlation.rootCauseAnalyzer.core;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

import pac1.Bean.ReadRTGMessageFile;

public class RevRunFP {

	/**
	 * These are set by saveOutStream and read by revertOutStream, so saving must happen first.
	 */
	private static PrintStream originalOut;
	private static PrintStream originalErr;
	
	 /**
	  * Sends stdout and stderr to FilePathName_out.txt and FilePathName_err.txt. If opening either
	  * file fails, the saved streams are put back.
	  */
	 private static void changeOutStream(String FilePathName) {
	        saveOutStream();
	        try {
	            PrintStream FPG_TXN_Out = new PrintStream(FilePathName + "_out.txt");
	            PrintStream FPG_TXN_Err = new PrintStream(FilePathName + "_err.txt");
	            System.setOut(FPG_TXN_Out);
	            System.setErr(FPG_TXN_Err);
	        } catch (Exception e) {
	            e.printStackTrace();
	            System.out.println("Exception in changing streams!");
	            revertOutStream();
	        }
	    }

	    private static void saveOutStream() {
	        originalOut = System.out;
	        originalErr = System.err;
	    }

	    private static void revertOutStream() {
	        System.setOut(originalOut);
	        System.setErr(originalErr);
	    }
	  
	public static void testRelatedMetric(String args[]) throws IOException {
		long timeMilli, timeMilli_End, timeMilli_Strt;
		int parSize, txnSize;
		int testRun, dSupport, vSupport;

		Calendar calendar = Calendar.getInstance();
		
	
		timeMilli = calendar.getTimeInMillis();
		
		// The window is the hour (3600000 ms) ending 8 hours (28800000 ms) before now. args[0]
		// must hold the output directory, and passing a null logger makes getRelatedMetric open
		// its own.
		timeMilli_End = timeMilli-28800000;
		timeMilli_Strt = timeMilli_End - 3600000;
		
		parSize = 10000;
		txnSize = 20;
		testRun = 33333;
		dSupport = 6;
		vSupport = 6;
	
		getRelatedMetric(args[0], null, timeMilli_Strt, timeMilli_End, parSize, txnSize, testRun, dSupport, vSupport);
	
	}
 
	public static ArrayList<ArrayList<ArrayList<String>>> getRelatedMetric(String DirPath, BufferedWriter logger,
			long smilli, long emilli, int subListSize, int txnSize, int testRun, int dSupport, int vSupport)
			throws IOException {

		System.out.println("FP-TXN-START");

		File dir = new File(DirPath);
		// A directory is created only when it is missing; Graph.info, the reverseOut files and the
		// result files all go beneath it.
		if (!dir.isDirectory()) {
			dir.mkdirs();
			System.out.println("Logger@ " + dir.getAbsolutePath());
		}

		String logFile = DirPath + File.separatorChar + "FPG.txn";
		boolean logCreated = false;
		// A caller's logger stays open at the end; only a logger created here is closed.
		if (logger == null) {
			logger = new BufferedWriter(new FileWriter(logFile));
			logCreated = true;
		}

		// Nothing is ever put in overrideGT, so every series is scored in upward mode with its
		// computed fence.
		HashMap<String, OutlierThreshold> overrideGT = new HashMap<String, OutlierThreshold>();
		ArrayList<ArrayList<String>> relatedMetric=new ArrayList<ArrayList<String>>();
		ArrayList<ArrayList<ArrayList<String>>> relatedMetricList = new ArrayList<ArrayList<ArrayList<String>>>();
		HashMap<String, String> servertierNames = new HashMap<String, String>();
		ArrayList<String> partition = new ArrayList<String>();
		// Keyed by the server with '>' replaced by ',' plus the group_graph ID. The first count
		// seen for a key is kept across all partitions and entries.
		HashMap<String, Integer> OutliersCountMap = new HashMap<String, Integer>();

		partition = Utils.getActivePartitionByMillis(testRun,smilli,emilli);
		logger.write("Partition List::" + partition);
		logger.newLine();
		for (int partitionIdx = 0; partitionIdx < partition.size(); partitionIdx++) {

			servertierNames=Utils.getAllServerTierByPartition(testRun, partition.get(partitionIdx));
			int tierCount=servertierNames.size();

				logger.write(" S: "+partition.get(partitionIdx)+" to  E: "+partition.get(partitionIdx)+" | Tiers Count: "+tierCount+" | with Dsupp: "+dSupport+" , Vsupp: "+vSupport);
				logger.newLine();

			for (Map.Entry<String, String> entry : servertierNames.entrySet()) {

        // Built anew for each entry, so the GIDs and positions below index only this entry's gd
        // list.
        HashMap<String, HashMap<String,ArrayList<Outliers>> > allOutliers = new HashMap<String, HashMap<String,ArrayList<Outliers>> >(); //allOutliers: Server>GroupId_GraphId,<Outliers>

				String Tier=entry.getValue().trim();
				String Server=entry.getKey().trim();

				tierCount--;

				ArrayList<ReadRTGMessageFile.GraphDataDTO> gd = new ArrayList<ReadRTGMessageFile.GraphDataDTO>();
				ReadRTGMessageFile readFile = new ReadRTGMessageFile();
				readFile.findAndCreateGraphData(Tier, Server, "", testRun, partition.get(partitionIdx), partition.get(partitionIdx), -1, -1);
				gd.addAll(readFile.getGraphDataDTO());

				logger.write("Code@ (" + tierCount + ") | Tier:" + Tier+"| Server:"+Server + " | GD-DTO size:" + gd.size());
				logger.newLine();

				// Graph.info is overwritten for each entry, even one without series, so only the
				// last entry's index-to-name list remains.
				File GSDir = new File(DirPath + "/GraphSpikeCorrelations");
				GSDir.mkdir();
				String gInfo = DirPath + "/GraphSpikeCorrelations/Graph.info";
				try {
					BufferedWriter IntToGraph = new BufferedWriter(new FileWriter(gInfo));
					for (int i = 0; i < gd.size(); i++) {
						IntToGraph.write(i + " : " + gd.get(i).getGraphName() + "\n\n");
					}
					IntToGraph.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
				if (gd.size() == 0)
					continue;

				OutlierDetector outlierDetector = new OutlierDetector();
				// Every window scan for this entry uses the first series' length as n.
				int n = gd.get(0).getGraphData().size();
				for (int i = 0; i < gd.size(); i++) {

					List<Double> dataSet = gd.get(i).getGraphData();
					String groupIDgraphId = gd.get(i).getgDTO().getGroupId() + "_" + gd.get(i).getgDTO().getGraphId();
					// The name needs at least three ':' fields or this throws. The override key
					// joins the first two fields, and the server key below takes the first two '>'
					// parts of the third.
					String[] BaseGraphName = gd.get(i).getGraphName().split(":");
					Outliers outliersA = outlierDetector.findOutliers(BaseGraphName[0] + ":" + BaseGraphName[1],dataSet, overrideGT, dSupport, vSupport);
					outliersA.GID = i;
					String[] vector = BaseGraphName[2].split(">");
					// Series whose third field has fewer than two '>' parts are scored but never
					// stored.
					if (vector.length >= 2) {
						String server = vector[0] + ">" + vector[1];
						if (!allOutliers.containsKey(server))
							allOutliers.put(server, new HashMap<String, ArrayList<Outliers>>());
						if (!allOutliers.get(server).containsKey(groupIDgraphId))
							allOutliers.get(server).put(groupIDgraphId, new ArrayList<Outliers>());
						allOutliers.get(server).get(groupIDgraphId).add(outliersA);

					}

				}
        		
				// Reverse Related
				for (String server : allOutliers.keySet()) {
					HashMap<String, ArrayList<Outliers>> allMetrics = allOutliers.get(server);
					// pos maps each spike position to the GIDs that spike there across every
					// metric of this server, with one entry per spike.
					HashMap<Integer, ArrayList<Integer>> pos = new HashMap<Integer, ArrayList<Integer>>();
					for (String metric : allMetrics.keySet()) {
						int outliersFound = 0;
						for (Outliers out : allMetrics.get(metric)) {
							for (int p : out.getIndices()) {
								if (!pos.containsKey(p))
									pos.put(p, new ArrayList<Integer>());
								pos.get(p).add(out.GID);
							}
							outliersFound += out.getIndices().size();
						}
						if (outliersFound == 0) // skip metrics without outliers
							continue;
						String KeyCountMap = server.replace(">", ",") + "," + metric;
						if (!OutliersCountMap.containsKey(KeyCountMap))
							OutliersCountMap.put(KeyCountMap, outliersFound);
					}

					try {
						File Dir = new File(DirPath + "/reverseOut");
						Dir.mkdir();
						// Both files open in append mode, so repeated runs into one directory add
						// to them.
						BufferedWriter bw = new BufferedWriter(
								new FileWriter(Dir + "/reverseout-" + server + ".out", true));
						BufferedWriter bwPeakData = new BufferedWriter(
								new FileWriter(Dir + "/PeakDatareverseout-" + server + ".out", true));
            			// Each window covers p-5 to p inclusive, so the positions 5, 10, … fall
            			// into two windows. The last window reaches past n - 1, so no position is
            			// left out.
            			for (int p = 5; p - 4 < n; p += 5) {
              				HashSet<String> metricRow = new HashSet<String>();
              				int start = p - 5 > 0 ? p - 5 : 0;
              				for (int i = start; i <= p; i++) {
                
								ArrayList<Integer> ans = pos.get(i);
								if (ans != null) {
									for (int met : ans) {

										// met is a GID, so it indexes this entry's gd directly.
										String GName = gd.get(met).getGraphName();
										String ID = gd.get(met).getgDTO().getGroupId() + "_"
											+ gd.get(met).getgDTO().getGraphId();
										bw.write(ID + ",");
										metricRow.add(ID);
										ArrayList<Double> data = gd.get(met).getGraphData();
										// The context runs from i-5 up to i+4, clipped to the
										// data. For example, i = 3 in 100 values prints indices 0
										// to 7, with the peak marked between > and <.
										int st = i - 5 > 0 ? i - 5 : 0;
										int nd = i + 5 < data.size() ? i + 5 : data.size();
										bwPeakData.write(GName + " | Peak@ " + i + "\n[ ");
										for (int j = st; j < nd; j++) {
                        					if (j == i) {
                            					bwPeakData.write(" >" + String.format("%.4f", data.get(j)) + "< ");
                       					 	}else {
                            					bwPeakData.write(" " + String.format("%.4f", data.get(j)) + " ");
                        					}
                        				}
										bwPeakData.write(" ]\n\n");

									}
									// The separator follows each position that had spikes.
									bwPeakData.write("\n==================================\n\n");

								}
              				}
							// bw gets one line per window, left blank when nothing spiked, and
							// lists an ID once per spike, while metricRow keeps each ID only once.
							bw.write("\n");
							// metricRow holds the IDs of this window only, and an empty window adds
							// no row. HashSet order is unspecified, so the txnSize cut keeps an
							// arbitrary subset.
							if (metricRow.size() > 0) {
								ArrayList<String> txn = new ArrayList<String>(metricRow);
								if (txn.size() > txnSize && txnSize > 0) {
									relatedMetric.add(new ArrayList<String>(txn.subList(0, txnSize)));
								} else {
									relatedMetric.add(txn);
								}
							}
            			}
						bw.close();
						bwPeakData.close();
          			} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		}

		// Record CountMap data
		FileRW.putMapToFile(DirPath + "/OutliersCount_" + smilli + "_" + emilli + ".out",
				new HashMap<String, Integer>(OutliersCountMap));
		FileRW.putListToFile(DirPath + "/RelatedMetric_" + smilli + "_" + emilli + ".out",
				new ArrayList<ArrayList<String>>(relatedMetric));
		for (int start = 0; start < relatedMetric.size(); start += subListSize) {
			// With 25 transactions and subListSize 10, the chunks hold 10, 10 and 5. subListSize
			// must be positive, since 0 never advances start when transactions exist.
			int end = Math.min(start + subListSize, relatedMetric.size());
			relatedMetricList.add(new ArrayList<ArrayList<String>>(relatedMetric.subList(start, end)));
		}
		logger.write("relatedMetricList::" + relatedMetricList.size() + "|relatedMetric::" + relatedMetric.size());
		logger.newLine();
		for (int i = 0; i < relatedMetricList.size(); i++) {
			logger.write("relatedMetricList[" + i + "]::" + relatedMetricList.get(i).size());
			logger.newLine();
		}
		logger.write("FPG-TXN Reverse Run Completed!");
		logger.newLine();
		if (logCreated)
			logger.close();

		System.out.println("FP-TXN-END");
		return relatedMetricList;
	}
}
