/*
 * Mutable holder for one boolean flag, starting false, updated in place.
 */
package kd.epm.eb.algo.olap.impl;

public class HasData {

	public boolean hasData = false;
	
}
