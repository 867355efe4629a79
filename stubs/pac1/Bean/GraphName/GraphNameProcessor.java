package pac1.Bean.GraphName;

/**
 * Stand-in for the monitoring product's graph name processor. The project only constructs it.
 */
public class GraphNameProcessor {
}
