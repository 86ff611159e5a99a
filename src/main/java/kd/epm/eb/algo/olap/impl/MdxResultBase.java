/*
 * Holds the query, the axes, an optional slicer axis and overflow information common to MDX
 * results. It can also list the members behind one cell's coordinates.
 */
package kd.epm.eb.algo.olap.impl;

import java.util.ArrayList;
import java.util.List;

import kd.epm.eb.algo.olap.MdxResult;
import kd.epm.eb.algo.olap.Member;
import kd.epm.eb.algo.olap.Position;
import kd.epm.eb.algo.olap.ResultOverflowInfo;
import kd.epm.eb.algo.olap.mdx.MdxQuery;

public abstract class MdxResultBase implements MdxResult {

	private static final long serialVersionUID = -3735088255668404874L;
	
	protected transient MdxQuery query;
	protected final AxisImpl[] axes;
	protected AxisImpl slicerAxis;
	private ResultOverflowInfo overflowInfo;
	
	protected MdxResultBase(MdxQuery query, AxisImpl[] axes) {
		this.query = query;
		this.axes = axes;
	}

	public MdxQuery getQuery() {
		return query;
	}

	public AxisImpl[] getAxes() {
		return axes;
	}

	public AxisImpl getSlicerAxis() {
		return slicerAxis;
	}

	public void close() {
	}

	public ResultOverflowInfo getOverflowInfo() {
		return overflowInfo;
	}

	public void setOverflowInfo(ResultOverflowInfo overflowInfo) {
		this.overflowInfo = overflowInfo;
	}
	
	protected Member[] getMembers(int[] pos) {
		List<Member> list = new ArrayList<Member>();
		// Starting at -1 handles the slicer first, always at position 0, then axis i at pos[i], so
		// pos needs one entry per axis. With two axes and pos {3, 1} the result is the slicer
		// position 0 members, then axis 0 position 3, then axis 1 position 1, concatenated in that
		// order.
		for (int i = -1; i < axes.length; i++) {
			AxisImpl axis = slicerAxis;
			int index = 0;
			if (i >= 0) {
				axis = axes[i];
				index = pos[i];
			}
			Position position = axis.getPosition(index);
			Member[] members = position.getMembers();
			for (int j = 0; j < members.length; j++) {
				list.add(members[j]);
			}
		}
		Member[] ms = new Member[list.size()];
		list.toArray(ms);
		return ms;
	}
	
}
