package com.dorrerio.ml.correlation.chainGraph;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;

/**
 * Specification for the graph of flowpath of a transaction.
 * 
 * Tier sequences are parsed and graph is created accordingly.
 * Other graphs can be added to this graph to increase its scope.
 * So on adding more and more graphs, the transactions going through ALL parts of application can be covered.
 */
public class FPGraph {
	
	/**
	 * Node which holds information for this tier
	 */
	FPGraphNode root;
	
	/**
	 * Start node of each transaction path added to this graph, keyed by transaction name
	 */
	HashMap<String,FPGraphNode> TransactionPath=new HashMap<String,FPGraphNode>();
	
	/**
	 * Tier Chains generated when the entire graph is parsed
	 */
	HashMap<String,FPGraphNode> TierChains=new HashMap<String,FPGraphNode>();
	
	HashMap<String,Integer> TierIndexes;
	
	FPGraph()
	{
		root=new FPGraphNode("ROOT");
	}
	
	/**
	 * To traverse all the tier chains of this graph
	 */
	public void traverseChain()
	{
		// Iteration follows HashMap order, so the order in which tiers are printed is unspecified.
		for(Map.Entry<String,FPGraphNode> chain : TierChains.entrySet())
		{
			FPGraphNode link=chain.getValue();
			
			while(link != null)
			{
				System.out.println(link.tier);
				link=link.Next;
			}
			System.out.println("\n");
		}
	}
	
	/**
	 * Adds this subgraph to this graph.
	 * 
	 * A new transaction is attached under the root, while a previously added
	 * transaction is butt-joined with its existing path.
	 * 
	 * @param subgraph
	 * @param TxnName
	 */
	public void AddGraph(FPGraph subgraph, String TxnName)
	{
		// OG starts at the placeholder root, but it is only used for merging after being replaced
		// by the stored start node of a known transaction.
		FPGraphNode OG=root,SG=subgraph.root;
		
		/**
		 * To keep tab on the fact if this is a new transaction or has been previously added also
		 */
		if(TransactionPath.containsKey(TxnName))
		{
			OG=TransactionPath.get(TxnName);
			
			HashSet<String> covered = new HashSet<String>();
			
			// The covered set is keyed by tier name and built fresh for each merge.
			AddGraph(OG,SG,covered);
		}
		else
		{
			// The subgraph's root node object itself becomes the stored start, so later graphs for
			// this transaction merge into it.
			TransactionPath.put(TxnName,SG);
			
			root.addDependency(SG);
			SG.addDependent(root);
			
			// Only nodes reachable from SG are chained; nodes already in this graph are left as
			// they are.
			performTierChaining(SG);
		}
	}
	
	/**
	 * BUTT-JOINS two graphs i.e. all those nodes which have the same tier name along the path are shared.
	 * Rest, all nodes which are only in the SG, are simply added to it.
	 * BUT NOT VICE-VERSA !!!
	 * 
	 * So, this operation is NOT COMMUTATIVE !! 
	 * 
	 * @param OG
	 * @param SG
	 * @param covered
	 */
	private void AddGraph(FPGraphNode OG,FPGraphNode SG,HashSet<String> covered)
	{
		// A tier is merged only once per call, which also stops recursion on cycles such as A -> B
		// -> A.
		if(covered.contains(OG.tier))
			return;
		covered.add(OG.tier);
		
		for(Map.Entry<String,FPGraphNode> dependency : SG.getDependencies().entrySet())
		{
			if(!OG.getDependencies().containsKey(dependency.getKey()))
			{
				// The subgraph's node object is moved in, not copied, so it and everything below
				// it now belong to this graph.
				OG.getDependencies().put(dependency.getKey(), dependency.getValue());
				
				/*
				 * This is done only because SG dependents are not specifically needed, rather dependencies
				 * are which are stored into the OG dependents directly
				 */
				dependency.getValue().dependents.clear();
				// After this the moved node's only dependent is the OG node.
				dependency.getValue().addDependent(OG);
				
				performTierChaining(dependency.getValue());
			}
			else
			{
				// Both sides have this tier, so merge their children pairwise.
				AddGraph(OG.dependencies.get(dependency.getKey()), SG.dependencies.get(dependency.getKey()), covered);
			}
		}
	}
	
	/**
	 * To perform tier-chain formation
	 * 
	 * @param dependency
	 * @param covered
	 */
	private void performTierChaining(FPGraphNode dependency,HashSet<FPGraphNode> covered)
	{
		// Nodes are compared by identity, so a node shared by two branches is prepended only once
		// per call. A node already at the head of its chain was chained earlier in the same merge,
		// under another node, and is not prepended to itself.
		if(covered.contains(dependency) || TierChains.get(dependency.tier) == dependency)
			return;
		covered.add(dependency);
		/**
		 * Prepends this node to the chain of nodes of its tier
		 */
		if(TierChains.containsKey(dependency.tier))
		{
			// New nodes go to the head, so adding A1 and then A2 of tier A gives the chain A2 ->
			// A1.
			dependency.Next=TierChains.get(dependency.tier);
			TierChains.put(dependency.tier,dependency);
		}
		else
		{	dependency.Next=null;
			TierChains.put(dependency.tier,dependency);
		}
		
		for(Map.Entry<String,FPGraphNode> dep : dependency.dependencies.entrySet())
			performTierChaining(dep.getValue(),covered);
	}
	
	private void performTierChaining(FPGraphNode dependency)
	{
		HashSet<FPGraphNode> covered=new HashSet<FPGraphNode>();
		performTierChaining(dependency,covered);
	}
	
	public String toString()
	{
		StringBuilder sb=new StringBuilder("Tier-Chains Length\n============\n");
		
		for(Map.Entry<String,FPGraphNode> entry : TierChains.entrySet())
		{
			sb.append(entry.getKey()+" : ");
			FPGraphNode link=entry.getValue();
			// Counts the nodes in this tier's chain by following Next until it is null.
			int l=0;
			while(link != null)
			{
				l++;
				link=link.Next;
			}
			
			sb.append(l+"\n");
		}
		
		sb.append("\n===================\n"
				+ "Graph Representation\n"
				+ "================\n"+root.toString());
		
		return sb.toString();
	}

}
