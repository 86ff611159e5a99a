/*
 * Inner member named V$NULL, captioned from the virtualNullMemberCaption property or the factory
 * default. It starts on the inner level, and setHasData can promote it into the hierarchy's root
 * members.
 */
package kd.epm.eb.algo.olap.impl;

import kd.epm.eb.algo.olap.InnerMember;
import kd.epm.eb.algo.olap.InnerMemberFactory;

class InnerMember_V$NULL extends MemberImpl implements InnerMember {
	
	public InnerMember_V$NULL(HierarchyImpl hie) {
		level = hie.getInnerLevel();
		String s = (String)hie.getProperty( "virtualNullMemberCaption" );
		if(s!=null) {
			this.caption = s;
		} else {
			this.caption = InnerMemberFactory.getCaption(getName());
		}
	}
	
	public final String getName() {
		return "V$NULL";
	}
	
	public String getCaption() {
		return this.caption;
	}

	public boolean isInner() {
		return true;
	}

	/**
	 * Acts only when the flag changes. On turning true, it appends itself to the hierarchy's root
	 * members through the current level's hierarchy, then moves onto that hierarchy's first level.
	 * Turning false only clears the flag.
	 */
	public void setHasData( boolean hasData ) {
		if( this.hasData.hasData != hasData ) {
			this.hasData.hasData = hasData;
			if( hasData ) {
				level.hie.addInnerMemberToMembers( this );
				level = level.hie.levels[0];
			}
		}
	}
	
}
