/*
 * Command-line entry point that runs a socket deployment with the given arguments.
 */
package com.bravetor.tool.kernel.localdeploy.socket;

public class SocketDeploymentBatch
{
	public static void main(String[] args)
	{
		new SocketDeployment().launch(args);
	}
}
