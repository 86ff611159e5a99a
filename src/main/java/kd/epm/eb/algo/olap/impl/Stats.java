/*
 * Collects timing and other messages as newline-terminated lines; toString returns all of them.
 */
package kd.epm.eb.algo.olap.impl;

import java.io.Serializable;

/**
 * 建方体与查询的统计信息。
 */
public class Stats implements Serializable {

	private static final long serialVersionUID = 1L;

	private final StringBuilder messages = new StringBuilder();

	public StatItem createStatItem(String name) {
		return new StatItem(name);
	}

	public void appendMessage(String message) {
		messages.append(message).append('\n');
	}

	public String toString() {
		return messages.toString();
	}

	/**
	 * A timed step; close records its elapsed time.
	 */
	public class StatItem {
		private final String name;
		/**
		 * Set when the item is created, so timing starts at createStatItem. close may be called
		 * more than once, and each call adds a line.
		 */
		private final long start = System.currentTimeMillis();

		StatItem(String name) {
			this.name = name;
		}

		public void close() {
			appendMessage(name + ": " + (System.currentTimeMillis() - start) + " ms.");
		}
	}
}
