/*
 * Resolves a test run's time range into session partitions and reads a partition's graph-name
 * catalog to list servers and tiers. The three millis methods replace both bounds with the 8 hours
 * ending one second before now when either is -1, then ask SessionReportData for the first and
 * last session data files of the range. The three catalog methods read the first sequence file
 * listed for a partition, split each group's vector names on '>', and take the first segment as
 * the tier and the second as the server. All three catch a failure for one group, print it and go
 * on with the rest.
 */
package com.dorrerio.ml.correlation.rootCauseAnalyzer.core;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;

import pac1.Bean.GraphName.GraphInfoBean;
import pac1.Bean.GraphName.GraphNames;
import pac1.Bean.GraphName.GroupGraphInfo;
import pac1.Bean.GraphName.GroupInfoBean;
import pac1.Bean.PartitionDataProperties;
import pac1.Bean.SessionDataInfo;
import pac1.Bean.SessionReportData;

public class Utils {
	
	/**
	 * Returns two entries, the first and then the last session data file of the range, and nothing
	 * in between.
	 */
	public static ArrayList<String> getStartEndPartitionByMillis(int testRun, long startMillis, long endMillis){
		
		ArrayList<String> partition = new ArrayList<String>();
    
		SessionReportData sessionReportData = new SessionReportData(testRun);
		
		Calendar calendar = Calendar.getInstance();
		long timeMilli = calendar.getTimeInMillis();

		long endMilli = endMillis;
		long startMilli = startMillis;

		if( endMilli == -1 || startMilli == -1) {
      endMilli = timeMilli - 1000;
      startMilli = endMilli - (8*60*60*1000); //8 hours;
		}

		SessionDataInfo sessionDataInfo = sessionReportData.getSessionInfoForSpecifiedDates(startMilli, endMilli);

		String startPart = sessionDataInfo.getFirstSessionDataFile();
		String endPart = sessionDataInfo.getLastSessionDataFile();

		partition.add(startPart); partition.add(endPart);

		return partition;
	}
	
	/**
	 * Unlike getStartEndPartitionByMillis, returns every partition from the first to the last
	 * inclusive, in the order of the available session list.
	 */
	public static ArrayList<String> getActivePartitionByMillis(int testRun, long startMillis, long endMillis){
		
		ArrayList<String> partition = new ArrayList<String>();
    
		SessionReportData sessionReportData = new SessionReportData(testRun);
		
		Calendar calendar = Calendar.getInstance();
		long timeMilli = calendar.getTimeInMillis();

		long endMilli = endMillis;
		long startMilli = startMillis;

		if( endMilli == -1 || startMilli == -1) {
      endMilli = timeMilli - 1000;
      startMilli = endMilli - (8*60*60*1000); //8 hours;
		}

		SessionDataInfo sessionDataInfo = sessionReportData.getSessionInfoForSpecifiedDates(startMilli, endMilli);

		String startPart = sessionDataInfo.getFirstSessionDataFile();
		String endPart = sessionDataInfo.getLastSessionDataFile();
		
		// Partition names are parsed as longs to find them in this list, so they must be numeric
		// or parseLong throws.
		ArrayList<Long> partList = sessionReportData.getAvailableSessionList();
		
    int sIdx = partList.indexOf( Long.parseLong( startPart ) );
    int eIdx = partList.indexOf( Long.parseLong( endPart ));
    
    // For a list 100, 200, 300, 400 with first 200 and last 400 the result is 200, 300, 400.
    for(int i=sIdx; i<=eIdx; ++i) {
    	partition.add(String.valueOf(partList.get(i)));
    }

		return partition;
	}
	
