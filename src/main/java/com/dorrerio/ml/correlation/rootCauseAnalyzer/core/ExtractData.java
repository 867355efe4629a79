/*
 * Exports series to text files. For every regular file under <args[0]>/propfiles/, it loads the
 * file as Java properties and reads the Tier, Server, Instance, Group, Graph, TestRun, Start and
 * End keys. ReadRTGMessageFile then builds the matching series from these values. Each series is
 * written to <args[0]>/ExtData/<group>_<graph>.txt with one value per line, and IDs.conf gets one
 * line per series that maps the id to its graph name.
 */
package com.dorrerio.ml.correlation.rootCauseAnalyzer.core;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import pac1.Bean.ReadRTGMessageFile;

public class ExtractData {

	public static void main(String[] args) throws Exception {
		ArrayList<ReadRTGMessageFile.GraphDataDTO> gd=new ArrayList<>();
		File dirr = new File(args[0]+"/propfiles/");
		File[] lof=dirr.listFiles();
		for(File f:lof){
			if(f.isFile()){
				InputStream inputStream = new FileInputStream(f.getAbsolutePath());
				Properties props= new Properties ();
				props.load(inputStream);
				inputStream.close();
				String tier=props.getProperty("Tier");
				String srvr=props.getProperty("Server");
				String inst=props.getProperty("Instance");
				String grp=props.getProperty("Group");
				String grph=props.getProperty("Graph");
				String test=props.getProperty("TestRun");
				String start=props.getProperty("Start");
				String ed=props.getProperty("End");
				// A value of -1 for tier, server or instance is passed on as an empty string.
				// Group, Graph and TestRun must parse as integers, or the run stops.
				if(tier.equals("-1"))
					tier="";
				if(srvr.equals("-1"))
					srvr="";
				if(inst.equals("-1"))
					inst="";
					ReadRTGMessageFile readFile= new ReadRTGMessageFile();
					readFile.findAndCreateGraphData(tier, srvr,inst,Integer.parseInt(test),start,ed,Integer.parseInt(grp),Integer.parseInt(grph));
					
					gd.addAll(readFile.getGraphDataDTO());
			}
		}
				int i;
				String dataLoc=args[0]+"/ExtData/";
				BufferedWriter groupGraphIDWriter= new BufferedWriter(new FileWriter(dataLoc+"/IDs.conf"));
				for(i=0;i<gd.size();i++){
							
				List<Double> dataSet=gd.get(i).getGraphData();
					int GraphID=gd.get(i).getgDTO().getGraphId();
					int GroupID=gd.get(i).getgDTO().getGroupId();
				String dataFile=dataLoc+"/"+GroupID+"_"+GraphID+".txt";
						// Keeps the first two colon-separated fields of the graph name, so the
						// name must contain at least one colon.
						String[] BaseGraphName=gd.get(i).getGraphName().split(":");
						String baseGraphName=BaseGraphName[0]+":"+BaseGraphName[1];
					
						groupGraphIDWriter.write(GroupID+"_"+GraphID+" : "+baseGraphName+"\n");
						// A data file that fails to write is printed and skipped, and its IDs.conf
						// line has already been written.
						try {
							// Rewritten on each run. Of two series with the same group and graph
							// ids, the later one is kept.
							BufferedWriter dataWriter= new BufferedWriter(new FileWriter(dataFile));
							for(Double d:dataSet){
								// NaN samples are written as NaN, so line positions match sample
								// positions.
								dataWriter.write(d+"\n");
							}
						dataWriter.close();
						} catch (Exception e) {e.printStackTrace();	}
					}
				groupGraphIDWriter.close();
	}
}
