/*
 * Makes the CavRegressor model a Weka LinearRegression, so fit and Regressor from the parent train
 * and apply a linear model.
 */
package com.dorrerio.ml.correlation.rootCauseAnalyzer.core;

import weka.classifiers.functions.LinearRegression;

public class CavLinearRegression extends CavRegressor{

	public CavLinearRegression() {
		try {
			model = new LinearRegression();
		} catch (Exception e) {
			
			System.out.println("error in performing linear regression");
		}
	}
}