	/**
	 * Builds only the server-to-tier map, from the first partition of the range.
	 */
	public static HashMap<String, String> getAllServerTierByMillis(int testRun, long startMillis, long endMillis) {
		SessionReportData sessionReportData = new SessionReportData(testRun);
		
		Calendar calendar = Calendar.getInstance();
		long timeMilli = calendar.getTimeInMillis();

		long endMilli = endMillis;
		long startMilli = startMillis;
		
		if( endMilli == -1 || startMilli == -1) {
            endMilli = timeMilli - 1000;
            startMilli = endMilli - (8*60*60*1000);//8 hours;
		}

		SessionDataInfo sessionDataInfo = sessionReportData.getSessionInfoForSpecifiedDates(startMilli, endMilli);

		String startPart = sessionDataInfo.getFirstSessionDataFile();
		
		// The catalog comes from the first sequence file of the first partition; an empty sequence
		// list makes get(0) throw before any group is read.
		PartitionDataProperties partitionDataProperties = sessionReportData.getPartitionDataPropertiesOfPartition(startPart, false);
		
		ArrayList<Integer> gdfVersion = partitionDataProperties.getArrPartitionSequenceFileList();

		int firstgdf = gdfVersion.get(0);

		GraphNames graphNames1 = sessionReportData.createGraphNamesObj(testRun, startPart, String.valueOf(firstgdf));
		
		LinkedHashMap<Integer, GroupGraphInfo> linkedHashMap = graphNames1.getGroupGraphMap();
		
		HashMap<Integer, String> groupMap = new HashMap<Integer, String>();

		HashMap<String, String> tierNames = new HashMap<String, String>();
		HashMap<String, String> serverTierNames = new HashMap<String, String>();

		for (int id: linkedHashMap.keySet()) {
			GroupGraphInfo groupGraphInfo = linkedHashMap.get(id);
			GroupInfoBean groupInfoBean = groupGraphInfo.getGroupInfoBean();

			groupMap.put(id, groupInfoBean.getGroupName());

			
			// A failing group is printed and skipped, so the map lacks that group's servers while
			// the others still count.
			try {
				String[] vectors = graphNames1.getVectorNamesArrByGroupId(id);
				
				for (int i = 0; i < vectors.length; i++) {
					String[] tiers = vectors[i].trim().split(">", 2);
					String[] vecs  = vectors[i].trim().split(">");

					if (tiers.length > 1) tierNames.put(tiers[0], tiers[1]); else tierNames.put(tiers[0], "NA");
					// Vector T1>S1>x stores S1 -> T1; a later vector with S1 under another tier
					// replaces it, and one without '>' adds nothing.
					if (vecs.length > 1) serverTierNames.put(vecs[1], vecs[0]);
				}
			} catch(Exception E) {
				E.printStackTrace();
				System.out.println("Found Exception @ getVectorNamesArrByGroupId(id) : for id = " + id);
			}
		}
		
		return serverTierNames;
	}
	
	/**
	 * Works like getAllServerTierByMillis but takes a partition name instead of a time range.
	 */
	public static HashMap<String, String> getAllServerTierByPartition(int testRun, String PartitionName) {
		SessionReportData sessionReportData = new SessionReportData(testRun);
		
		PartitionDataProperties partitionDataProperties = sessionReportData.getPartitionDataPropertiesOfPartition(PartitionName, false);
		
		ArrayList<Integer> gdfVersion = partitionDataProperties.getArrPartitionSequenceFileList();

		// An empty sequence list for the partition makes get(0) throw before any group is read.
		int firstgdf = gdfVersion.get(0);

		GraphNames graphNames1 = sessionReportData.createGraphNamesObj(testRun, PartitionName, String.valueOf(firstgdf));
		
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

			
			try {
				String[] vectors = graphNames1.getVectorNamesArrByGroupId(id);
				
				for (int i = 0; i < vectors.length; i++) {
					String[] tiers = vectors[i].trim().split(">", 2);
					String[] vecs  = vectors[i].trim().split(">");

					if (tiers.length > 1) tierNames.put(tiers[0], tiers[1]); else tierNames.put(tiers[0], "NA");
					if (vecs.length > 1) serverTierNames.put(vecs[1], vecs[0]);
				}
			} catch(Exception E) {
				E.printStackTrace();
				System.out.println("Found Exception @ getVectorNamesArrByGroupId(id) : for id = " + id);
			}
			GraphInfoBean[] graphInfoBean = groupGraphInfo.getGraphInfoBeanArr();
			
			HashMap<Integer, String> graphMap = new HashMap<Integer, String>();
			
			for (int i = 0; i < graphInfoBean.length; i ++) {
				StringBuilder sbRow = new StringBuilder("");
				sbRow.append(id + "," + groupInfoBean.getGroupName() + "," + i + "," + graphInfoBean[i].getGraphName());
				fileData.add(sbRow.toString());
				graphMap.put(i, graphInfoBean[i].getGraphName());
			}
			grpGraphMap.put(id, graphMap);    		
		}
		
