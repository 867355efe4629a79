package pac1.Bean;

/**
 * Stand-in for the monitoring product's session info: the first and last partition of a time range.
 */
public class SessionDataInfo {

	private String firstSessionDataFile;
	private String lastSessionDataFile;

	SessionDataInfo(String firstSessionDataFile, String lastSessionDataFile) {
		this.firstSessionDataFile = firstSessionDataFile;
		this.lastSessionDataFile = lastSessionDataFile;
	}

	public String getFirstSessionDataFile() {
		return firstSessionDataFile;
	}

	public String getLastSessionDataFile() {
		return lastSessionDataFile;
	}
}
