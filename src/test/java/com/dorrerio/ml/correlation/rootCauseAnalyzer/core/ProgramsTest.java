/*
 * Runs the programs' main methods on a base folder inside a temporary root. writeTestRun must run
 * first, since TestRun.write sets rtg.dir to the partitions it writes. It also writes a
 * graphOutlierType.conf holding only its header and an Alert_paths.properties pointing the matrix,
 * GraphInfo and spike logs into GraphSpikeCorrelations. Each test adds propfiles and may move or
 * add spikes with set before calling main, then reads the text files back. In TestRun's data, CPU
 * spikes at 10 and 34, GC at 10 and 35, Memory at 20, and Requests at 10 and 44.
 */
package com.dorrerio.ml.correlation.rootCauseAnalyzer.core;

import static com.dorrerio.ml.correlation.rootCauseAnalyzer.core.TestRun.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The programs that read a base folder and the test run behind rtg.dir.
 */
public class ProgramsTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();
	File base;
	String spikes;

	@Before
	public void writeTestRun() throws IOException {
		TestRun.write(tmp.getRoot());
		base = tmp.newFolder("base");
		spikes = base + "/GraphSpikeCorrelations/";
		// The file holds only its header line, so it lists no graph.
		write(new File(spikes + "graphOutlierType.conf"), "graphName -> flag -> threshold\n");
		write(new File(base, "Alert_paths.properties"), "correlations=" + spikes + "matrix.csv\nGraphInfo=" + spikes + "GraphInfo\nGraphSpikeCorrelations=" + spikes + "\n");
	}

	private static int count(String text, String part) {
		// split with limit -1 keeps trailing empty pieces, so a match at the very end still
		// counts. The part is a regex, which the plain strings passed here satisfy.
		return text.split(part, -1).length - 1;
	}

	@Test
	public void mainTestWritesTheMatrixAndCorrelatesGraphsThatSpikeTogether() throws Exception {
		propfile(base, "T1", "S1", "I1", 101, 1);
		// GC's instance of -1 leaves it open, while CPU names I1.
		propfile(base, "T1", "S1", "-1", 102, 1);
		MainTest.main(new String[] {base.getPath()});

		String[] rows = read(new File(spikes + "matrix.csv")).split("\n");
		// One header row and one row per graph; each graph row has its label, then a cell per
		// graph, with "-" on the diagonal.
		assertEquals(3, rows.length);
		for (int r = 1; r < 3; r++) {
			String[] cells = rows[r].split(",");
			assertEquals(rows[r], 3, cells.length);
			assertEquals("-", cells[r]);
			assertEquals(" CorrPerc : 100.0", cells[3 - r]);
		}
		assertTrue(read(new File(base, "Corr_Val.csv")).contains("101_1_102_1,100.0"));
		// Corr_Val.csv is expected to key the pair as 101_1_102_1 and correlation_kb.csv as
		// 102_1_101_1.
		assertTrue(read(new File(spikes + "correlation_kb.csv")).contains("102_1_101_1,100.0"));
		assertTrue(read(new File(spikes + "GraphInfo")).contains("System Stats:CPU Busy:T1>S1>I1"));
		assertTrue(read(new File(spikes + "0/0_1.txt")).contains("\n10 : 10\n"));
		assertTrue(read(new File(spikes + "1/AllDependents.info")).contains("100.0%"));
	}

	@Test
	public void mainTestThresholdLiesHalfwayBetweenNonCorrelatedZenithAndCorrelatedNadir() throws Exception {
		propfile(base, "T1", "S1", "I1", 101, 1);
		propfile(base, "T2", "S2", "I1", 103, 1);
		MainTest.main(new String[] {base.getPath()});

		String log = read(new File(spikes + "0/0_1.txt"));
		// Which graph gets folder 0 is not fixed by this test, so the other log is read when 0_1
		// is not CPU's.
		if (!log.startsWith("Base Graph : System Stats:CPU Busy"))
			log = read(new File(spikes + "1/1_0.txt"));
		// CPU's spike at 10 is met by one at 10, its spike at 34 by none
		assertTrue(log, log.contains("\n10 : 10\n") && log.contains("\n34 : -1\n"));
		// The unmatched CPU spike at 34 has 20 + 0.4 + 40 = 60.4 and the matched one at 10 has 20
		// - 0.8 + 40 = 59.2. The threshold is their mean, about 59.8.
		assertTrue(log.contains("Threshold : " + (value(34, 20, 34) + value(10, 20, 10)) / 2 + "\n"));
		assertTrue(log.contains("Correlated Count : 1 (50.0%)"));
	}

	@Test
	public void extractDataWritesEachGraphAndListsIt() throws Exception {
		propfile(base, "-1", "-1", "-1", 101, 1);
		// The ExtData folder is created here, so the test does not rely on ExtractData making it.
		new File(base, "ExtData").mkdir();
		set(tmp.getRoot(), P1, 3, 101, 1, "NaN");
		// a second run rewrites the files, and NaN keeps its line
		ExtractData.main(new String[] {base.getPath()});
		ExtractData.main(new String[] {base.getPath()});

		assertEquals("101_1 : System Stats:CPU Busy\n", read(new File(base, "ExtData/IDs.conf")));
		List<String> data = Files.readAllLines(new File(base, "ExtData/101_1.txt").toPath());
		// One line per minute across both partitions, 2 * 24 = 48.
		assertEquals(2 * N, data.size());
		assertEquals(String.valueOf(value(34, 20, 34)), data.get(34));
	}

	@Test
	public void reverseTestListsEachPropfilesSpikesPerWindow() throws Exception {
		propfile(base, "T1", "S1", "I1", 101, 1);
		propfile(base, "T1", "S1", "I1", 102, 1);
		// a graph whose vector has no server is left out
		propfile(base, "-1", "-1", "-1", 104, 1);
		File csv = new File(tmp.getRoot(), "rtg/33333/" + P1 + "/0.csv");
		write(csv, read(csv) + "2026-12-01 10:00:00,104,Other,1,Lone,T3,1.0,1\n");
		// CPU's spike at 34 moves to 47
		set(tmp.getRoot(), P2, 10, 101, 1, "20.4");
		set(tmp.getRoot(), P2, 23, 101, 1, "60.8");
		ReverseTest.main(new String[] {base.getPath()});

		String out = read(new File(base, "reverseOut/reverseout-T1>S1.out"));
		// CPU's spikes at 10 and 47 fall in windows 5-10, 10-15 and the last, 45-50; GC's at 10
		// and 35 in 5-10, 10-15, 30-35 and 35-40
		assertEquals(out, 3, count(out, "101_1,"));
		assertEquals(out, 4, count(out, "102_1,"));
		assertTrue(read(new File(base, "reverseOut/PeakDatareverseout-T1>S1.out")).contains("System Stats:CPU Busy:T1>S1>I1 | Peak@ 47"));
	}

	@Test
	public void reverseTestFPoutCountsOutliersOfEveryServer() throws Exception {
		// The range runs from the start of the first partition to the end of the second.
		write(new File(base, "fpout.properties"), "TestRun=33333\nSMillis=" + millis(P1, 0) + "\nEMillis=" + millis(P2, N) + "\ndSupport=6\nvSupport=6\n");
		// GC's spike at 35 moves to 47
		set(tmp.getRoot(), P2, 11, 102, 1, "29.2");
		set(tmp.getRoot(), P2, 23, 102, 1, "70.8");
		ReverseTestFPout.main(new String[] {base.getPath()});

		List<String> counts = Files.readAllLines(new File(base, "OutliersCount.out").toPath());
		// CPU has two outliers, at 10 and 34; Memory has one, at 20; Requests has two, at 10 and
		// 44.
		assertTrue(counts.toString(), counts.contains("T1,S1,101_1,2") && counts.contains("T2,S2,101_2,1") && counts.contains("T2,S2,103_1,2"));
		assertTrue(read(new File(base, "reverseOut/reverseout-T2>S2.out")).contains("101_2,"));
		// GC's spike at 47 is in the last window, 45-50
		assertEquals("102_1,", Files.readAllLines(new File(base, "reverseOut/reverseout-T1>S1.out").toPath()).get(9));
	}

	@Test
	public void metricMonitorFindsTheMetricsThatSpikeAroundAnAnomaly() throws Exception {
		write(new File(base, "anomalousVector.csv"), "time,vector\n12/01/2026 10:20:00,T1>S1\n");
		write(new File(base, "properties.conf"), "TestRun=33333\nstartMin=30\nendMin=10\ndateFormat=MM/dd/yyyy HH:mm:ss\n");
		// GC's negative value before its spike at 10 shifts nothing; its spike at 22 is in the last window
		set(tmp.getRoot(), P1, 5, 102, 1, "-1");
		set(tmp.getRoot(), P1, 22, 102, 1, "70.0");
		MetricMonitor.main(new String[] {base.getPath()});

		// the window 10:00 to 10:30 holds the first partition
		List<String> rows = Files.readAllLines(new File(base, "rtgData/101_1/T1/101_1_S1.csv").toPath());
		// Only the first partition falls in the window, so 24 rows.
		assertEquals(N, rows.size());
		assertEquals("12/01/2026 10:10:00," + value(10, 20, 10) + ",1", rows.get(10));
		String out = read(new File(base, "reverseOut/reverseout-T1_S1.out"));
		assertTrue(out, out.contains("---------12/01/2026 10:10:00 [10] ---------") && out.contains("System Stats_CPU Busy[101_1]"));
		assertTrue(out, !out.contains("[9]") && out.contains("---------12/01/2026 10:22:00 [22] ---------\nGC Stats_Tenured GC[102_1],"));
		// each row holds the graphs of its own window
		List<HashSet<String>> windows = new ArrayList<>();
		// The range covers minutes 0 to 30 of the first partition for vector T1>S1. Its first
		// chunk holds a window with both graphs' spikes at 10 and one with GC's added spike at 22.
		for (ArrayList<String> row : MetricMonitor.getRelatedMetric(base.getPath(), millis(P1, 0), millis(P1, 30), 10, 10, 33333, 3, 6, "T1>S1").get(0))
			windows.add(new HashSet<>(row));
		assertEquals(Arrays.asList(new HashSet<>(Arrays.asList("101_1", "102_1")), new HashSet<>(Arrays.asList("102_1"))), windows);
	}

	@Test
	public void metricMonitorMainTestRunsEveryServerOfTheWindow() throws Exception {
		write(new File(base, "properties.conf"), "TestRun=33333\nstartMilli=" + millis(P1, 0) + "\nendMilli=" + millis(P2, N) + "\ndateFormat=MM/dd/yyyy HH:mm:ss\n");
		// startMilli and endMilli span both partitions, so each graph's file has 48 rows.
		MetricMonitor.mainTest(new String[] {base.getPath()});

		String out = read(new File(base, "reverseOut/reverseout-T2_S2.out"));
		assertTrue(out, out.contains("[20] ---------") && out.contains("System Stats_Memory Used[101_2]"));
		assertEquals(2 * N, Files.readAllLines(new File(base, "rtgData/101_1/T1/101_1_S1.csv").toPath()).size());
	}
}
