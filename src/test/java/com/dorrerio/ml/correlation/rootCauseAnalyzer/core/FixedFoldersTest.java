/*
 * Runs CorrTest and LoadTest, which use absolute paths under /home/netstorm, on series written
 * with TestRun.series, and reads their text reports. keep must be called on every such path before
 * the program runs. It records the file's bytes, or null if the file is absent, and any parent
 * folders it has to create. restore runs after each test, deepest folders last to be needed first.
 * written returns only the text a run appended to a kept file.
 */
package com.dorrerio.ml.correlation.rootCauseAnalyzer.core;

import static com.dorrerio.ml.correlation.rootCauseAnalyzer.core.TestRun.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * CorrTest and LoadTest, which read and write folders fixed in their code. What the files held
 * before is put back afterwards, and the folders made here are removed.
 */
public class FixedFoldersTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();
	/**
	 * A null value means the file did not exist, so restore deletes it rather than rewriting it.
	 */
	private final Map<File, byte[]> before = new HashMap<>();
	private final List<File> made = new ArrayList<>();

	private File keep(String path) throws IOException {
		File file = new File(path);
		// This climbs from the parent until it finds a folder that exists. It must run before
		// mkdirs below, or every folder would already exist and none would be recorded.
		for (File dir = file.getParentFile(); !dir.exists(); dir = dir.getParentFile())
			made.add(dir);
		file.getParentFile().mkdirs();
		before.put(file, file.exists() ? Files.readAllBytes(file.toPath()) : null);
		return file;
	}

	/**
	 * What the program added to the file.
	 */
	private String written(File file) throws IOException {
		return read(file).substring(before.get(file) == null ? 0 : before.get(file).length);
	}

	@After
	public void restore() throws IOException {
		for (Map.Entry<File, byte[]> kept : before.entrySet())
			if (kept.getValue() == null)
				kept.getKey().delete();
			else
				Files.write(kept.getKey().toPath(), kept.getValue());
		// Longer paths first, so each child folder is deleted before its parent; File.delete does
		// not remove a folder that still has entries.
		made.sort((a, b) -> b.getPath().length() - a.getPath().length());
		for (File dir : made)
			dir.delete();
	}

	@Test
	public void corrTestReportsTheGcSpikesThatCpuFollows() throws Exception {
		// Both series have 64 values with spikes 40 above their base: at 8 and 40 in one, at 9 and
		// 40 in the other. The report is expected to pair 8 with 9 and 40 with 40.
		write(keep("/home/netstorm/GData/16.txt"), series(64, 30, 8, 40));
		write(keep("/home/netstorm/GData/184.txt"), series(64, 20, 9, 40));
		File report = keep("/home/netstorm/GData/Tenured_CPU.txt");
		CorrTest.main(new String[0]);

		String text = read(report);
		assertTrue(text, text.contains("\n8 : 9\n") && text.contains("\n40 : 40\n"));
		assertTrue(text.contains("Correlated Count : 2 (100.0%)\nNon-Correlated Count : 0 (0%)\n"));
	}

	@Test
	public void loadTestAppendsAReportForEachComparedSeries() throws Exception {
		File dir = new File(tmp.getRoot(), "Data/T1/run1");
		write(new File(dir, "0.txt"), series(64, 100, 8, 40));
		write(new File(dir, "1.txt"), series(64, 60, 8, 41));
		write(new File(dir, "2.txt"), series(64, 50, 25));
		// The properties point Data at the temporary Data folder and give the run folder the graph
		// name Response Time that the report prints.
		File props = write(tmp.newFile(), "Data=" + tmp.getRoot() + "/Data\n" + dir.getAbsolutePath() + "=Response Time\n");
		File corr1 = keep("/home/netstorm/Desktop/Corrs/corr_1.txt"), corr2 = keep("/home/netstorm/Desktop/Corrs/corr_2.txt");
		// corr_3 is kept though not checked, so whatever LoadTest writes there is also put back.
		keep("/home/netstorm/Desktop/Corrs/corr_3.txt");
		LoadTest.main(new String[] {props.getPath()});

		String one = written(corr1), two = written(corr2);
		assertTrue(one, one.startsWith(dir.getAbsolutePath() + " :::") && one.contains("Corr Graph : Response Time"));
		assertTrue(one.contains("\n8 : 8\n") && one.contains("Correlated Count : 2 (100.0%)"));
		assertTrue(two, two.contains("\n8 : -1\n") && two.contains("Correlated Count : 0 (0.0%)\nNon-Correlated Count : 1 (100%)\n"));
	}

	@Test
	public void loadTestClosesASeriesFileAlsoWhenALineIsNoNumber() throws Exception {
		File good = write(tmp.newFile(), "1\n"), bad = write(tmp.newFile(), "1\nx\n"), fds = new File("/proc/self/fd");
		// /proc/self/fd lists the open descriptors of this JVM, so an equal count after both reads
		// shows that each file was closed, including the one whose second line throws.
		int open = fds.list().length;
		LoadTest.getDataFromFile(good.getPath());
		try {
			LoadTest.getDataFromFile(bad.getPath());
		} catch (NumberFormatException expected) {
		}
		assertEquals(open, fds.list().length);
	}
}
