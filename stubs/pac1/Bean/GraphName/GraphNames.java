package pac1.Bean.GraphName;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;

/**
 * Stand-in for the monitoring product's graph names of one sequence file, read from its CSV rows
 * time,groupId,groupName,graphId,graphName,vector,value,count after a header line.
 */
public class GraphNames {

	private LinkedHashMap<Integer, GroupGraphInfo> groupGraphMap = new LinkedHashMap<Integer, GroupGraphInfo>();
	private LinkedHashMap<Integer, LinkedHashSet<String>> vectors = new LinkedHashMap<Integer, LinkedHashSet<String>>();

	public GraphNames(File sequenceFile) throws IOException {
		List<String> lines = Files.readAllLines(sequenceFile.toPath());
		for (String line : lines.subList(1, lines.size())) {
			String[] row = line.split(",");
			int groupId = Integer.parseInt(row[1].trim());
			if (!groupGraphMap.containsKey(groupId)) {
				groupGraphMap.put(groupId, new GroupGraphInfo(new GroupInfoBean(row[2].trim())));
				vectors.put(groupId, new LinkedHashSet<String>());
			}
			groupGraphMap.get(groupId).graphs.putIfAbsent(Integer.parseInt(row[3].trim()), new GraphInfoBean(row[4].trim()));
			vectors.get(groupId).add(row[5].trim());
		}
	}

	public LinkedHashMap<Integer, GroupGraphInfo> getGroupGraphMap() {
		return groupGraphMap;
	}

	public String[] getVectorNamesArrByGroupId(int groupId) {
		return vectors.get(groupId).toArray(new String[0]);
	}
}
