/*
 * Provides an entry point whose body is empty, so running it does nothing.
 */
package com.att.det.sv.stubvalidation.vsiext;

public class TestCsi {

	public static void main(String[] args) {
	}
	
}
