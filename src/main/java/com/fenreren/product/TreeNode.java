package com.fenreren.product;

/**
 * Node of a {@link Tree}.
 */
final class TreeNode {
	
	/*
	 * Only written, never read.
	 */
	private TreeNode[] children;
	
	public TreeNode(TreeNode parent) {
	}
	/**
	 * Allocates the given number of child nodes.
	 */
	public final void initChildren(int n){
		// Children are filled from the last index down; n must not be negative or the allocation
		// throws.
		this.children = new TreeNode[n];
		for (int i = n;--i >= 0;) {
			this.children[i] = new TreeNode(this);
		}
	}
}
