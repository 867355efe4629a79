/*
 * Runs the same outlier windowing as ReverseTest.main, but for one properties file, writing under
 * DirPath/reverseRunOutput and also returning the window rows. Graphs are loaded through
 * ReadRTGMessageFile, scored by OutlierDetector and grouped by a server key taken from the graph
 * name. For each server, every five-sample window yields a row of the group_graph ids that had an
 * outlier there. Rows are written to per-server reverseout and PeakData files. Non-empty rows are
 * also collected across servers and then split into chunks of subListSize.
 */
package com.dorrerio.ml.correlation.rootCauseAnalyzer.core;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Properties;

import pac1.Bean.ReadRTGMessageFile;

public class ReverseTestFP {
	/**
	 * Returns an empty list when f is not a file or yields no graphs; otherwise each chunk is a
	 * list of rows, and each row holds the ids found in one window.
	 */
	public static ArrayList<ArrayList<ArrayList<String>>> getRelatedMetric(String DirPath, File f, int subListSize) throws IOException{
		// Create Directory For Reverse Output
		String path = DirPath + "/reverseRunOutput";
		File D = new File(path);
		// mkdir creates only this last level, so DirPath must already exist for the files below to
		// open.
		D.mkdir();
	
		ArrayList<ArrayList<String>> relatedMetric = new ArrayList<>();
		ArrayList<ArrayList<ArrayList<String>>> relatedMetricList = new ArrayList<>();
		
		ReadRTGMessageFile r = new ReadRTGMessageFile();
		
		HashMap<String,OutlierThreshold> overrideGT = new HashMap<String, OutlierThreshold>();
		
		HashMap<String, HashMap<String, ArrayList<Outliers>>> allOutliers = new HashMap<String, HashMap<String, ArrayList<Outliers>>>();

			ArrayList<ReadRTGMessageFile.GraphDataDTO> gd = new ArrayList<ReadRTGMessageFile.GraphDataDTO>();
			if (f.isFile())
			{
				// load the properties file
				InputStream ins1 = new FileInputStream(f.getAbsolutePath());
				Properties prop1 = new Properties();
				prop1.load(ins1); 
				ins1.close();
				// Each of these keys must be present, since the -1 checks call equals and Group,
				// Graph and TestRun are parsed as ints.
				String tier = prop1.getProperty("Tier");     
				String srvr = prop1.getProperty("Server");
				String inst = prop1.getProperty("Instance");
				String grp = prop1.getProperty("Group");
				String grph = prop1.getProperty("Graph");
				String test = prop1.getProperty("TestRun");
				String str = prop1.getProperty("Start");
				String ed = prop1.getProperty("End");
				
				if(tier.equals("-1"))
					tier=".*";
				if(srvr.equals("-1"))
					srvr="";
				if(inst.equals("-1"))
					inst="";
				
				ReadRTGMessageFile readFile = new ReadRTGMessageFile();
				readFile.findAndCreateGraphData(tier,srvr, inst, Integer.parseInt(test), str, ed, Integer.parseInt(grp), Integer.parseInt(grph));
				gd.addAll(readFile.getGraphDataDTO());
			}		
		

			// Rewritten on each call; it numbers graphs by their position in gd, which is the GID
			// that the rows are built from.
			String gInfo = path+ "/Graph.info";

			try{
				BufferedWriter IntToGraph = new BufferedWriter(new FileWriter(gInfo));
				for (int i=0; i<gd.size();i++){
					IntToGraph.write(i+" : "+gd.get(i).getGraphName()+"\n\n");
				}
				IntToGraph.close();
			}catch(Exception e){e.printStackTrace();}

			if(gd.size()==0)
			{
				return relatedMetricList;
			}else{
			OutlierDetector outlierDetector = new OutlierDetector();
			// Every server's windows span the length of the first graph.
			int n =gd.get(0).getGraphData().size();
			for (int i=0; i<gd.size();i++)
			{
				List<Double> dataSet = gd.get(i).getGraphData();
				String groupIDgraphId = gd.get(i).getgDTO().getGroupId()+"_"+gd.get(i).getgDTO().getGraphId();
				String []BaseGraphName=gd.get(i).getGraphName().split(":");	
				// The name needs at least three colon-separated parts; the first two, rejoined, go
				// to the detector.
				Outliers outliersA = outlierDetector.findOutliers_old(BaseGraphName[0] + ":" + BaseGraphName[1], dataSet,overrideGT); //  Store GID's
				outliersA.GID = i;
				String vector[]=BaseGraphName[2].split(">");
				System.out.println("vector Name : "+ BaseGraphName[2]);
				// A third part that splits into fewer than two '>' pieces drops the graph;
				// otherwise the first two pieces joined by '>' form the server key, e.g. "a>b>c"
				// gives "a>b".
				if(vector.length >=2){
				String server = vector[0]+ ">"+vector[1];
				if(!allOutliers.containsKey(server))
				{
					allOutliers.put(server, new HashMap<String, ArrayList<Outliers>>());	
				}
				if(!allOutliers.get(server).containsKey(groupIDgraphId))
				{
					allOutliers.get(server).put(groupIDgraphId, new ArrayList<Outliers>());
				}

				allOutliers.get(server).get(groupIDgraphId).add(outliersA);
				}
			}


			
				
				for(String server : allOutliers.keySet())
				{
					HashMap<String, ArrayList<Outliers>> allMetrics = allOutliers.get(server);

					// outlier position -> graph ids having an outlier there
					HashMap<Integer, ArrayList<Integer>> pos = new HashMap<Integer, ArrayList<Integer>>();
					{
					for(String metric : allMetrics.keySet())
					{
						for(Outliers out : allMetrics.get(metric))
						{
							// A graph with outliers at several positions is listed under each of
							// them, so one id can repeat within a row.
							for(int p: out.getIndices())
							{
								if(!pos.containsKey(p))
								{
									pos.put(p, new ArrayList<Integer>());
								}
								pos.get(p).add(out.GID);
								
							}
						}
					}
					}

							
					try
					{

						
						File Dir = new File(path+"/reverseOut");
						Dir.mkdir();
						// Appended to, so repeated calls with the same DirPath accumulate lines
						// here, while the returned list holds only this call's rows.
						BufferedWriter bw = new BufferedWriter(new FileWriter(Dir+"/reverseout-" + server+".out",true));
						BufferedWriter bwPeakData = new BufferedWriter(new FileWriter(Dir+"/PeakDatareverseout-" + server+".out",true));
								// one output row per window of 5 samples; the last one reaches past n - 1
								for(int p =5 ; p-4<n ; p=p+5)
								{
									ArrayList<String> metricRow = new ArrayList<>();
									
									// Windows share edge indices: p=5 covers 0 to 5 and p=10
									// covers 5 to 10, so an edge outlier lands in two rows; with
									// n=12 the last window is 10 to 15.
									int start = (p-5>0)?p-5:0;
								
				
									for(int i=start; i<=p;i++)
									{
										
										// Positions without outliers, including those past the
										// data's end, have no entry and add nothing to the row.
										ArrayList<Integer> ans = pos.get(i);
										if(ans==null)
											continue;
										for(Integer met:ans)
										{
											String GName=gd.get(met).getGraphName();
											String ID = gd.get(met).getgDTO().getGroupId()+"_"+gd.get(met).getgDTO().getGraphId();
											
											bw.write(ID+",");
											metricRow.add(ID);
											ArrayList<Double> data = gd.get(met).getGraphData();
										
											// Context is five samples before to four after the
											// peak, clipped to the series; e.g. i=10 in 12 samples
											// prints indices 5 to 11.
											int st = (i-5 >0)?i-5:0;
											int nd = ((i+5) < (data.size()))?(i+5):data.size();
											bwPeakData.write(GName+" | Peak@ "+i+"\n[ ");
											for(int j =st;j<nd;j++)
											{
											if(j==i) {
												bwPeakData.write(" >"+String.format("%.4f",data.get(j))+"< ");
												}
											
											else
												bwPeakData.write(" "+String.format("%.4f",data.get(j))+" ");
											}
											bwPeakData.write(" ]\n\n");
										}
										
										
											bwPeakData.write("\n==================================\n\n");
									}
									
										// The file gets a line for every window, but only windows
										// with at least one id become result rows, so file lines
										// and result rows need not line up.
										bw.write("\n");
										if (metricRow.size()>0)
											relatedMetric.add(metricRow);
								}
							
						
								bw.close();
								bwPeakData.close();
					}catch(Exception e){e.printStackTrace();}
				}//end of big for

			}	//end of if
		// split the rows into sublists of subListSize
        // subListSize must be positive or start never advances. Rows from all servers are chunked
        // together, e.g. 7 rows with size 3 give chunks of 3, 3 and 1.
        for (int start = 0; start < relatedMetric.size(); start += subListSize) { 
            int end = Math.min(start + subListSize, relatedMetric.size()); 
            // subList is copied into a new list, so each chunk stands apart from relatedMetric.
            relatedMetricList.add(new ArrayList<>(relatedMetric.subList(start, end))); 
        }
		return relatedMetricList;
	}
}
