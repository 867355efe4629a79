package pac1.Bean;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.TreeSet;
import java.util.regex.Pattern;

/**
 * Stand-in for the monitoring product's reader of a test run's metric data. It reads the CSV
 * sequence files that SessionReportData finds: after a header line, rows
 * time,groupId,groupName,graphId,graphName,vector,value,count with time as yyyy-MM-dd HH:mm:ss
 * local time and vector as Tier>Server>Instance.
 */
public class ReadRTGMessageFile {

	private static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");

	private ArrayList<GraphDataDTO> graphDataDTO = new ArrayList<GraphDataDTO>();
	private ArrayList<Long> timeStampArray = new ArrayList<Long>();

	/**
	 * Keeps the rows of the partitions from startPartition to endPartition whose group and graph
	 * match (-1 matches any) and whose vector matches tier>server>instance as a regular expression,
	 * optionally followed by more '>' parts. An empty part stands for any single part, and empty
	 * parts at the end are left out.
	 */
	public void findAndCreateGraphData(String tier, String server, String instance, int testRun, String startPartition, String endPartition, int groupId, int graphId) throws IOException {
		String[] parts = {tier, server, instance};
		int last = parts.length;
		while (last > 0 && parts[last - 1].isEmpty())
			last--;
		StringBuilder vector = new StringBuilder(last == 0 ? ".*" : "");
		for (int i = 0; i < last; i++)
			vector.append(i > 0 ? ">" : "").append(parts[i].isEmpty() ? "[^>]*" : parts[i]);
		Pattern pattern = Pattern.compile(vector + "(>.*)?");

		SessionReportData session = new SessionReportData(testRun);
		LinkedHashMap<String, GraphDataDTO> series = new LinkedHashMap<String, GraphDataDTO>();
		TreeSet<Long> times = new TreeSet<Long>();
		for (Long partition : session.getAvailableSessionList()) {
			if (partition < Long.parseLong(startPartition) || partition > Long.parseLong(endPartition))
				continue;
			File dir = session.partitionDir(String.valueOf(partition));
			for (int sequence : session.getPartitionDataPropertiesOfPartition(String.valueOf(partition), false).getArrPartitionSequenceFileList()) {
				List<String> lines = Files.readAllLines(new File(dir, sequence + ".csv").toPath());
				for (String line : lines.subList(1, lines.size())) {
					String[] row = line.split(",");
					int group = Integer.parseInt(row[1].trim()), graph = Integer.parseInt(row[3].trim());
					String vec = row[5].trim();
					if ((groupId != -1 && group != groupId) || (graphId != -1 && graph != graphId) || !pattern.matcher(vec).matches())
						continue;
					String key = group + ":" + graph + ":" + vec;
					if (!series.containsKey(key))
						series.put(key, new GraphDataDTO(row[2].trim() + ":" + row[4].trim() + ":" + vec, group, graph));
					GraphDataDTO dto = series.get(key);
					long time = LocalDateTime.parse(row[0].trim(), TIME).atZone(ZoneId.systemDefault()).toInstant().toEpochMilli();
					times.add(time);
					dto.rows.put(time, row);
				}
			}
		}
		timeStampArray = new ArrayList<Long>(times);
		graphDataDTO = new ArrayList<GraphDataDTO>(series.values());
		for (GraphDataDTO dto : graphDataDTO) {
			for (Long time : timeStampArray) {
				String[] row = dto.rows.get(time);
				dto.graphData.add(row == null ? Double.NaN : Double.parseDouble(row[6].trim()));
				dto.countData.add(row == null ? 0L : Long.parseLong(row[7].trim()));
			}
		}
	}

	public ArrayList<GraphDataDTO> getGraphDataDTO() {
		return graphDataDTO;
	}

	/**
	 * The ascending distinct times, in epoch millis, of the rows kept; each series holds one entry
	 * per time.
	 */
	public ArrayList<Long> getTimeStampArray() {
		return timeStampArray;
	}

	/**
	 * One series: a group id, graph id and vector. Times the series has no row for hold NaN with a
	 * count of 0.
	 */
	public static class GraphDataDTO {
		private String graphName;
		private GraphDTO gDTO;
		private ArrayList<Double> graphData = new ArrayList<Double>();
		private ArrayList<Long> countData = new ArrayList<Long>();
		private HashMap<Long, String[]> rows = new HashMap<Long, String[]>();

		GraphDataDTO(String graphName, int groupId, int graphId) {
			this.graphName = graphName;
			this.gDTO = new GraphDTO(groupId, graphId);
		}

		/**
		 * groupName:graphName:vector
		 */
		public String getGraphName() {
			return graphName;
		}

		public GraphDTO getgDTO() {
			return gDTO;
		}

		public ArrayList<Double> getGraphData() {
			return graphData;
		}

		public ArrayList<Long> getCountData() {
			return countData;
		}
	}

	public static class GraphDTO {
		private int groupId;
		private int graphId;

		GraphDTO(int groupId, int graphId) {
			this.groupId = groupId;
			this.graphId = graphId;
		}

		public int getGroupId() {
			return groupId;
		}

		public int getGraphId() {
			return graphId;
		}
	}
}
