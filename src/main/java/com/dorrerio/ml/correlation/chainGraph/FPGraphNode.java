/*
 * A node of the tier graph that FPGraph builds and merges. It holds a tier name, a Next link that
 * threads nodes of the same tier into FPGraph's tier chains, and maps of dependents and
 * dependencies keyed by tier name. toString writes the reachable edges as DOT-style lines "a ->
 * b;".
 */
package com.dorrerio.ml.correlation.chainGraph;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;

public class FPGraphNode {

	/**
	 * Key under which this node is stored in its neighbours' maps, so the name should not change
	 * while the node is linked.
	 */
	String tier;
	/**
	 * Next node of the same tier in a chain; null ends the chain.
	 */
	FPGraphNode Next;
	HashMap<String,FPGraphNode> dependents=new HashMap<String,FPGraphNode>();
	HashMap<String,FPGraphNode> dependencies=new HashMap<String,FPGraphNode>();
	
	FPGraphNode(String tier)
	{
		this.tier=tier;
	}
	
	public String getTier() {
		return tier;
	}
	
	public void setTier(String tier) {
		this.tier = tier;
	}
	
	public HashMap<String,FPGraphNode> getDependencies()
	{
		return dependencies;
	}
	
	/**
	 * A second neighbour with the same tier replaces the first, since the map is keyed by tier.
	 */
	public void addDependent(FPGraphNode dependent)
	{
		dependents.put(dependent.tier, dependent);
	}
	
	public void addDependency(FPGraphNode dependency)
	{
		dependencies.put(dependency.tier, dependency);
	}

	public void setDependencies(HashMap<String,FPGraphNode> dependencies) {
		// Keeps the passed map itself as this node's dependencies.
		this.dependencies = dependencies;
	}
	
	public String toString()
	{
		StringBuilder sb=new StringBuilder();
		toString(sb, new HashSet<FPGraphNode>());
		return sb.toString();
	}
	
	/**
	 * path holds the nodes being printed above this one, so an edge back to one of them, as in
	 * A -> B -> A, is written but not followed.
	 */
	public void toString(StringBuilder sb, HashSet<FPGraphNode> path)
	{
		// add returns false when this node is already on the current path, which stops a cycle.
		if(!path.add(this))
			return;
		for(Map.Entry<String,FPGraphNode> dep : dependencies.entrySet())
		{
			// Hyphens become underscores, as DOT names without quotes may not contain them.
			sb.append(tier.replace("-", "_")+" -> "+dep.getKey().replace("-", "_")+";\n");
			dep.getValue().toString(sb, path);
		}
		// Taking the node off the path lets another branch print it again, so a node with two
		// parents has its subtree written once per parent.
		path.remove(this);
	}
}
