package com.fenreren.product;

/**
 * Allocates a small tree of nodes.
 */
public final class Tree {
	public Tree() {
		this(1);
	}
	/**
	 * The count argument is not read; exactly one child is allocated.
	 */
	public Tree(int count) {
		// the count is not used: one child is always allocated
		TreeNode root = new TreeNode(null);
		root.initChildren(1);
	}

}
