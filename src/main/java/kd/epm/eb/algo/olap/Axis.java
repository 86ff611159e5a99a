/*
 * Describes one result axis of a query, with its hierarchies and the ordered positions along it.
 * AXIS_0 to AXIS_2 are aliases for COLUMNS, ROWS and PAGES.
 */
package kd.epm.eb.algo.olap;

import java.util.Iterator;

public interface Axis {
    String COLUMNS = "COLUMNS";
    String AXIS_0 = COLUMNS;
    String ROWS = "ROWS";
    String AXIS_1 = ROWS;
    String PAGES = "PAGES";
    String AXIS_2 = PAGES;
    
    String getName();
    
    Hierarchy[] getHierarchies();
    
    Iterator<Position> getPositionIterator();
    
    Position[] getPositions();
    
    Position getPosition(int i);
    
    int getPositionCount();
    //是否默认去零
    boolean removeEmpty();
}
