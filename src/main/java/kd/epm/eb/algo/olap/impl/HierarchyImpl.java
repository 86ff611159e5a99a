/*
 * Implements a dimension's hierarchy: it holds the levels and root members that HierarchyFetch
 * supplies and indexes the root members by name. Lookups check levels first, then inner members
 * whose names InnerMemberFactory recognizes, then the name index. Inner members, the inner level
 * and two null members are created lazily. Each new inner member takes memberCount as its global
 * order, and memberCount then grows by one, so numbering continues after the fetched members.
 * buildRealChildren collects root members that are not fake, after first building each one's own
 * real children.
 */
package kd.epm.eb.algo.olap.impl;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import kd.epm.eb.algo.olap.Dimension;
import kd.epm.eb.algo.olap.Engine;
import kd.epm.eb.algo.olap.Hierarchy;
import kd.epm.eb.algo.olap.InnerMemberFactory;
import kd.epm.eb.algo.olap.Level;
import kd.epm.eb.algo.olap.Member;
import kd.epm.eb.algo.olap.OlapElement;
import kd.epm.eb.algo.olap.OlapException;
import kd.epm.eb.algo.olap.collection.DefaultListFactory;
import kd.epm.eb.algo.olap.collection.IMemberList;
import kd.epm.eb.algo.olap.mdx.CacheType;
import kd.epm.eb.algo.olap.mdx.Formula;
import kd.epm.eb.algo.olap.mdx.FunDefBase;
import kd.epm.eb.algo.olap.mdx.SchemaReader;
import kd.epm.eb.algo.olap.mdx.type.HierarchyType;
import kd.epm.eb.algo.olap.mdx.type.Type;

/**
 * Implementation of {@link Hierarchy}.
 */
public class HierarchyImpl extends CubeElementBase implements Hierarchy {

	public static final long serialVersionUID = 3214563898477547547L ;

    DimensionImpl dim;
	/**
	 * HierarchyFetch may replace this array with one that has an all level at index 0.
	 */
	LevelImpl[] levels;
	
	private MemberImpl[] members;

	/**
	 * Set from the fetched member total, then used as the next global order for each inner member
	 * created.
	 */
	int memberCount;
	
	/**
	 * Stays null until buildRealChildren runs with members present.
	 */
	MemberImpl[] realChildren;
	
	int realMemberCount;

	public int getRealMemberCount() {
		return realMemberCount;
	}

	public void setRealMemberCount(int realMemberCount) {
		this.realMemberCount = realMemberCount;
	}

	int depth;
	int ordinal = -1;
	
	String subName;
	String subCaption;
	String uniqueName;
	
	/**
	 * Holds only root members, added by setMembers.
	 */
	private MemberIndex memberIndex;
	private Member defaultMember;
    private MemberImpl nullMember;
    private MemberImpl notCalcNullMember;
    
	public HierarchyImpl(DimensionImpl dim, String subName, String subCaption ) {
		this.dim = dim;
		this.subName = subName;
		this.subCaption = subCaption;
		name = dim.getName();
		uniqueName = dim.getUniqueName();
		caption = dim.getCaption();
		if(subCaption!=null) {
			// For example, dimension caption Region and subCaption East give Region.East.
			caption = caption + "." + subCaption;
		}
		memberIndex = new MemberIndex(dim.isMeasureDimension());
	}

	public String getUniqueName() {
		return uniqueName;
	}
	
	public Dimension getDimension() {
		return dim;
	}	
	
	public Level[] getLevels() {
		return levels;
	}

	public void setLevels(LevelImpl[] levels) {
		this.levels = levels;
	}
	
	
	public int getOrdinal() {
		return ordinal;
	}
	
	public int getMemberCount() {
		return memberCount;
	}
	
	public int getDepth() {
		return depth;
	}

	public boolean hasAll() {
		// The hasAll property, true when it is absent.
		return (Boolean)getProperty("hasAll", true);
	}
	
	/**
	 * The result is cached once found. With an all level or a measure dimension it is the first
	 * root member, or null (left uncached) when there are none; otherwise it is the V$ALL inner
	 * member.
	 */
	public Member getDefaultMember() {
		if( defaultMember==null ) {
			if( hasAll() || getDimension().isMeasureDimension() ) {
				Member[] ms = members;
				if(ms==null || ms.length<=0 ) {
					return null;
				}
				defaultMember = ms[0];
			} else {
				defaultMember = getInnerAllMember();
			}
		}
		return defaultMember;
	}
	
	
	/**
	 * Earlier index entries are not removed. A null array throws NullPointerException at
	 * members.length.
	 */
	public void setMembers(MemberImpl[] members) {
		this.members = members;
		for (int i=0;i<members.length;i++) {
			memberIndex.put( members[i].getName(), members[i]);
		}
	}

	public MemberImpl[] getRootMembers() {
		return members;	
	}
	
	public IMemberList getMembers() {
		return DefaultListFactory.instance.createMemberList(members);
	}
	
	public Type getExpType() {
		return new HierarchyType(this);
	}
	
	public int getCategory() {
		return FunDefBase.HIERARCHY;
	}
	
    /**
     * Returns the member which represents the null member on this hierarchy.
     *
     * @return the null member of this hierarchy
     */
	public Member getNullMember() {
		// Built on first call on the first level, so levels must already be set.
		if(nullMember==null) {
			nullMember = new MemberImpl();
			nullMember.memberType = 16;
			nullMember.level = levels[0];
			nullMember.setName("#NULL");
		}
		return nullMember;
    }
	
