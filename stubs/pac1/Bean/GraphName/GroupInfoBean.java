package pac1.Bean.GraphName;

/**
 * Stand-in for the monitoring product's group description.
 */
public class GroupInfoBean {

	private String groupName;

	GroupInfoBean(String groupName) {
		this.groupName = groupName;
	}

	public String getGroupName() {
		return groupName;
	}
}
