/*
 * Calls library methods directly against the partitions written by TestRun.write, which also sets
 * rtg.dir for the code under test. millis turns a partition and a minute offset into epoch
 * milliseconds for the range arguments. The reverse-run tests compare the chunks returned with the
 * files written beside them. The other tests check Utils' partition and server lookups, FileRW's
 * line format, and CavLinearRegression's prediction.
 */
package com.dorrerio.ml.correlation.rootCauseAnalyzer.core;

import static com.dorrerio.ml.correlation.rootCauseAnalyzer.core.TestRun.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The library calls: the reverse runs, Utils, FileRW and the regression.
 */
public class LibraryTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void revRunFPReturnsTheWindowRowsOfTheActivePartitionsInChunks() throws Exception {
		TestRun.write(tmp.getRoot());
		set(tmp.getRoot(), P1, 22, 102, 1, "70.0");
		String dir = tmp.getRoot() + "/revrun";
		long smilli = millis(P1, 0), emilli = millis(P2, N);
		// The 2 caps the rows in each chunk, as the loop below checks; the range spans both
		// partitions of test run 33333.
		ArrayList<ArrayList<ArrayList<String>>> chunks = RevRunFP.getRelatedMetric(dir, null, smilli, emilli, 2, 10, 33333, 3, 6);

		List<String> rows = FileRW.getDataFromFile(dir + "/RelatedMetric_" + smilli + "_" + emilli + ".out");
		int total = 0;
		for (ArrayList<ArrayList<String>> chunk : chunks) {
			assertTrue(chunk.size() <= 2);
			total += chunk.size();
		}
		// The chunks hold exactly as many rows as RelatedMetric has lines, so splitting loses or
		// repeats no row.
		assertEquals(rows.size(), total);
		// each row holds the graphs of its own window, GC's spike at 22 in the last one
		assertTrue(rows.toString(), rows.contains("[103_1]") && rows.contains("[102_1]"));
		assertEquals(11, rows.size());
		List<String> counts = FileRW.getDataFromFile(dir + "/OutliersCount_" + smilli + "_" + emilli + ".out");
		assertTrue(counts.toString(), counts.contains("T1,S1,101_1,1") && counts.contains("T2,S2,101_2,1"));
		assertTrue(FileRW.getDataFromFile(dir + "/FPG.txn").contains("Partition List::[" + P1 + ", " + P2 + "]"));
		assertTrue(new File(dir, "reverseOut/reverseout-T2>S2.out").isFile());

		RevRunFP.testRelatedMetric(new String[] {tmp.getRoot() + "/test"});
		assertTrue(FileRW.getDataFromFile(tmp.getRoot() + "/test/FPG.txn").contains("FPG-TXN Reverse Run Completed!"));
	}

	@Test
	public void reverseTestFPReturnsTheWindowsOfOnePropertiesFile() throws Exception {
		TestRun.write(tmp.getRoot());
		File base = tmp.newFolder("base");
		propfile(base, "T1", "S1", "I1", 101, 1);
		// the spike at 34 moves to 47
		set(tmp.getRoot(), P2, 10, 101, 1, "20.4");
		set(tmp.getRoot(), P2, 23, 101, 1, "60.8");
		// Three windows in chunks of at most two give one chunk of two and one of one.
		ArrayList<ArrayList<ArrayList<String>>> chunks = ReverseTestFP.getRelatedMetric(base.getPath(), new File(base, "propfiles/101_1.properties"), 2);

		// the spikes at 10 and 47 fall in the windows 5-10, 10-15 and the last, 45-50
		List<String> one = Arrays.asList("101_1");
		assertEquals(Arrays.asList(Arrays.asList(one, one), Arrays.asList(one)), chunks);
		assertTrue(read(new File(base, "reverseRunOutput/Graph.info")).startsWith("0 : System Stats:CPU Busy:T1>S1>I1"));
	}

	@Test
	public void utilsFindsPartitionsAndServersOfATestRun() throws Exception {
		TestRun.write(tmp.getRoot());
		// A range from minute 5 of the first partition to minute 5 of the second names both
		// partitions as start and end.
		assertEquals(Arrays.asList(P1, P2), Utils.getStartEndPartitionByMillis(33333, millis(P1, 5), millis(P2, 5)));
		// a range that starts before the first partition begins with it
		assertEquals(Arrays.asList(P1, P1), Utils.getStartEndPartitionByMillis(33333, millis(P1, -60), millis(P1, 30)));
		// A range that lies inside the second partition makes it the only active one, while a
		// range crossing the boundary yields both.
		assertEquals(Arrays.asList(P2), Utils.getActivePartitionByMillis(33333, millis(P2, 1), millis(P2, 2)));
		assertEquals(Arrays.asList(P1, P2), Utils.getActivePartitionByMillis(33333, millis(P1, 1), millis(P2, 2)));
		HashMap<String, String> serverTier = new HashMap<>();
		serverTier.put("S1", "T1");
		serverTier.put("S2", "T2");
		// The map goes from server to tier, read from the vectors T1>S1>I1 and T2>S2>I1 of the
		// written series.
		assertEquals(serverTier, Utils.getAllServerTierByMillis(33333, millis(P1, 0), millis(P2, 0)));
		assertEquals(serverTier, Utils.getAllServerTierByPartition(33333, P2));
		assertEquals(new HashSet<>(Arrays.asList("T1", "T2")), Utils.getAllTierByPartition(33333, P1));
	}

	@Test
	public void fileRWReadsTrimmedLinesAndWritesListsAndMaps() throws Exception {
		String path = tmp.getRoot() + "/f.txt";
		// Each item is written as its string form, with null as "null", and reading trims each
		// line, so " a " comes back as "a".
		FileRW.putListToFile(path, new ArrayList<Object>(Arrays.asList(" a ", null, 3)));
		assertEquals(Arrays.asList("a", "null", "3"), FileRW.getDataFromFile(path));
		// An empty list appends nothing, not even its header line; a non-empty one gets
		// #===more=== before its items.
		FileRW.appendListToFile(path, new ArrayList<Object>(), "empty");
		FileRW.appendListToFile(path, new ArrayList<Object>(Arrays.asList("b")), "more");
		assertEquals(Arrays.asList("a", "null", "3", "#===more===", "b"), FileRW.getDataFromFile(path));

		HashMap<Object, Object> map = new HashMap<>();
		map.put("k", 1);
		// putMapToFile writes key,value lines and replaces the earlier content, while
		// appendMapToFile adds a header and the lines after it.
		FileRW.putMapToFile(path, map);
		FileRW.appendMapToFile(path, map, "again");
		assertEquals(Arrays.asList("k,1", "#===again===", "k,1"), FileRW.getDataFromFile(path));
		// a missing file gives no lines
		assertEquals(0, FileRW.getDataFromFile(tmp.getRoot() + "/missing.txt").size());
	}

	@Test
	public void linearRegressionPredictsFromTheFittedLine() {
		CavLinearRegression regression = new CavLinearRegression();
		// y = 2x + 1 holds exactly in every row while z varies without pattern. That is why the
		// prediction at x = 10 is 2 * 10 + 1 = 21.
		regression.fit("x,z,y\n1,5,3\n2,3,5\n3,8,7\n4,1,9\n5,6,11\n6,2,13\n", 2);
		assertEquals(21.0, regression.Regressor("x,z,y\n10,4,0\n"), 1e-6);
	}
}
