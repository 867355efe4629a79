/*
 * Reads per-graph outlier thresholds from graphOutlierType.conf, then, for each properties file in
 * the propfiles directory, loads graph series through ReadRTGMessageFile. It runs OutlierDetector
 * on each series and groups the results by a server key taken from the graph name. For each server
 * it maps outlier positions to graph numbers, then walks the first graph's sample range in windows
 * of five. Per window it appends the ids of graphs with an outlier in it to
 * reverseout-<server>.out, and the values around each outlier to PeakDatareverseout-<server>.out.
 * The numbers listed in Graph.info are positions in the loaded list, and the outputs refer back to
 * them.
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
import java.util.HashMap;
import java.util.List;
import java.util.Properties;

import pac1.Bean.ReadRTGMessageFile;

public class ReverseTest {
	public  static void getDataFromRTG(){
		
	}

	public static void main(String[] args) throws Exception
	{
		ReadRTGMessageFile r = new ReadRTGMessageFile();
		
		HashMap<String,OutlierThreshold> overrideGT = new HashMap<String, OutlierThreshold>();
		// Opened for append, so the knowledge base that MainTest wrote there is kept.
		BufferedWriter correlationDBGenerator = new BufferedWriter(new FileWriter(args[0]+"/GraphSpikeCorrelations/correlation_kb.csv", true));


		
		
		try
		{
			BufferedReader bbr = new BufferedReader(new FileReader(args[0]+"/GraphSpikeCorrelations/graphOutlierType.conf"));
			// first line is a header and is skipped
			String line = bbr.readLine();

			while ((line = bbr.readLine()) != null)
			{
				// Each line reads name -> flag -> threshold, e.g. "X -> 1 -> 2.5" maps X to
				// threshold 2.5 with the flag true, while a flag of 0 or less gives false; a line
				// that fails to parse throws, which ends the loading and keeps the entries read so
				// far.
				String [] type = line.split("->");
				boolean OGT = (Integer.parseInt(type[1].trim())>0);
				String graphName = type[0].trim();
				double threshold = Double.parseDouble(type[2].trim());
				overrideGT.put(graphName, new OutlierThreshold(threshold,OGT));
			}
			bbr.close();

			
		}catch(Exception e){
			e.printStackTrace();
		}

		// args[0] is the base directory; listFiles returns null when propfiles is absent or is not
		// a directory, and the loop below then fails.
		File dirr = new File(args[0]+"/propfiles/");
		File[] lof = dirr.listFiles();

		for (File f : lof)
		{

			ArrayList<ReadRTGMessageFile.GraphDataDTO> gd = new ArrayList<ReadRTGMessageFile.GraphDataDTO>();
			// Both collections are rebuilt for each properties file, so each file's graphs are
			// analysed apart from those of the other files.
			HashMap<String, HashMap<String, ArrayList<Outliers>>> allOutliers = new HashMap<String, HashMap<String, ArrayList<Outliers>>>();
			if (f.isFile())
			{
				// load the properties file
				InputStream ins1 = new FileInputStream(f.getAbsolutePath());
				Properties prop1 = new Properties();
				prop1.load(ins1); 
				ins1.close();
				// Every key must be present, because the -1 checks call equals on these values and
				// Group, Graph and TestRun are parsed as ints.
				String tier = prop1.getProperty("Tier");     
				String srvr = prop1.getProperty("Server");
				String inst = prop1.getProperty("Instance");
				String grp = prop1.getProperty("Group");
				String grph = prop1.getProperty("Graph");
				String test = prop1.getProperty("TestRun");
				String str = prop1.getProperty("Start");
				String ed = prop1.getProperty("End");
				
				// A -1 is replaced: the tier by ".*", the server and the instance by empty
				// strings.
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
		

			String gInfo = args[0]+ "/GraphSpikeCorrelations/Graph.info";

			try{
				// Opened without append, so each properties file rewrites Graph.info and only the
				// last file's list remains; a directory entry that is not a file leaves it empty.
				BufferedWriter IntToGraph = new BufferedWriter(new FileWriter(gInfo));
				for (int i=0; i<gd.size();i++){
					IntToGraph.write(i+" : "+gd.get(i).getGraphName()+"\n\n");
				}
				IntToGraph.close();
			}catch(Exception e){e.printStackTrace();}

			if(gd.size()!=0)
			{
			OutlierDetector outlierDetector = new OutlierDetector();
			// This length, taken from the first graph, is used as the window range for every graph
			// of every server.
			int n =gd.get(0).getGraphData().size();
			for (int i=0; i<gd.size();i++)
			{
				List<Double> dataSet = gd.get(i).getGraphData();
				// This group_graph id keys the per-server map and is the id written into the
				// reverseout rows.
				String groupIDgraphId = gd.get(i).getgDTO().getGroupId()+"_"+gd.get(i).getgDTO().getGraphId();
				// The graph name must have at least three colon-separated parts; the first two,
				// rejoined with a colon, are the name the detector receives along with overrideGT.
				String []BaseGraphName=gd.get(i).getGraphName().split(":");	
				Outliers outliersA = outlierDetector.findOutliers_old(BaseGraphName[0] + ":" + BaseGraphName[1], dataSet,overrideGT); //  Store GID's
				// GID stores the position in gd, so entries in pos can be mapped back to graph
				// names and data.
				outliersA.GID = i;
				// The third colon-separated part is split on '>' and its first two pieces form the
				// server key, e.g. "a>b>c" gives "a>b". A graph with fewer pieces is left out.
				String vector[]=BaseGraphName[2].split(">");
				if(vector.length < 2)
					continue;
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
							// A graph with outliers at several positions is added under each of
							// them, so its id can appear more than once in one window's row.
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

						
						File Dir = new File(args[0]+"/reverseOut");
						Dir.mkdir();
						// Both files are appended to, so repeated runs, or several properties
						// files with the same server key, add rows to the same files.
						BufferedWriter bw = new BufferedWriter(new FileWriter(Dir+"/reverseout-" + server+".out",true));
						BufferedWriter bwPeakData = new BufferedWriter(new FileWriter(Dir+"/PeakDatareverseout-" + server+".out",true));
						
						
								// one output row per window of 5 samples
								for(int p =5 ; p-4<n ; p=p+5)
								{
									
									// Windows share their edge index: p=5 covers 0..5 and p=10
									// covers 5..10. With n=12, the last window is 10..15.
									int start = (p-5>0)?p-5:0;
								
				
									// Both ends are included, so an outlier at an edge index such
									// as 5 is written in the rows of both neighbouring windows.
									for(int i=start; i<=p;i++)
									{
										
										// Positions with no outlier, including those past the end
										// of the data, have no entry and write nothing, not even
										// the separator.
										ArrayList<Integer> ans = pos.get(i);
										if(ans==null)
											continue;
										for(Integer met:ans)
										{
											String GName=gd.get(met).getGraphName();
											String ID = gd.get(met).getgDTO().getGroupId()+"_"+gd.get(met).getgDTO().getGraphId();
											
											bw.write(ID+",");
											ArrayList<Double> data = gd.get(met).getGraphData();
										
											// The context runs from five samples before the peak
											// to four after, clipped to the series; e.g. i=3 in 12
											// samples prints indices 0 to 7, and i=10 prints 5 to
											// 11.
											int st = (i-5 >0)?i-5:0;
											int nd = ((i+5) < (data.size()))?(i+5):data.size();
											bwPeakData.write(GName+" | Peak@ "+i+"\n[ ");
											for(int j =st;j<nd;j++)
											{
											// The peak value itself is wrapped in > < to mark it
											// among its neighbours.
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
									
										// A newline ends each window's row even when the row has
										// no ids, so the file has one line per window.
										bw.write("\n");
								}
							
						
								bw.close();
								bwPeakData.close();
					}catch(Exception e){e.printStackTrace();}
				}//end of big for

			}	//end of if
		}
		correlationDBGenerator.close();
	}
}
