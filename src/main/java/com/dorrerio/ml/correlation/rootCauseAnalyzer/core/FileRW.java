/*
 * Static helpers that read a text file into trimmed lines, and that write lists or maps with one
 * entry per line using String.valueOf. Every method catches any exception, prints its stack trace
 * and returns normally. So a read that fails partway returns the lines read up to that point. The
 * put methods overwrite the file, while the append methods add to it after a #===message===
 * header.
 */
package com.dorrerio.ml.correlation.rootCauseAnalyzer.core;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.util.ArrayList;
import java.util.HashMap;

public class FileRW {

	public static ArrayList<String> getDataFromFile(String path){
		
		BufferedReader br=null;
		ArrayList<String> result=new ArrayList<>();
		try {
			System.out.println("Processing File: "+path);
			br= new BufferedReader(new FileReader(path));
			String line="";
			while((line=br.readLine())!=null){
				// Trimming drops leading and trailing whitespace from every line.
				result.add(line.trim());
			}
			br.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}
	
	public static void putListToFile(String Filepath,ArrayList<?> Data)
	{
		BufferedWriter csvW=null;
		try {
			System.out.println("File Created: "+Filepath);
			csvW= new BufferedWriter(new FileWriter(Filepath));
			for(Object object:Data){
				csvW.write(String.valueOf(object));
				csvW.newLine();
			}
			csvW.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public static void appendListToFile(String FilePath,ArrayList<Object> Data,String message){
		BufferedWriter csvW=null;
		File F=new File(FilePath);
		try {
			// A missing file is created and written from the start, and an existing one is opened
			// in append mode.
			if(!F.exists()){
			F.createNewFile();
			csvW= new BufferedWriter(new FileWriter(F.getAbsolutePath()));
			}
			else
			csvW= new BufferedWriter(new FileWriter(F.getAbsolutePath(),true));
			System.out.println("Writing File: "+F.getAbsolutePath());
			// With empty data no header and no lines are written, so the file is at most created.
			if(Data.size()>0){
				csvW.write("#==="+message+"===");
				csvW.newLine();
			}
			for(Object object:Data){
				csvW.write(String.valueOf(object));
				csvW.newLine();
			}

			csvW.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public static void putMapToFile(String Filepath,HashMap<?,?> Data)
	{
		BufferedWriter csvW=null;
		try {
			System.out.println("File Created: "+Filepath);
			csvW= new BufferedWriter(new FileWriter(Filepath));
			for(Object object:Data.keySet()){
				// Lines follow HashMap iteration order, which is unspecified, and a null key or
				// value is written as null.
				csvW.write(String.valueOf(object)+","+String.valueOf(Data.get(object)));
				csvW.newLine();
			}
			csvW.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public static void appendMapToFile(String FilePath,HashMap<Object,Object> Data,String message)
	{
		BufferedWriter csvW=null;
		File F=new File(FilePath);
		try {
			if(!F.exists()){
			F.createNewFile();
			csvW= new BufferedWriter(new FileWriter(F.getAbsolutePath()));
			}
			else
			csvW= new BufferedWriter(new FileWriter(F.getAbsolutePath(),true));
			System.out.println("Writing File: "+F.getAbsolutePath());
			if(Data.size()>0){
				csvW.write("#==="+message+"===");
				csvW.newLine();
			}
			for(Object object:Data.keySet()){
				csvW.write(String.valueOf(object)+","+String.valueOf(Data.get(object)));
				csvW.newLine();
			}

			csvW.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
}
