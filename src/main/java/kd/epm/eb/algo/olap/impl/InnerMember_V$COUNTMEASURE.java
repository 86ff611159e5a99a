/*
 * Inner measure member named V$COUNTMEASURE. It sits on the hierarchy's first real level, not the
 * inner level, and is flagged as the inner count measure. Values are summed and formatted with
 * #,###.
 */
package kd.epm.eb.algo.olap.impl;

import kd.epm.eb.algo.olap.InnerMember;
import kd.epm.eb.algo.olap.InnerMemberFactory;

class InnerMember_V$COUNTMEASURE extends MemberImpl implements InnerMember {

	public InnerMember_V$COUNTMEASURE(HierarchyImpl hie) {
		this.memberType = 2;
		// The hierarchy's levels must be set before this member is created.
		this.level = hie.levels[0];
		this.name = "V$COUNTMEASURE";
		this.caption = InnerMemberFactory.getCaption(getName());
		setProperty( "aggregator", "sum");
		setProperty( "formatString", "#,###");
	}

	
	public String getCaption() {
		return this.caption;
	}

	public boolean isInner() {
		return true;
	}
	
	@Override
	public boolean isInnerCountMeasure() {
		return true;
	}

}
