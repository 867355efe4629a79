package pac1.Bean;

import java.util.ArrayList;

/**
 * Stand-in for the monitoring product's partition properties: the sequence numbers of a partition's
 * data files.
 */
public class PartitionDataProperties {

	private ArrayList<Integer> arrPartitionSequenceFileList;

	PartitionDataProperties(ArrayList<Integer> arrPartitionSequenceFileList) {
		this.arrPartitionSequenceFileList = arrPartitionSequenceFileList;
	}

	public ArrayList<Integer> getArrPartitionSequenceFileList() {
		return arrPartitionSequenceFileList;
	}
}
