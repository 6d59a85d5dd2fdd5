/*
 * Declares an empty class with no fields or methods.
 */
package com.IXTATIX.OLALib;

public class OLAThread
	{
	}
