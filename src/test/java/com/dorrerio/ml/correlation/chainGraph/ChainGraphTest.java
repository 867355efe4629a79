/*
 * Tests for the tier-graph code: JSON flowpaths written to files and read by Main,
 * FPGraph.AddGraph merging paths built in memory, and FlowpathGraphParser placing tiers by
 * sequence number. flowpath builds the JSON array text and path builds a one-chain FPGraph.
 * mainPrints captures what Main writes to standard out so the tests can search it for graph lines.
 * The parser test reads its result back through the static OmniscientGraph.OG(), so it looks under
 * a transaction name, WalkTxn, that no other test uses.
 */
package com.dorrerio.ml.correlation.chainGraph;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.HashSet;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class ChainGraphTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * Takes alternating tier names and sequence numbers. For example ("Web", "1.1", "App",
	 * "1.1.1") gives
	 * [{"tierName":"Web","beginSeqNum":"1.1"},{"tierName":"App","beginSeqNum":"1.1.1"}]. The comma
	 * goes before each element after the first, and an odd argument count fails on the last pair.
	 */
	static String flowpath(String... tierAndSeq) {
		StringBuilder sb = new StringBuilder("[");
		for (int i = 0; i < tierAndSeq.length; i += 2)
			sb.append(i > 0 ? "," : "").append("{\"tierName\":\"" + tierAndSeq[i] + "\",\"beginSeqNum\":\"" + tierAndSeq[i + 1] + "\"}");
		return sb + "]";
	}

	/**
	 * A graph whose root is the transaction, followed by a chain of tiers.
	 */
	static FPGraph path(String txn, String... tiers) {
		FPGraph graph = new FPGraph();
		graph.root = new FPGraphNode(txn);
		FPGraphNode node = graph.root;
		for (String tier : tiers) {
			node.addDependency(new FPGraphNode(tier));
			// The next node is read back from the parent's dependencies by its tier name rather
			// than taken from the new object, so the walk follows whatever addDependency stored
			// under that name.
			node = node.getDependencies().get(tier);
		}
		return graph;
	}

	/**
	 * What Main prints for the files of dir.
	 */
	static String mainPrints(File dir) {
		// System.out is swapped for a buffer and restored in finally, so an exception from Main
		// does not leave later tests printing into this buffer.
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		PrintStream stdout = System.out;
		System.setOut(new PrintStream(out));
		try {
			Main.main(new String[] {dir.getPath()});
		} finally {
			System.setOut(stdout);
		}
		return out.toString();
	}

	@Test
	public void mainMergesTheFilesOfATransactionIntoOneGraph() throws Exception {
		File dir = tmp.newFolder();
		Files.write(new File(dir, "Shop_1.json").toPath(), ("{\"flowpathInfo\":{\"1\":" + flowpath("ShopWeb", "1.1", "ShopApp", "1.1.1") + "}}").getBytes());
		Files.write(new File(dir, "Shop_2.json").toPath(), ("{\"flowpathInfo\":{\"2\":" + flowpath("ShopWeb", "1.1", "shop-db", "1.1.1") + "}}").getBytes());
		String printed = mainPrints(dir);
		// The prefix of both file names, Shop, is expected under ROOT, and ShopWeb is counted once
		// though both files hold it. The hyphen in shop-db is expected as an underscore in the
		// printed edge.
		assertTrue(printed, printed.contains("ShopWeb : 1\n") && printed.contains("ROOT -> Shop;\nShop -> ShopWeb;\n"));
		assertTrue(printed.contains("ShopWeb -> ShopApp;\n") && printed.contains("ShopWeb -> shop_db;\n"));
	}

	/**
	 * The cycle LoopWeb -> LoopApp -> LoopWeb could keep a walk over the graph going forever; the
	 * 10-second timeout turns that into a failure instead of a hang.
	 */
	@Test(timeout = 10000)
	public void mainPrintsACycleOfTiersAndATierMovedUnderTwoNodesOnce() throws Exception {
		File dir = tmp.newFolder();
		// LoopWeb calls LoopApp, which calls LoopWeb
		Files.write(new File(dir, "Loop_1.json").toPath(), ("{\"flowpathInfo\":{\"1\":" + flowpath("LoopWeb", "1.1", "LoopApp", "1.1.1", "LoopWeb", "1.1.1.1") + "}}").getBytes());
		// the second flowpath brings ForkDb under both ForkA and ForkB
		Files.write(new File(dir, "Fork_1.json").toPath(), ("{\"flowpathInfo\":{\"1\":" + flowpath("ForkWeb", "1.1", "ForkA", "1.1.1", "ForkB", "1.2.1")
				+ ",\"2\":" + flowpath("ForkWeb", "1.1", "ForkA", "1.1.1", "ForkB", "1.2.1", "ForkDb", "1.1.1.1", "ForkDb", "1.2.1.1") + "}}").getBytes());
		String printed = mainPrints(dir);
		assertTrue(printed, printed.contains("LoopWeb -> LoopApp;\nLoopApp -> LoopWeb;\n") && printed.contains("ForkDb : 1\n"));
		assertTrue(printed.contains("ForkA -> ForkDb;\n") && printed.contains("ForkB -> ForkDb;\n"));
	}

	@Test
	public void aKnownTransactionMergesIntoItsPathAndANewOneStartsBesideIt() {
		FPGraph graph = new FPGraph();
		FPGraph first = path("Txn", "Web", "App");
		// The first graph added for Txn becomes Txn's path, and the second Txn graph is merged
		// into it, so Web gains Cache beside App.
		graph.AddGraph(first, "Txn");
		graph.AddGraph(path("Txn", "Web", "Cache"), "Txn");
		graph.AddGraph(path("Other", "Web"), "Other");

		assertSame(first.root, graph.TransactionPath.get("Txn"));
		assertEquals(new HashSet<>(Arrays.asList("App", "Cache")), first.root.getDependencies().get("Web").getDependencies().keySet());
		assertEquals(new HashSet<>(Arrays.asList("Txn", "Other")), graph.root.getDependencies().keySet());
		// the Web of Other is a second node in Web's chain
		assertEquals(graph.TransactionPath.get("Other").getDependencies().get("Web"), graph.TierChains.get("Web"));
		// TierChains holds the nodes of a tier as a list with the newest first. Other's Web is the
		// head and Txn's Web follows it. The null after that shows that the second Txn graph
		// merged into Txn's Web rather than adding a node.
		assertEquals(first.root.getDependencies().get("Web"), graph.TierChains.get("Web").Next);
		assertEquals(null, graph.TierChains.get("Web").Next.Next);
	}

	@Test
	public void aTierHangsUnderItsNearestKnownAncestor() {
		new FlowpathGraphParser().parse("{\"flowpathInfo\":{\"1\":" + flowpath("Gw", "1.1", "Db", "1.2.3.1", "Lost", "7.7.1") + "}}", "WalkTxn");
		FPGraphNode gateway = OmniscientGraph.OG().TransactionPath.get("WalkTxn").getDependencies().get("Gw");
		// 1.2.3 has no entry and neither has 1.2, so Db goes under 1, while 7.7 finds no ancestor
		assertEquals(new HashSet<>(Arrays.asList("Db")), gateway.getDependencies().keySet());
		// Lost is not moved up to the transaction level either; Gw stays the only tier directly
		// under WalkTxn.
		assertEquals(new HashSet<>(Arrays.asList("Gw")), OmniscientGraph.OG().TransactionPath.get("WalkTxn").getDependencies().keySet());
	}
}