		return serverTierNames;
	}	
	
	/**
	 * Returns the distinct first segments of vectors with at least two segments; a single-segment
	 * vector adds no tier.
	 */
	public static HashSet<String> getAllTierByPartition(int testRun, String PartitionName) {
		SessionReportData sessionReportData = new SessionReportData(testRun);
		
		PartitionDataProperties partitionDataProperties = sessionReportData.getPartitionDataPropertiesOfPartition(PartitionName, false);
		
		ArrayList<Integer> gdfVersion = partitionDataProperties.getArrPartitionSequenceFileList();

		int firstgdf = gdfVersion.get(0);

		GraphNames graphNames1 = sessionReportData.createGraphNamesObj(testRun, PartitionName, String.valueOf(firstgdf));
		
		LinkedHashMap<Integer, GroupGraphInfo> linkedHashMap = graphNames1.getGroupGraphMap();
		
		ArrayList<String> fileData = new ArrayList<String>();
		
		HashMap<Integer, String> groupMap = new HashMap<Integer, String>();
		HashMap<Integer, HashMap<Integer, String>> grpGraphMap =  new HashMap<Integer, HashMap<Integer, String>>();
		
		HashSet<String> tierNames = new HashSet<String>();
		HashMap<String, String> serverTierNames = new HashMap<String, String>();

		for (int id: linkedHashMap.keySet()) {
			GroupGraphInfo groupGraphInfo = linkedHashMap.get(id);
			GroupInfoBean groupInfoBean = groupGraphInfo.getGroupInfoBean();

			groupMap.put(id, groupInfoBean.getGroupName());

			
			try {
				String[] vectors = graphNames1.getVectorNamesArrByGroupId(id);
				
				for (int i = 0; i < vectors.length; i++) {
					String[] tiers = vectors[i].trim().split(">", 2);
					String[] vecs  = vectors[i].trim().split(">");

					// A vector such as T1 alone is skipped, while T1>S1 adds tier T1 once however
					// many servers it has.
					if (vecs.length > 1) {
						serverTierNames.put(vecs[1], vecs[0]);
						if (!tierNames.contains(vecs[0])) tierNames.add(vecs[0]);
					}
				}
			} catch(Exception E) {
				E.printStackTrace();
				System.out.println("Found Exception @ getVectorNamesArrByGroupId(id) : for id = " + id);
			}
			GraphInfoBean[] graphInfoBean = groupGraphInfo.getGraphInfoBeanArr();
			
			HashMap<Integer, String> graphMap = new HashMap<Integer, String>();
			
			for (int i = 0; i < graphInfoBean.length; i ++) {
				StringBuilder sbRow = new StringBuilder("");
				sbRow.append(id + "," + groupInfoBean.getGroupName() + "," + i + "," + graphInfoBean[i].getGraphName());
				fileData.add(sbRow.toString());
				graphMap.put(i, graphInfoBean[i].getGraphName());
			}
			grpGraphMap.put(id, graphMap);    		
		}
		
		return tierNames;
	}	
}
