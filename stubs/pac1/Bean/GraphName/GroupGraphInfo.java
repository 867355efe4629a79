package pac1.Bean.GraphName;

import java.util.LinkedHashMap;

/**
 * Stand-in for the monitoring product's group entry: the group and its graphs, keyed by graph id in
 * first-seen order.
 */
public class GroupGraphInfo {

	private GroupInfoBean groupInfoBean;
	LinkedHashMap<Integer, GraphInfoBean> graphs = new LinkedHashMap<Integer, GraphInfoBean>();

	GroupGraphInfo(GroupInfoBean groupInfoBean) {
		this.groupInfoBean = groupInfoBean;
	}

	public GroupInfoBean getGroupInfoBean() {
		return groupInfoBean;
	}

	public GraphInfoBean[] getGraphInfoBeanArr() {
		return graphs.values().toArray(new GraphInfoBean[0]);
	}
}
