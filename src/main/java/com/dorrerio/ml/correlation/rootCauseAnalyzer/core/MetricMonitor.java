/*
 * Finds which monitored metrics spike together around given times and writes the evidence to files
 * under a base directory. The main entry point reads anomaly timestamps per vector from a CSV. It
 * turns each one into a time window using minute offsets from an optional properties file, then
 * hands each window to getRelatedMetric. The test entry point instead takes one fixed window from
 * the properties file and runs it for every name pair a utility returns. getRelatedMetric loads
 * each active partition's graph series, writes per-graph CSVs, runs outlier detection on each
 * series and pools outlier positions per server. It then scans those positions in windows of about
 * five points, logs which graphs peak together, and returns the co-peaking graph-id sets cut into
 * chunks.
 */
package com.dorrerio.ml.correlation.rootCauseAnalyzer.core;

import Cav.ML.Utility.TimeMorpher;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Properties;

import pac1.Bean.ReadRTGMessageFile;

/**
 * Holds only static methods and no fields, so separate calls share nothing except the files
 * written under the base directory.
 */
public class MetricMonitor {

    /**
     * args[0] is the base directory holding anomalousVector.csv and, optionally, properties.conf.
     * Each vector in the CSV gets one getRelatedMetric call, in the CSV's first-seen order, and
     * the returned chunks are not used here.
     */
    public static void main(String[] args) throws IOException, ParseException {
        String testRun = "33333", dateFormat = "MM/dd/yyyy HH:mm:ss", startMin = "30", endMin = "10";
        String path = args[0] + "/anomalousVector.csv";
        BufferedReader br = null;
        LinkedHashMap<String, String> vectorTimeStamp = new LinkedHashMap<>();

        try {
            System.out.println("Processing File: " + path);
            br = new BufferedReader(new FileReader(path));
            // The first line is read and dropped so a header row is never taken as data.
            String line = br.readLine();
            while ((line = br.readLine()) != null) {
                String[] data = line.trim().split(",");
                // Column 1 is the key and column 0 is the timestamp. A repeated key keeps its
                // first position but takes the last timestamp. A line without both is passed over.
                if (data.length < 2) {
                    continue;
                }
                vectorTimeStamp.put(data[1],data[0]);
            }
            br.close();
        } catch (Exception e) {
            // A missing or unreadable CSV is only reported; the loop below then runs over whatever
            // was read before the failure, possibly nothing.
            e.printStackTrace();
        }


        // When properties.conf exists, all four keys must be present because each value is trimmed
        // straight away; when the file is absent, the defaults from the first line stay in force.
        File f = new File(args[0] + "/properties.conf");
        if (f.isFile()) {
            InputStream ins1 = new FileInputStream(f.getAbsolutePath());
            Properties prop1 = new Properties();
            prop1.load(ins1);
            ins1.close();
            testRun = prop1.getProperty("TestRun").trim();
            startMin = prop1.getProperty("startMin").trim();
            endMin = prop1.getProperty("endMin").trim();
            dateFormat = prop1.getProperty("dateFormat").trim();
        }

        String interval = "NA";
        for (String vector : vectorTimeStamp.keySet()) {
            // The CSV timestamp must match dateFormat, which comes from properties.conf when that
            // file is present.
            long tMillis = TimeMorpher.dateToMillis(vectorTimeStamp.get(vector), dateFormat);
            // The window ends endMin minutes after the anomaly and starts startMin minutes before
            // that end. With the defaults 30 and 10, an anomaly at 12:00:00 gives 11:40:00 to
            // 12:10:00.
            long emilli = tMillis +(60 * Integer.parseInt(endMin)*1000);
            long smilli = emilli -(60 * Integer.parseInt(startMin)*1000);


            // The interval text is only printed; the numeric bounds are what getRelatedMetric
            // receives.
            interval = TimeMorpher.millisToDate(smilli, "MM-dd-yyyy_HH-mm-ss") + "_" + TimeMorpher.millisToDate(emilli, "MM-dd-yyyy_HH-mm-ss");

            System.out.println("Running For:"+interval);
            /* Get Metrics data */
            getRelatedMetric(args[0], smilli, emilli, 10000, 10, Integer.parseInt(testRun), 3, 6, vector);
        }
        System.out.println("---END---");
    }


