/*
 * Holds an int current and a list of file strings; getters exist, but no setter or constructor
 * assigns them.
 */
package com.yz.jdd.base.entity;

import java.io.Serializable;
import java.util.ArrayList;

public class Image implements Serializable {
	
	private int current;
	private ArrayList<String> files;

	public int getCurrent() {
		return current;
	}


	public ArrayList<String> getFiles() {
		return files;
	}

}
