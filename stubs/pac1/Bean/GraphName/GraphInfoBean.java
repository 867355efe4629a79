package pac1.Bean.GraphName;

/**
 * Stand-in for the monitoring product's graph description.
 */
public class GraphInfoBean {

	private String graphName;

	GraphInfoBean(String graphName) {
		this.graphName = graphName;
	}

	public String getGraphName() {
		return graphName;
	}
}
