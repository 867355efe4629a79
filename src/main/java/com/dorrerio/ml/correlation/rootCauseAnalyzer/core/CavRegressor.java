/*
 * Wraps a Weka Classifier that a subclass assigns. fit loads CSV text as training data with the
 * class column given, stores that column index and builds the model. Regressor then turns a single
 * CSV record into an Instance and returns the model's prediction. A subclass must set model, and
 * fit must run before Regressor.
 */
package com.dorrerio.ml.correlation.rootCauseAnalyzer.core;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

import weka.classifiers.Classifier;
import weka.core.Instance;
import weka.core.Instances;
import weka.core.converters.CSVLoader;

public class CavRegressor {

	Classifier model;
	/**
	 * Last data set loaded by getTrainingDataSet; it is null when loading failed.
	 */
	public Instances trainingDataSet;
	/**
	 * Zero-based column used as the class, set by fit and reused when single rows are converted.
	 */
	public int class_index;

	/**
	 * CSVLoader reads the first line as the header, so csv needs a header line followed by at
	 * least one data row. Only the first row is returned, and its data set is the one just loaded,
	 * not trainingDataSet.
	 */
	public Instance convertStringtoInstance(String csv) {

		InputStream stream = new ByteArrayInputStream(
				csv.getBytes(StandardCharsets.UTF_8));
		CSVLoader loader = new CSVLoader();
		Instances data = null;
		try {
			loader.setSource(stream);
			data = loader.getDataSet();
			data.setClassIndex(class_index);
		} catch (IOException e) {
			e.printStackTrace();
		}
		return data.get(0);
	}

	public double Regressor(String csv) {
		// Stays 0.0 when classification throws, so a failed prediction cannot be told apart from a
		// real zero.
		double classified = 0.0;

		try {
			classified = model.classifyInstance(convertStringtoInstance(csv));
		} catch (Exception e) {
			System.out.println("error in regression");
			e.printStackTrace();
		}
		return classified;
	}

	public Instances getTrainingDataSet(String csv, int ci) {

		InputStream stream = new ByteArrayInputStream(
				csv.getBytes(StandardCharsets.UTF_8));
		this.class_index = ci;
		trainingDataSet = null;
		CSVLoader loader = new CSVLoader();

		try {
			loader.setSource(stream);
			trainingDataSet = loader.getDataSet();
			trainingDataSet.setClassIndex(class_index);
		} catch (IOException e) {
			// Null here means loading failed before a data set was returned.
			if (trainingDataSet == null) {
				System.out.println("training data set is empty");
			} else {
				System.out.println("error in getting training data set");
				e.printStackTrace();
			}
		}
		return trainingDataSet;
	}

	public void fit(String csv, int ci) {

		try {
			this.class_index = ci;
			model.buildClassifier(getTrainingDataSet(csv, ci));
		} catch (Exception e) {
			System.out.println("error in fit");
			e.printStackTrace();
		}
	}
}
