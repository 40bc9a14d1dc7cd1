/*
 * Holds the package's C2D_MESSAGE permission name as a string constant.
 */
package com.pellafen.jojo;

public final class Manifest {
   public static final class permission {
		public static final String C2D_MESSAGE="com.pellafen.danhbai6789.permission.C2D_MESSAGE";
	}
}
