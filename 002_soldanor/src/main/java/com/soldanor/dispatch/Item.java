package com.soldanor.dispatch;

/**
 * An item of the dispatch layer: its name, and the group it was subscribed in.
 */
public class Item {
	public final Group group;
	private final String name;

	public Item(Group group, String name) {
		this.group = group;
		this.name = name;
	}

	public String getName() {
		return name;
	}

	/**
	 * A named group of items.
	 */
	public static class Group {
		private final String name;

		public Group(String name) {
			this.name = name;
		}

		public String getName() {
			return name;
		}
	}
}
