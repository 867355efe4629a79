/*
 * Loads a name index and a CSV matrix into the AdjacencyMatrix from getInstance, checking that
 * names map to their line numbers and that cells read as Booleans. Both init calls with a missing
 * file are expected to throw IOException.
 */
package com.dorrerio.ml.correlation.rootCauseAnalyzer.graph;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class AdjacencyMatrixTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void loadsTheYesCellsOfTheGraphsNamedInTheIndex() throws Exception {
		File index = tmp.newFile(), matrix = tmp.newFile();
		// " GC " is trimmed and, as the second line, gets index 1.
		Files.write(index.toPath(), "CPU\n GC \nMemory\n".getBytes());
		// Y, y and yes read as true; n, N, No and the diagonal - read as false.
		Files.write(matrix.toPath(), "-,Y,n\ny,-,N\nNo,yes,-\n".getBytes());
		AdjacencyMatrix adjacency = AdjacencyMatrix.getInstance();
		adjacency.init(matrix.getPath(), index.getPath());

		assertEquals(1, (int) adjacency.IndexFor.get("GC"));
		assertArrayEquals(new Boolean[][] {{false, true, false}, {true, false, false}, {false, true, false}}, adjacency.adjacencyMatrix);
		// a missing file reaches the caller
		assertThrows(IOException.class, () -> adjacency.init(tmp.getRoot() + "/none.csv", index.getPath()));
		assertThrows(IOException.class, () -> adjacency.init(matrix.getPath(), tmp.getRoot() + "/none.txt"));
	}
}
