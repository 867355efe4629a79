package com.dorrerio.ml.correlation.chainGraph;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.HashMap;
import java.util.Map;

/**
 * To parse flowpath information containing tier-sequence from transaction-level
 */
public class FlowpathGraphParser {
	
	/**
	 * The JSON must be an object whose "flowpathInfo" member maps flowpath ids to arrays of
	 * entries holding "tierName" and "beginSeqNum". Each flowpath is merged into the singleton
	 * under txn.
	 */
	public void parse(String json,String txn) {
		JsonParser jp = new JsonParser();
		JsonObject overall = (JsonObject) jp.parse(json);
		
		JsonObject flowpaths = (JsonObject) overall.get("flowpathInfo");
		
		for(Map.Entry<String,JsonElement> fp : flowpaths.entrySet())
		{
			JsonArray fps = (JsonArray) fp.getValue();
			FPGraph subgraph=CreateGraph(fps,txn);
			
			OmniscientGraph.OG().AddGraph(subgraph,txn);
		}
	}
	
	private FPGraph CreateGraph(JsonArray fps,String txn)
	{
		/**
		 * Creating a graph for this flowpath of this transaction
		 */
		FPGraph fpg=new FPGraph();
		// The root is named after the transaction, so the merge stores this node as the start of
		// that transaction's path.
		fpg.root=new FPGraphNode(txn);
		HashMap<String,String> anchor = new HashMap<String,String>();
		HashMap<String,FPGraphNode> tierGraphNode = new HashMap<String,FPGraphNode>();
		
		//for fixed look-up of seqno mapping
		for (JsonElement entry : fps) {
			JsonObject jo = (JsonObject) entry;
			String tierName = jo.get("tierName").getAsString();
			String seqno = jo.get("beginSeqNum").getAsString();
			
			//to get the tree by iterating over it
			int dotsep = seqno.lastIndexOf('.');
			//to get the unique identity of a node
			String uniqueIdentity = seqno.substring(0, dotsep);
			
			// If two entries share an identity, the later entry's tier wins.
			anchor.put(uniqueIdentity, tierName);
			
			//To create tier nodes for the graph
			if (!tierGraphNode.containsKey(tierName)) {
				tierGraphNode.put(tierName, new FPGraphNode(tierName));
			}
		}
		// Next is not set here; the chains are rebuilt when the graph is merged into the
		// singleton.
		fpg.TierChains = tierGraphNode;
		
		for (JsonElement entry : fps) {
			JsonObject jo = (JsonObject) entry;
			String tierName = jo.get("tierName").getAsString();
			String seqno = jo.get("beginSeqNum").getAsString();
			int dotsep = seqno.lastIndexOf('.');
			String uniqueIdentity = seqno.substring(0, dotsep);
			int parentdot = uniqueIdentity.lastIndexOf('.');
			String parentIdentity;

			// gets the parent of this node i.e. previous separated by
			// a '.'(dot)
			if (parentdot != -1) {
				parentIdentity = uniqueIdentity.substring(0, parentdot);
				/*
				 * Adjacent not specifically set, but all tiers 1 level up
				 * are adjacents
				 * Thus setting parent correctly is sufficient
				 */
				String parentS=null,childS=null;
				try {
					/*
					 * To perform a fixed look-up to get correct mapping of a tree-node wrt the Tier's name
					 */
					int sep;
					// Walks up to the nearest known ancestor, e.g. "1.2" is missing, so "1" is
					// tried. If none is found, parentS is null, equals throws, and the edge is
					// only logged.
					while (!anchor.containsKey(parentIdentity)) {
						sep = parentIdentity.lastIndexOf('.');
						
						if(sep==-1)
							break;
						
						parentIdentity = parentIdentity.substring(0, sep);
					}
					
					parentS = anchor.get(parentIdentity);
					childS = anchor.get(uniqueIdentity);					
					
					//No recursion allowed to form from a single tier to another single tier
					if(!parentS.equals(childS))
					{
						FPGraphNode child=tierGraphNode.get(childS);
						FPGraphNode parent=tierGraphNode.get(parentS);
						
						parent.addDependency(child);
						child.addDependent(parent);
					}
				} catch (Exception e) {
					System.out.println(parentS + ": " + childS);
					System.out.println("Error in "+ txn + " : " + parentIdentity + " -> " + uniqueIdentity);
				}
			}
			else
			{
				/*
				 * Adjacent not specifically set, but all tiers 1 level up
				 * are adjacents
				 * Thus setting parent correctly is sufficient
				 */
				fpg.root.addDependency(tierGraphNode.get(tierName));
			}
		}
		return fpg;
	}
}
