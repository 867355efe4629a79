package com.dorrerio.ml.correlation.rootCauseAnalyzer.graph;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

public class AdjacencyMatrix {

    private static AdjacencyMatrix Instance = new AdjacencyMatrix();

    public static AdjacencyMatrix getInstance() {
        return Instance;
    }

    HashMap<String, Integer> IndexFor = new HashMap<String, Integer>();
    ArrayList<String> OrderedGraphList = new ArrayList<String>();
    Boolean[][] adjacencyMatrix;

    private AdjacencyMatrix() {

    }

    /**
     * Each call appends to the existing names without clearing them. A file that can't be read,
     * or a matrix larger than the index, throws to the caller.
     */
    public void init(String matrixFile, String graphIndex) throws IOException {
        try {
            int index = 0;
            BufferedReader GIndex = new BufferedReader(new FileReader(graphIndex));
            String line;
            while ((line = GIndex.readLine()) != null) {
                OrderedGraphList.add(line.trim());
                // A repeated name keeps its later index here but appears twice in
                // OrderedGraphList, so the two stop lining up.
                IndexFor.put(line.trim(),index++);
            }
            GIndex.close();

        } catch (Exception e) {
            System.out.println("Graph Index File had a problemo");
            throw e;
        }
        // Row i and column j are the names at position i and j of the index file. Cells not
        // written stay null rather than false, for example when split drops trailing empty cells.
        adjacencyMatrix = new Boolean[OrderedGraphList.size()][OrderedGraphList.size()];
        try (BufferedReader matrixRead = new BufferedReader(new FileReader(matrixFile))) {
            String line;
            int i = 0;
            while ((line = matrixRead.readLine()) != null) {
                String[] correlations = line.split(",");
                int j =0;
                // A cell starting with Y or y marks a correlation between row and column
                for(String corr : correlations) {
                    if(corr.startsWith("Y") || corr.startsWith("y"))
                        adjacencyMatrix[i][j++] =true;
                    else
                        adjacencyMatrix[i][j++] = false;
                }
                i++;
            }
            
        } catch (Exception e) {
            System.out.println("Problemo in reading matrix File");
            throw e;
        }

    }

}
