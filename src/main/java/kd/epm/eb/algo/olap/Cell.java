/*
 * One value of a query result, with its display formatting, colours, null flag and the member
 * coordinates it sits at.
 */
package kd.epm.eb.algo.olap;

import java.awt.Color;
import java.io.Serializable;

public interface Cell extends Serializable {
    Object getValue();

    String getFormatString();

    String getFormattedValue();

    Color getForeColor();

    Color getBgColor();

    boolean isNull();

    /** 获取这个Cell对象所代表的多维相交中的一组坐标。 */
    Member[] getMemberContext();
}
