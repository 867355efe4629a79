package com.dorrerio.ml.correlation.rootCauseAnalyzer.core;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;

/**
 * Writes test run 33333 for the stand-in store, two partitions of N one-minute samples, and the
 * files that the programs read from their base folder.
 */
class TestRun {
	static final int N = 24;
	static final String P1 = "20261201100000", P2 = "20261201110000";
	static final DateTimeFormatter NAME = DateTimeFormatter.ofPattern("yyyyMMddHHmmss");

	/**
	 * groupId, groupName, graphId, graphName, vector, base value, spike indices over both partitions
	 */
	static final Object[][] SERIES = {
		{101, "System Stats", 1, "CPU Busy", "T1>S1>I1", 20.0, new int[] {10, 34}},
		{102, "GC Stats", 1, "Tenured GC", "T1>S1>I1", 30.0, new int[] {10, 35}},
		{101, "System Stats", 2, "Memory Used", "T2>S2>I1", 50.0, new int[] {20}},
		{103, "Requests", 1, "Requests Per Sec", "T2>S2>I1", 100.0, new int[] {10, 44}},
	};

	/**
	 * A flat series with a little noise, 40 higher at each spike index.
	 */
	static double value(int i, double base, int... spikes) {
		double v = base + ((i * 7) % 5 - 2) * 0.4;
		for (int spike : spikes)
			if (spike == i)
				v += 40;
		return v;
	}

	static String series(int n, double base, int... spikes) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < n; i++)
			sb.append(value(i, base, spikes)).append('\n');
		return sb.toString();
	}

	static long millis(String partition, int minute) {
		return LocalDateTime.parse(partition, NAME).plusMinutes(minute).atZone(ZoneId.systemDefault()).toInstant().toEpochMilli();
	}

	/**
	 * Writes rtg/33333 under root and points rtg.dir at it.
	 */
	static void write(File root) throws IOException {
		String[] partitions = {P1, P2};
		for (int p = 0; p < 2; p++) {
			StringBuilder csv = new StringBuilder("time,groupId,groupName,graphId,graphName,vector,value,count\n");
			for (int i = 0; i < N; i++)
				for (Object[] s : SERIES)
					csv.append(LocalDateTime.parse(partitions[p], NAME).plusMinutes(i).format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss"))
							+ "," + s[0] + "," + s[1] + "," + s[2] + "," + s[3] + "," + s[4] + "," + value(p * N + i, (Double) s[5], (int[]) s[6]) + ",1\n");
			write(new File(root, "rtg/33333/" + partitions[p] + "/0.csv"), csv.toString());
		}
		System.setProperty("rtg.dir", new File(root, "rtg").getPath());
	}

	/**
	 * Replaces the value of one graph at one minute of a partition written by write.
	 */
	static void set(File root, String partition, int minute, int group, int graph, String value) throws IOException {
		File csv = new File(root, "rtg/33333/" + partition + "/0.csv");
		String time = LocalDateTime.parse(partition, NAME).plusMinutes(minute).format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss"));
		write(csv, read(csv).replaceAll("(" + time + "," + group + ",[^,]*," + graph + ",[^,]*,[^,]*),[^,]*,", "$1," + value + ","));
	}

	static File write(File file, String text) throws IOException {
		file.getParentFile().mkdirs();
		Files.write(file.toPath(), text.getBytes());
		return file;
	}

	static String read(File file) throws IOException {
		return new String(Files.readAllBytes(file.toPath()));
	}

	/**
	 * A propfiles entry for one graph over both partitions; -1 leaves tier, server or instance open.
	 */
	static void propfile(File base, String tier, String server, String instance, int group, int graph) throws IOException {
		write(new File(base, "propfiles/" + group + "_" + graph + ".properties"), "Tier=" + tier + "\nServer=" + server + "\nInstance=" + instance
				+ "\nGroup=" + group + "\nGraph=" + graph + "\nTestRun=33333\nStart=" + P1 + "\nEnd=" + P2 + "\n");
	}
}
