package pac1.Bean;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Collections;

import pac1.Bean.GraphName.GraphNames;

/**
 * Stand-in for the monitoring product's store of a test run's metric data, read from plain files:
 * rtg.dir/testRun/partition/n.csv, where rtg.dir is the system property of that name (default
 * "rtg"), a partition is named yyyyMMddHHmmss after the local time its data begins, and n is a
 * sequence number.
 */
public class SessionReportData {

	private int testRun;

	public SessionReportData(int testRun) {
		this.testRun = testRun;
	}

	File partitionDir(String partition) {
		return new File(new File(System.getProperty("rtg.dir", "rtg"), String.valueOf(testRun)), partition);
	}

	public ArrayList<Long> getAvailableSessionList() {
		ArrayList<Long> partitions = new ArrayList<Long>();
		File[] dirs = partitionDir("").listFiles(File::isDirectory);
		if (dirs != null)
			for (File dir : dirs)
				partitions.add(Long.parseLong(dir.getName()));
		Collections.sort(partitions);
		return partitions;
	}

	/**
	 * First is the last partition that begins at or before startMillis, last the last that begins
	 * at or before endMillis; each is the earliest partition where none does.
	 */
	public SessionDataInfo getSessionInfoForSpecifiedDates(long startMillis, long endMillis) {
		ArrayList<Long> partitions = getAvailableSessionList();
		String first = String.valueOf(partitions.get(0)), last = first;
		for (Long partition : partitions) {
			long begin = LocalDateTime.parse(String.valueOf(partition), DateTimeFormatter.ofPattern("yyyyMMddHHmmss")).atZone(ZoneId.systemDefault()).toInstant().toEpochMilli();
			if (begin <= startMillis)
				first = String.valueOf(partition);
			if (begin <= endMillis)
				last = String.valueOf(partition);
		}
		return new SessionDataInfo(first, last);
	}

	public PartitionDataProperties getPartitionDataPropertiesOfPartition(String partition, boolean flag) {
		ArrayList<Integer> sequences = new ArrayList<Integer>();
		for (String name : partitionDir(partition).list())
			if (name.endsWith(".csv"))
				sequences.add(Integer.parseInt(name.substring(0, name.length() - 4)));
		Collections.sort(sequences);
		return new PartitionDataProperties(sequences);
	}

	public GraphNames createGraphNamesObj(int testRun, String partition, String sequence) {
		try {
			return new GraphNames(new File(new SessionReportData(testRun).partitionDir(partition), sequence + ".csv"));
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}
}
