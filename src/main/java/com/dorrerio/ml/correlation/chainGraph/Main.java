/*
 * Reads every file in the directory given as the first argument and parses it as one transaction's
 * flowpath JSON into the shared OmniscientGraph. It then prints that graph and walks its tier
 * chains.
 */
package com.dorrerio.ml.correlation.chainGraph;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;

public class Main {

	public static void main(String[] args) {
		File dir;
		
		String curr_file=" ";
		try {
			dir = new File(args[0]);
			File[] allfiles = dir.listFiles();
			
			for (File json : allfiles) {
				curr_file=json.getAbsolutePath();

				BufferedReader br = new BufferedReader(new FileReader(json));
				StringBuilder sb = new StringBuilder();
				String line = "";

				// Lines are joined without separators.
				while ((line = br.readLine()) != null) {
					sb.append(line);
				}
				br.close();

				FlowpathGraphParser fpgp = new FlowpathGraphParser();
				// The transaction name is the file name up to its first underscore, so
				// "Checkout_1.json" gives "Checkout".
				fpgp.parse(sb.toString(), json.getName().split("_")[0]);
			}
		} catch (Exception e) {
			// Any exception ends the loop; the graph built from earlier files is still printed
			// below.
			System.out.println(curr_file);
			e.printStackTrace();
		}

		System.out.println("OG : " + OmniscientGraph.OG());
		System.out.println("Tier Chains : ");
		OmniscientGraph.OG().traverseChain();
	}
}
