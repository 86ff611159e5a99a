/*
 * Turns an inner member key, matched case-insensitively, into a new instance of the matching inner
 * member class for the given hierarchy, and creates the hierarchy's inner level. Every call builds
 * a fresh object; HierarchyImpl caches what it gets back.
 */
package kd.epm.eb.algo.olap.impl;

import kd.epm.eb.algo.olap.InnerMember;
import kd.epm.eb.algo.olap.InnerMemberFactory;

public class InnerMemberFactoryImpl extends InnerMemberFactory {

	public static InnerMember createInnerMember( HierarchyImpl hie, String key ) {
		if( "V$ALL".equalsIgnoreCase( key )) {
			return new InnerMember_V$ALL(hie);
		}
		if( "V$ALL_WITH_OTHER".equalsIgnoreCase( key )) {
			return new InnerMember_V$ALL_NULL_OTHER(hie);
		}
		if( "V$NULL".equalsIgnoreCase( key )) {
			return new InnerMember_V$NULL(hie);
		}
		if( "V$OTHER".equalsIgnoreCase( key )) {
			return new InnerMember_V$OTHER(hie);
		}
		if( "V$COUNTMEASURE".equalsIgnoreCase( key ) ) {
			return new InnerMember_V$COUNTMEASURE(hie);
		}
		// Any unrecognised key gives null.
		return null;
	}
	
	
	public static LevelImpl createInnerLevel(HierarchyImpl hie) {
		return new InnerLevel(hie);
	}

	
}