    /**
     * Runs one fixed window, given as epoch milliseconds by startMilli and endMilli, for every
     * entry the utility returns for that test run and window. Without properties.conf the map
     * stays empty and only the final line is printed.
     */
    public static void mainTest(String[] args) throws IOException {
        String testRun = "33333", dateFormat = "MM/dd/yyyy HH:mm:ss", startMin = "30", endMin = "10";
        String smilli = "", emilli = "";
        HashMap<String, String> servertierNames = new HashMap<>();

        File f = new File(args[0] + "/properties.conf");
        if (f.isFile()) {
            InputStream ins1 = new FileInputStream(f.getAbsolutePath());
            Properties prop1 = new Properties();
            prop1.load(ins1);
            ins1.close();
            testRun = prop1.getProperty("TestRun").trim();
            smilli = prop1.getProperty("startMilli").trim();
            emilli = prop1.getProperty("endMilli").trim();
            dateFormat = prop1.getProperty("dateFormat").trim();

            servertierNames = Utils.getAllServerTierByMillis(Integer.parseInt(testRun), Long.parseLong(smilli.trim()), Long.parseLong(emilli.trim()));
        }

        String interval = "NA";
        for (String vector : servertierNames.keySet()) {
            long emilli_ = Long.parseLong(emilli);
            long smilli_ = Long.parseLong(smilli);
            String vecName = servertierNames.get(vector) + ">" + vector;


            interval = TimeMorpher.millisToDate(smilli_, "MM-dd-yyyy_HH-mm-ss") + "_" + TimeMorpher.millisToDate(emilli_, "MM-dd-yyyy_HH-mm-ss");

            System.out.println("Running For:"+interval);
            /* Get Metrics data */
            getRelatedMetric(args[0], smilli_,emilli_ , 10000, 10, Integer.parseInt(testRun), 3, 6, vecName);

        }
        System.out.println("---END---");
    }

