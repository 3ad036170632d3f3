/*
 * Serializable pair of Id and Name with a fixed serialVersionUID of 2.
 */
package com.ralledex.fansv5.message;

import java.io.Serializable;

public class City implements Serializable {
	private static final long serialVersionUID = 2L;
	
	public int Id;
	public String Name;
}