	/**
	 * A separate object from getNullMember's; its global order of -1 sets it apart from every
	 * numbered member.
	 */
	public Member getNotCalcNullMember() {
		if(notCalcNullMember==null) {
			notCalcNullMember = new MemberImpl();
			notCalcNullMember.memberType = 16;
			notCalcNullMember.level = levels[0];
			notCalcNullMember.setName("#NULL");
			notCalcNullMember.globalOrder = -1;
		}
		return notCalcNullMember;
    }	
	
	/**
	 * Case-insensitive; the inner level is matched only after getInnerLevel has created it.
	 */
	public LevelImpl lookupLevel(String name) {
		if( name==null ) {
			return null;
		}
		if( innerLevel!=null && innerLevel.getName().equalsIgnoreCase(name)) {
			return innerLevel;
		}
		for(int i=0;i<levels.length;i++) {
			if (name.equalsIgnoreCase(levels[i].getName())) {
				return levels[i];
			}
		}
		return null;
	}
	
	/**
	 * Transient, so after deserialization these caches are rebuilt lazily.
	 */
	private transient HashMap innerMembers = null;
	private transient LevelImpl innerLevel;
	private transient String allMemberName;
	private transient String allMemberCaption;

	private Map getInnerMembers() {
		if( innerMembers==null ) {
			innerMembers = new HashMap( 2, 1f);
		}
		return innerMembers;
	}
	
	public LevelImpl getInnerLevel() {
		if( innerLevel==null ) {
			innerLevel = InnerMemberFactoryImpl.createInnerLevel(this);
		}
		return innerLevel;
	}
	
	/**
	 * A level whose name matches wins over a member of the same name.
	 */
	public OlapElement lookupChild(SchemaReader schemaReader, String name) throws OlapException {
		OlapElement r = lookupLevel(name);
		if( r!=null ) {
			return r;
		}
		return lookupMember(schemaReader,name);
	}
	
	public Member getInnerAllMember() {
		return lookupInnerMember( "V$ALL" );
	}
	
	public Member getInnerOtherMember() {
		return lookupInnerMember( "V$OTHER" );
	}

	/**
	 * Keys are upper-cased, so V$all and V$ALL share one cached instance. On a miss with
	 * memberCount 10, the new member gets global order 10 and memberCount becomes 11. The name
	 * must be one the factory recognizes; lookupMember checks InnerMemberFactory.exists first.
	 */
	public Member lookupInnerMember( String name ) {
		Map map = getInnerMembers();
		Object member = map.get(name.toUpperCase());
		if( member==null ) {
			member = InnerMemberFactoryImpl.createInnerMember(this,name);
			MemberImpl impl = (MemberImpl)member;
			impl.globalOrder = memberCount++;
			dim.mapOrderToMember.put(impl.globalOrder,impl );
			map.put(name.toUpperCase(), member);
		}
		return (Member)member;
	}
	
	public OlapElement lookupMember(SchemaReader schemaReader, String name) throws OlapException {
		if(InnerMemberFactory.exists(name)) {
			return lookupInnerMember( name );
		}
		// Only root members are indexed, so deeper members are not found here.
		return memberIndex.get(name);
	}

	public Object[] getChildren() {
		return members;
	}
	
	public String getAllMemberName() {
		if( allMemberName==null ) {
			allMemberName = ALL_MEMBER_PREFIX + getName();
		}
		return allMemberName;
	}
	
	public String getAllMemberCaption() {
		if( allMemberCaption==null ) {
			// Cached on first call, so the default locale at that moment fixes the prefix.
			allMemberCaption = Engine.getResource(Locale.getDefault(), "allMemberCaptionPrefix") + getCaption();
		}
		return allMemberCaption;
	}

	
	public String getCaption() {
		// A measure dimension's caption ignores subCaption.
		if (dim.isMeasureDimension()) return dim.getCaption();
		
		return super.getCaption();
	}
	
	public Hierarchy getHierarchy() {
		return this;
	}
	
	public Member createMember(String name, String caption, Formula formula, boolean calculatedInSchema) {
		// The new calculated member has no parent, sits on the first level, and has a null cache
		// type.
		return createMember(null, levels[0], name, caption, formula, null, calculatedInSchema);
	}

	public Member createMember(Member parent, Level level, String name, String caption, Formula formula, CacheType cacheType, boolean calculatedInSchema) {	
		return new CalculatedMemberImpl(parent, level, name, caption, formula, cacheType, calculatedInSchema);
	}

    @Override
    public boolean isAggregate() {
        return true;
    }

    @Override
    public Member createSlicerCompoundMember(int index, Member[] members) {
        return null;
    }
    
    @Override
    public String getSubName(){
        return this.subName;
    }

	/**
	 * Appends to the root array but does not add the member to memberIndex.
	 */
	void addInnerMemberToMembers( MemberImpl member ) {
		MemberImpl[] members2 = new MemberImpl[members.length+1];
		System.arraycopy(members, 0, members2, 0, members.length);
		members2[members.length] = member;
		members = members2;
	}

	public MemberImpl[] getRealChildren(){
		return realChildren;
	}

	/**
	 * Runs once: a built array or null members makes it return early, and with null members
	 * realChildren stays null, so a later call can try again.
	 */
	public void buildRealChildren(){
		if(realChildren!=null) return;
		if(members==null) return;
		ArrayList<MemberImpl> list = new ArrayList<>();
		for(MemberImpl m : members){
			if(m.realChildren==null){
				m.buildRealChildren();
			}
			if(!m.isFake()){
				list.add(m);
			}
		}
		realChildren = list.toArray(new MemberImpl[list.size()]);
	}
}
