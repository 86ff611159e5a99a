/*
 * Level for inner members, always inner and named V$Level.
 */
package kd.epm.eb.algo.olap.impl;

class InnerLevel extends LevelImpl  {

	InnerLevel(HierarchyImpl hie) {
		this.hie = hie;
	}
	
	public boolean isInner() {
		return true;
	}
	
	public String getName() {
		return "V$Level";
	}

	
}
