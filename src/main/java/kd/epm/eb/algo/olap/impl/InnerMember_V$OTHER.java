/*
 * Inner member named V$OTHER on the hierarchy's inner level, captioned from the
 * virtualOtherMemberCaption property or the factory default; V$ALL_WITH_OTHER includes it in its
 * aggregate.
 */
package kd.epm.eb.algo.olap.impl;

import kd.epm.eb.algo.olap.InnerMember;
import kd.epm.eb.algo.olap.InnerMemberFactory;

class InnerMember_V$OTHER extends MemberImpl implements InnerMember {
	
	public InnerMember_V$OTHER(HierarchyImpl hie) {
		level = hie.getInnerLevel();
		String s = (String)hie.getProperty( "virtualOtherMemberCaption" );
		if(s!=null) {
			this.caption = s;
		} else {
			this.caption = InnerMemberFactory.getCaption(getName());
		}
	}
	
	public final String getName() {
		return "V$OTHER";
	}
	
	public String getCaption() {
		return this.caption;
	}

	public boolean isInner() {
		return true;
	}
	
}
