/*
 * Builds a table of how strongly spikes in one graph's time series line up with spikes in
 * another's. It first loads per-graph outlier overrides from graphOutlierType.conf. It then
 * collects graph series from every property file in propfiles through ReadRTGMessageFile. For
 * every ordered pair of graphs it finds outliers in both series, and Correlator decides which base
 * spikes have a partner in the other series. Each graph's position in the gd list is its index
 * throughout, naming its output directory, its matrix row and column, and its entry in the
 * GraphInfo file.
 */
package com.dorrerio.ml.correlation.rootCauseAnalyzer.core;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.TreeMap;

import pac1.Bean.ReadRTGMessageFile;

public class MainTest {
    /**
     * args[0] is the base directory for the fixed input and output files; the other output paths
     * come from Alert_paths.properties.
     */
    public static void main(String[] args) throws Exception {
        new ReadRTGMessageFile();
        // Keyed by graph name; handed to every findOutliers_old call so a listed graph uses its
        // own threshold and flag.
        HashMap<String, OutlierThreshold> overrideGT = new HashMap<String, OutlierThreshold>();
        // Opened before any graph is read and closed only at the end of main; receives one line
        // per pair whose correlated share exceeds 65.
        BufferedWriter correlationDBGenerator = new BufferedWriter(new FileWriter(args[0] + "/GraphSpikeCorrelations/correlation_kb.csv"));
        try {
            BufferedReader outlierTypeReader = new BufferedReader(new FileReader(args[0] + "/GraphSpikeCorrelations/graphOutlierType.conf"));
            // first line is a header; entries are "graphName -> flag -> threshold"
            String line = outlierTypeReader.readLine();
            // For example, the entry "G:H -> 1 -> 2.5" maps "G:H" to threshold 2.5 with the flag
            // set. A malformed entry throws, which ends reading, but entries stored before it stay
            // in the map.
            while ((line = outlierTypeReader.readLine()) != null) {
                String[] type = line.split("->");
                // Any positive integer sets the flag; zero or a negative value clears it.
                boolean OGT = Integer.parseInt(type[1].trim()) > 0;
                String graphName = type[0].trim();
                double threshold = Double.parseDouble(type[2].trim());
                overrideGT.put(graphName, new OutlierThreshold(threshold, OGT));
            }
            outlierTypeReader.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        ArrayList<ReadRTGMessageFile.GraphDataDTO> gd = new ArrayList<>();
        File dirr = new File(args[0]+"/propfiles/");
        File []lof=dirr.listFiles();

        // Only regular files are read as property files. listFiles gives no guaranteed order, so
        // graph indices can differ between runs over the same directory.
        for(File f:lof)
        {
            if(f.isFile())
            {


        InputStream ins1 = new FileInputStream(f.getAbsolutePath());
        Properties prop1 = new Properties();
        prop1.load(ins1);
        ins1.close();
        String tier = prop1.getProperty("Tier");
        String srvr = prop1.getProperty("Server");
        String inst = prop1.getProperty("Instance");
        String grp = prop1.getProperty("Group");
        String grph = prop1.getProperty("Graph");
        String test = prop1.getProperty("TestRun");
        String str = prop1.getProperty("Start");
        String ed = prop1.getProperty("End");

        // A value of -1 is rewritten before the lookup: tier becomes ".*", server and instance
        // become empty strings. Tier, Server and Instance must be present, since equals is called
        // on each.
        if (tier.equals("-1")) {
            tier = ".*";
        }
        if (srvr.equals("-1")) {
            srvr = "";
        }
        if (inst.equals("-1")) {
            inst = "";
        }
        ReadRTGMessageFile readFile = new ReadRTGMessageFile();
        // TestRun, Group and Graph must parse as integers; a NumberFormatException here is not
        // caught and ends main.
        readFile.findAndCreateGraphData(tier, srvr, inst, Integer.parseInt(test), str, ed, Integer.parseInt(grp), Integer.parseInt(grph));
        // One property file can add several graphs, appended in the order returned.
        gd.addAll(readFile.getGraphDataDTO());

         }
        }
        File conf2 = new File(args[0]+"/Alert_paths.properties");
        InputStream ins2 = new FileInputStream(conf2);
        Properties prop2 = new Properties();
        prop2.load(ins2);
        ins2.close();

        // gSpike is used as a prefix with the index appended directly, so "/out/" plus index 3
        // gives "/out/3"; it needs its own trailing separator.
        String corr = prop2.getProperty("correlations");
        String gInfo = prop2.getProperty("GraphInfo");
        String gSpike = prop2.getProperty("GraphSpikeCorrelations");

        BufferedWriter DependencyCSVWriter = new BufferedWriter(new FileWriter(corr));
        try {
            // Header row of the matrix: a "*" corner cell, then one column per graph in gd order.
            DependencyCSVWriter.write("*");
            BufferedWriter IntToGraph = new BufferedWriter(new FileWriter(gInfo));
            for (int i = 0; i < gd.size(); i++) {
                IntToGraph.write(i + " : " + gd.get(i).getGraphName() + "\n\n");
                // Graph names are colon-separated; the matrix and logs use only the first two
                // fields, so "A:B:p>q>r" is shown as "A:B". A third field is needed later for the
                // instance lookup.
                String[] BaseGraphName = gd.get(i).getGraphName().split(":");
                String baseGraphName = BaseGraphName[0] + ":" + BaseGraphName[1];
                DependencyCSVWriter.write("," + baseGraphName);
            }
            DependencyCSVWriter.newLine();
            IntToGraph.close();
        } catch (Exception e) {
            e.printStackTrace();
        }

        OutlierDetector outlierDetector = new OutlierDetector();

        // Corr_Val.csv rows are keyed groupId_graphId_groupId_graphId of base and correlated
        // graph, for pairs above 50 percent.
        String head = "key,corr_val";
        String eol = System.getProperty("line.separator");
        BufferedWriter csvWrite = new BufferedWriter(new FileWriter(args[0] + "/Corr_Val.csv"));
        csvWrite.write(head);
        csvWrite.append(eol);

        // Outer loop: graph i is the base and gets one matrix row, one directory and one
        // AllDependents.info.
        for (int i = 0; i < gd.size(); i++) {

            List<Double> dataSet = gd.get(i).getGraphData();

            String dir = gSpike + i;
            File DIR = new File(dir);

            String[] BaseGraphName = gd.get(i).getGraphName().split(":");
            String baseGraphName = BaseGraphName[0] + ":" + BaseGraphName[1];

            DIR.mkdirs();
            BufferedWriter dependencyWriter = null;
            try {
                // First cell of row i is the base name, so the row lines up with the header's
                // columns.
                DependencyCSVWriter.write(baseGraphName);
                dependencyWriter = new BufferedWriter(new FileWriter(gSpike + i + "/AllDependents.info"));
                dependencyWriter.write("Base Graph = " + baseGraphName + "\n\n");
            } catch (Exception e) {
                e.printStackTrace();
            }

            // Base outliers are found once per base; the correlated graph's outliers are
            // recomputed inside the inner loop for every base.
            Outliers outliersA = outlierDetector.findOutliers_old(BaseGraphName[0] + ":" + BaseGraphName[1], dataSet, overrideGT);
            dependencyWriter.write("\n Base Graph Threshold = " + outliersA.Threshold + "\n\n");
            String baseIns = "";
            // The third name field is split on '>', and its third piece is kept, so "p>q>r" gives
            // "r"; with fewer pieces the value stays empty.
            String vector[] = BaseGraphName[2].split(">");
            if (vector.length>2) {
                baseIns = vector[2];
            }

            for (int j = 0; j < gd.size(); j++) {
                // The diagonal cell is written as "-" so every row keeps one cell per column.
                if (i == j) {
                    DependencyCSVWriter.write(",-");
                    continue;
                }
                List<Double> dataSet_two = gd.get(j).getGraphData();

                String[] CorrGraphName = gd.get(j).getGraphName().split(":");
                String corrgraphName = CorrGraphName[0] + ":" + CorrGraphName[1];

                String corrIns = "";
                String vector2[] = CorrGraphName[2].split(">");
                if (vector2.length>2) {
                    corrIns = vector2[2];
                }

                String key = gd.get(i).getgDTO().getGroupId() + "_" + gd.get(i).getgDTO().getGraphId() + "_" +  gd.get(j).getgDTO().getGroupId() + "_" + gd.get(j).getgDTO().getGraphId();
                Outliers outliersB = outlierDetector.findOutliers_old(corrgraphName, dataSet_two, overrideGT);

                Correlator compareIndexOutlier = new Correlator();

                double shift_threshold = 10.0;
                double polarity_threshold = 0.01;

                // Per-pair log at gSpike + i + "/i_j.txt", e.g. base 2 against 5 gives
                // ".../2/2_5.txt".
                String NameOftheFile = gSpike + i + "/" + i + "_" + j + ".txt";
                try {
                    // Sentinels: zenith tracks the largest base value among unmatched spikes,
                    // nadir the smallest among matched ones; each keeps its extreme start value if
                    // no spike of that kind occurs.
                    double zenith_of_non_corr = -Double.MAX_VALUE;
                    double nadir_of_corr = Double.MAX_VALUE;
                    BufferedWriter spikeLogger = new BufferedWriter(new FileWriter(NameOftheFile));
                    String typeA = " (Minima)", typeB = " (Minima)";
                    if (outliersA.polarity_type) {
                        typeA = " (Maxima)";
                    }
                    if (outliersB.polarity_type) {
                        typeB = " (Maxima)";
                    }
                    spikeLogger.write("Base Graph : " + baseGraphName + " Range : " + outliersA.range + typeA + "\n");
                    spikeLogger.write("Corr Graph : " + corrgraphName + " Range : " + outliersB.range + typeB + "\n");
                    spikeLogger.write("Base Graph Threshold : " + outliersA.Mean + " + " + outliersA.Variance + " = " + outliersA.Threshold + "\n");
                    spikeLogger.write("Corr Graph Threshold : " + outliersB.Mean + " + " + outliersB.Variance + " = " + outliersB.Threshold + "\n");

                    spikeLogger.write("\n==============================\n");

                    // corrs maps each base spike index to its matched index in the other series,
                    // or -1 when none was found; the TreeMap logs spikes in ascending index order.
                    CorrelationMetrics CorrM = compareIndexOutlier.getAllSpikeCorrelations(outliersA, outliersB, dataSet, dataSet_two);
                    TreeMap<Integer, Integer> spikeCorr = CorrM.corrs;
                    int count_corr = 0, count_non_corr = 0;
                    for (Map.Entry<Integer, Integer> spike : spikeCorr.entrySet()) {
                        spikeLogger.write(spike.getKey() + " : " + spike.getValue() + "\n");
                        // The logged window runs from key-5, clamped at 0, up to key+4, clipped at
                        // the series end; key 3 shows indices 0 to 7, key 20 shows 15 to 24. The
                        // spike itself is wrapped in > <.
                        int init = spike.getKey() - 5 > 0 ? spike.getKey() - 5 : 0;
                        spikeLogger.write(" BaseVals : [");

                        for (int possibleVals = init; possibleVals < (spike.getKey() + 5) && possibleVals < dataSet.size(); possibleVals++) {
                            if (possibleVals == spike.getKey()) {
                                spikeLogger.write(">" + dataSet.get(possibleVals) + "< ");
                            } else {
                                spikeLogger.write(dataSet.get(possibleVals) + " ");
                            }
                        }
                        spikeLogger.write("]\n");

                        if (spike.getValue() != -1) {
                            double val = dataSet.get(spike.getKey());
                            spikeLogger.write(val + " : " + dataSet_two.get(spike.getValue()) + " Found [");

                            // The second window uses the base spike's indices, not the matched
                            // index, so the marked value is the other series at the base position.
                            for (int possibleVals = init; possibleVals < (spike.getKey() + 5) && possibleVals < dataSet_two.size(); possibleVals++) {
                                if (possibleVals == spike.getKey()) {
                                    spikeLogger.write(">" + dataSet_two.get(possibleVals) + "< ");
                                } else {
                                    spikeLogger.write(dataSet_two.get(possibleVals) + " ");
                                }
                            }
                            spikeLogger.write("]\n");
                            if (val < nadir_of_corr) {
                                nadir_of_corr = val;
                            }

                            count_corr++;
                        } else {
                            count_non_corr++;
                            double val = dataSet.get(spike.getKey());
                            spikeLogger.write(dataSet.get(spike.getKey()) + " : Not Found [ ");

                            for (int possibleVals = init; possibleVals < (spike.getKey() + 5) && possibleVals < dataSet_two.size(); possibleVals++) {
                                if (possibleVals == spike.getKey()) {
                                    spikeLogger.write(">" + dataSet_two.get(possibleVals) + "< ");
                                } else {
                                    spikeLogger.write(dataSet_two.get(possibleVals) + " ");
                                }
                            }
                            spikeLogger.write("]\n");

                            if (val > zenith_of_non_corr) {
                                zenith_of_non_corr = val;
                            }
                        }
                        spikeLogger.write("-------------------\n\n");
                    }

                    double Threshold = -1;
                    // The midpoint is taken only when both matched and unmatched spikes exist;
                    // zenith 40 and nadir 60 give 50, otherwise it stays -1.
                    if (zenith_of_non_corr != -Double.MAX_VALUE && nadir_of_corr != Double.MAX_VALUE) {
                        Threshold = (zenith_of_non_corr + nadir_of_corr)/2;
                    }

                    spikeLogger.write("zenith of Non-Corr : " + zenith_of_non_corr + " \n");
                    spikeLogger.write("Nadir of Corr : " + nadir_of_corr + "\n");
                    spikeLogger.write("Threshold : " + Threshold + "\n");

                    int total = count_corr + count_non_corr;
                    spikeLogger.write("Total Count : " + total + "\n");
                    double corr_perc = 0;
                        if (total != 0) {
                            // The division is on ints before widening, so the result is a whole
                            // number: 2 matched of 3 gives 200/3 = 66, stored as 66.0, which
                            // passes the 65 cut below.
                            corr_perc = (count_corr * 100) / (total);
                            // strongly correlated pairs go into the correlation knowledge base
                            if(corr_perc>65){
                                // Same group_graph format as the keys in Corr_Val.csv.
                                String baseGIds = gd.get(i).getgDTO().getGroupId() + "_" + gd.get(i).getgDTO().getGraphId();
                                String corrGIds = gd.get(j).getgDTO().getGroupId() + "_" + gd.get(j).getgDTO().getGraphId();
                                correlationDBGenerator.write(baseGIds+"_"+corrGIds+","+corr_perc+"\n");
                            }
                            spikeLogger.write("Correlated Count : " + count_corr + " (" + corr_perc + "%)\n");
                            spikeLogger.write("Non-Correlated Count : " + count_non_corr + " (" + ((count_non_corr * 100) / (total)) + "%)\n");
                        }

                    // The matrix cell is written even when no spikes were found, with corr_perc
                    // left at 0.
                    DependencyCSVWriter.write(", CorrPerc : " + corr_perc);
                    spikeLogger.close();

                    // Above 50 percent the pair goes to AllDependents.info and Corr_Val.csv; only
                    // above 65 does it also reach the knowledge base, so a pair at 60 appears in
                    // the first two only.
                    if (corr_perc > 50) {
                        dependencyWriter.write("\n Corr Graph Threshold = " + outliersB.Threshold + "\n\n");
                        dependencyWriter.write(j + ") " + corrgraphName + " : " + corr_perc + "% \t Avg. Shift : " + CorrM.shift + "\n");
                        try {
                            csvWrite.write(key + "," + corr_perc);
                            csvWrite.append(eol);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            // Ends row i of the matrix after all columns, diagonal included.
            DependencyCSVWriter.newLine();
            try {
                dependencyWriter.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
                // The buffered writers must be closed for their remaining output to be flushed to
                // disk.
                csvWrite.close();
        DependencyCSVWriter.close();
        correlationDBGenerator.close();
    }
}
