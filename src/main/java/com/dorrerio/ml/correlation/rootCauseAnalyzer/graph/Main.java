/*
 * Declares a public class named Main with no fields, constructors or methods.
 */
package com.dorrerio.ml.correlation.rootCauseAnalyzer.graph;

public class Main {

}