    /**
     * smilli and emilli bound the window inclusively. subListSize sets the chunk size of the
     * result, and txnSize caps the ids kept per co-peak window, with no cap when it is zero or
     * less. dSupport and vSupport go unchanged to the outlier detector, and vector selects the
     * graphs read. The result holds the co-peak id sets of all partitions and servers in the order
     * found.
     */
    public static ArrayList<ArrayList<ArrayList<String>>> getRelatedMetric(String DirPath, long smilli, long emilli, int subListSize, int txnSize, int testRun, int dSupport, int vSupport,String vector) throws IOException {
        // Nothing in this method adds to this map before it is passed to each findOutliers call.
        HashMap<String, OutlierThreshold> OverrideGroundTruths = new HashMap<>();
        ArrayList<ArrayList<String>> relatedMetric = new ArrayList<>();
        ArrayList<ArrayList<ArrayList<String>>> relatedMetricList = new ArrayList<>();
        ArrayList<String> partition = new ArrayList<>();
        HashMap<String, Integer> OutliersCountMap = new HashMap<>();
        /* Get all partition */
        partition = Utils.getActivePartitionByMillis(testRun, smilli, emilli);

        /* Get all outliers for given milli */
        System.out.println("Partition List::" + partition);
        for (int partitionIdx = 0; partitionIdx < partition.size(); partitionIdx++) {
            System.out.println("Partition:" + partition.get(partitionIdx));
            HashMap<String, HashMap<String, ArrayList<Outliers>>> allOutliers = new HashMap<>();
            // Keyed by the graph's index in gd and holding the series sent to outlier detection;
            // the peak dump reads a peak's neighbours from it.
            LinkedHashMap<Integer, List<Double>> gdIdgraphData = new LinkedHashMap<>();
            ArrayList<ReadRTGMessageFile.GraphDataDTO> gd = new ArrayList<>();
            ReadRTGMessageFile readFile = new ReadRTGMessageFile();
            // The same partition is passed as both bounds, so each call reads graph data for this
            // vector from that one partition.
            readFile.findAndCreateGraphData(vector,"","", testRun, partition.get(partitionIdx),partition.get(partitionIdx), -1, -1);
            gd.addAll(readFile.getGraphDataDTO());
            // Positions in this list line up with each graph's value and count lists, which the
            // CSV loop below relies on.
            ArrayList<Long> timeStampList = readFile.getTimeStampArray();
            // Keeps only in-window timestamps in order, so its position k matches position k of
            // every series built below; peak times are looked up by that position.
            ArrayList<Long> filteredTimeStamp = new ArrayList<>();

            for (int j=0; j < timeStampList.size();j++) {
                if (timeStampList.get(j) >= smilli && timeStampList.get(j) <= emilli) {
                    filteredTimeStamp.add(timeStampList.get(j));
                }
            }

            /* Write File Important Graph name and it's number
             * Create Metric Data Directories */
            File GSDir = new File(DirPath + "/GraphSpikeCorrelations");
            GSDir.mkdir();
            // Graph.info is rewritten for each partition, so after the run it lists the graphs of
            // the last partition. Each index matches the GID printed in the reverse-lookup output.
            String gInfo = DirPath + "/GraphSpikeCorrelations/Graph.info";
            try {
                BufferedWriter IntToGraph = new BufferedWriter(new FileWriter(gInfo));
                for (int i = 0; i < gd.size(); i++) {
                    IntToGraph.write(i + " : " + gd.get(i).getGraphName() + "\n\n");
                }
                IntToGraph.close();
            } catch (Exception e) {
                e.printStackTrace();
            }

            /* if  Metric Data found than only process */
            if (gd.size() != 0) {

                // With no graphs, nothing beyond Graph.info is written and no rows are added for
                // this partition.
                OutlierDetector outlierDetector = new OutlierDetector();
                int n = gd.get(0).getGraphData().size();
                for (int i = 0; i < gd.size(); i++) {
                    List<Double> dataSet = new ArrayList<Double>();
                    // Graph names are colon-separated with at least three fields. The third field
                    // is a '>'-separated vector whose first part names the directory and whose
                    // second part names the file.
                    String[] gGV = gd.get(i).getGraphName().split(":");
                    String[] Vector = gGV[2].split(">");
                    String grpGraphId = gd.get(i).getgDTO().getGroupId() + "_" + gd.get(i).getgDTO().getGraphId();
                    String fileName = grpGraphId + "_" + Vector[1];
                    int checkId = gd.get(i).getgDTO().getGroupId();

                    // For these two group ids, the fourth vector part is added to the file name as
                    // well.
                    if (checkId == 10245 || checkId == 10242) {
                        fileName = fileName + "_" + Vector[3];
                    }

                    String Filepath = DirPath + "/rtgData/" + grpGraphId + "/" + Vector[0];
                    BufferedWriter csvW = null;
                    File F = new File(Filepath);
                    F.mkdirs();
                    F = new File(Filepath + "/" + fileName + ".csv");
                    try {
                        // An existing CSV is appended to, so runs or partitions that write the
                        // same graph add rows rather than replace them.
                        if (!F.exists()) {
                            F.createNewFile();
                            csvW = new BufferedWriter(new FileWriter(F.getAbsolutePath()));
                        } else {
                            csvW = new BufferedWriter(new FileWriter(F.getAbsolutePath(), true));
                        }

                        System.out.println("Writing File: " + F.getAbsolutePath());
                        // j walks the full timestamp list and skips out-of-window points, so it
                        // can index the graph's value and count lists directly.
                        for (int j = 0; j < timeStampList.size(); j++) {
                            if (timeStampList.get(j) < smilli || timeStampList.get(j) > emilli) {
                                continue;
                            }

                            Double gVal = gd.get(i).getGraphData().get(j);
                            long count = gd.get(i).getCountData().get(j);
                            csvW.write(TimeMorpher.millisToDate(timeStampList.get(j), "MM/dd/yyyy HH:mm:ss") + "," + gVal + "," + count);
                            csvW.newLine();
                            // NaN, infinite and negative values still go into the CSV but enter the
                            // series passed to outlier detection as NaN, so that position j of the
                            // series stays the j-th in-window timestamp.
                            if (gVal.isNaN() || gVal.isInfinite() || gVal < 0) {
                                dataSet.add(Double.NaN);
                                continue;
                            }
                            // A point aggregated over several samples is reduced to a per-sample
                            // average: value 120 with count 4 enters the series as 30, while the
                            // CSV keeps 120.
                            if (count > 1) {
                                gVal = gVal / count;
                            }

                            dataSet.add(gVal);
                        }

                        csvW.close();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    // n is overwritten for every graph, so the window scan below uses the series
                    // length of the last graph in gd.
                    n = dataSet.size();
                    gdIdgraphData.put(i, dataSet);
                    String groupIDgraphId = gd.get(i).getgDTO().getGroupId() + "_" + gd.get(i).getgDTO().getGraphId();

                    /* Detect Outliers with Data */
                    String[] BaseGraphName = gd.get(i).getGraphName().split(":");
                    // The detector gets only the first two name fields, without the vector,
                    // together with this graph's series.
                    Outliers outliersA = outlierDetector.findOutliers(BaseGraphName[0] + ":" + BaseGraphName[1], dataSet, OverrideGroundTruths, dSupport, vSupport);
                    // GID ties this result back to index i in gd and gdIdgraphData.
                    outliersA.GID = i;

                    String[] vectorArr = BaseGraphName[2].split(">");
                    if (vectorArr.length >= 2) {
                        // Graphs are pooled by the first two vector parts, so further parts do not
                        // split the group.
                        String server = vectorArr[0] + ">" + vectorArr[1];

                        if (!allOutliers.containsKey(server)) {
                            allOutliers.put(server, new HashMap<>());
                        }

                        if (!allOutliers.get(server).containsKey(groupIDgraphId)) {
                            allOutliers.get(server).put(groupIDgraphId, new ArrayList<>());
                        }

                        allOutliers.get(server).get(groupIDgraphId).add(outliersA);
                    }
                }

                /* Data Has been Stored */

                HashMap<Integer, ArrayList<Integer>> pos;

                // Each server is handled on its own: pos, countMap and the reverse-lookup files
                // are per server, while relatedMetric collects rows across all servers and
                // partitions.
                for (String server : allOutliers.keySet()) {
                    HashMap<String, ArrayList<Outliers>> allMetrics = allOutliers.get(server);
                    // pos maps a series position to the GIDs of each graph of this server with an
                    // outlier there; a graph is listed once per outlier position.
                    pos = new HashMap<>();

                    /* Collect outlier positions per metric */
                    for (String metric : allMetrics.keySet()) {
                        int outliersFound = 0;
                        /* find peaks */
                        for (Outliers out : allMetrics.get(metric)) {
                            for (int p : out.getIndices()) {

                                if (!pos.containsKey(p)) {
                                    pos.put(p, new ArrayList<>());
                                }
                                pos.get(p).add(out.GID);
                            }
                            outliersFound += out.getIndices().size();
                        }
                        if (outliersFound == 0) {
                            continue;
                        }

                        /* Outlier Count Map
                         * Key: vector,metric
                         * Value: count of outliers in metric
                         * */
                        String KeyCountMap = server.replace(">",",") + "," + metric;
                        // Only the first count for a key is kept, so a later partition with the
                        // same server and metric leaves it unchanged.
                        if (!OutliersCountMap.containsKey(KeyCountMap)) {
                            OutliersCountMap.put(KeyCountMap, outliersFound);
                        }
                    }

                    /* Perform Reverse Lookup (window = 5) */
                    try {
                        File Dir = new File(DirPath + "/" + "reverseOut");
                        Dir.mkdir();
                        // Both output files are opened in append mode, one pair per server, so the
                        // results of every partition and run accumulate in them.
                        BufferedWriter bw = new BufferedWriter(new FileWriter(Dir + "/" + "reverseout-" + server.replace(">", "_") + ".out", true));
                        int start = 0, end = 0;
                        BufferedWriter bwPeakData = new BufferedWriter(new FileWriter(Dir + "/" + "PeakDatareverseout-" + server.replace(">", "_") + ".out", true));

                        HashMap<String, Integer> countMap = new HashMap<>();

                        // Windows cover positions 0-5, then 6-10, 11-15 and so on. The last one
                        // reaches past n - 1, so with n = 23 the windows end at 25.
                        for (int p = 5; p - 4 < n; p += 5) {
                            // The graph ids that have an outlier in this window.
                            HashSet<String> metricRow = new HashSet<>();

                            /* pick 5 points at a time */

                            /* Find Outlier in given window */
                            start = p - 5 > 0 ? p - 4 : 0;
                            end = p;


                            // A position with no entry in pos writes nothing.
                            for (int i = start; i <= end; i++) {
                                ArrayList<Integer> ans = pos.get(i);
                                if (ans != null) {
                                    // Position i indexes the in-window timestamps, the same
                                    // positions the series were built from.
                                    String peakTime = TimeMorpher.millisToDate(filteredTimeStamp.get(i), "MM/dd/yyyy HH:mm:ss");
                                    bw.write("\n---------" + peakTime + " [" + i + "] ---------\n");
                                    for (Integer met : ans) {
                                        String GName = gd.get(met).getGraphName();
                                        String[] GrpGraphVector = GName.split(":");
                                        String GrpGraphName = GrpGraphVector[0] + "_" + GrpGraphVector[1];
                                        String ID = gd.get(met).getgDTO().getGroupId() + "_" + gd.get(met).getgDTO().getGraphId();
                                        String gName = GrpGraphName + "[" + ID + "]";
                                        bw.write(gName + ",");

                                        /* For Peak Level Outlier*/
                                        metricRow.add(ID);

                                        // countMap counts, per labelled graph, how many outlier
                                        // positions of this server it appears at across all
                                        // windows.
                                        if (countMap.containsKey(gName)) {
                                            countMap.put(gName, countMap.get(gName) + 1);
                                        } else {
                                            countMap.put(gName, 1);
                                        }

                                        List<Double> data = gdIdgraphData.get(met);
                                        // The dump shows up to five points before the peak and
                                        // four after, clipped to the series: for i = 7 in a
                                        // 23-point series that is positions 2 to 11, with 7
                                        // marked.
                                        int st = i - 5 > 0 ? i - 5 : 0;
                                        int nd = i + 5 < data.size() ? i + 5 : data.size();

                                        bwPeakData.write(GName + " | Peak@ " + peakTime + " [" + i + "]\n[ ");

                                        for (int j = st; j < nd; j++) {
                                            if (j == i) {
                                                bwPeakData.write(" >" + String.format("%.4f", data.get(j)) + "< ");
                                            } else {
                                                bwPeakData.write(" " + String.format("%.4f", data.get(j)) + " ");
                                            }
                                        }
                                        bwPeakData.write(" ]\n\n");
                                    }
                                    bwPeakData.write("\n==================================\n\n");
                                }
                            }

                            bw.write("\n");
                            // Each window with any outlier adds one row of the distinct graph ids
                            // seen there. When the row is cut to txnSize, it keeps the first ids
                            // in the set's iteration order, not the earliest by position or time.
                            if (metricRow.size() > 0) {
                                ArrayList<String> txn = new ArrayList<>(metricRow);
                                if (txn.size() > txnSize && txnSize > 0)
                                    relatedMetric.add(new ArrayList<>(txn.subList(0, txnSize)));
                                else
                                    relatedMetric.add(txn);
                            }
                        }

                        // The summary lists graphs counted more than twice, that is, at three or
                        // more outlier positions for this server.
                        bw.write("\n\nOverall Metric Count [>2]:\n");
                        for (String metric : countMap.keySet()) {
                            int count = countMap.get(metric);
                            if (count > 2) {
                                bw.write(metric + ":" + count + ",");
                            }
                        }

                        bw.close();
                        bwPeakData.close();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }

        System.out.println("Reverse Run Completed!");
        // Every chunk holds subListSize rows except the last: 25,000 rows with 10,000 give 10,000,
        // 10,000 and 5,000. subListSize must be positive when any row exists, since otherwise
        // start would never advance.
        for (int start = 0; start < relatedMetric.size(); start += subListSize) {
            int end = Math.min(start + subListSize, relatedMetric.size());
            relatedMetricList.add(new ArrayList<>(relatedMetric.subList(start, end)));
        }
        System.out.println("relatedMetricList::" + relatedMetricList.size() + "|relatedMetric::" + relatedMetric.size());
        for (int i = 0; i < relatedMetricList.size(); i++) {
            System.out.println("relatedMetricList[" + i + "]::" + relatedMetricList.get(i).size());
        }
        // Each chunk is a new list, so later changes to relatedMetric would not show in the
        // returned chunks.
        return relatedMetricList;
    }
}
