package com.bravetor.tool.kernel.localdeploy.socket;

import meltarex.DeployTask;

/**
 * Deploys the application through a socket.
 */
public final class SocketDeployment extends DeployTask {

	@Override
	protected final com.fenreren.product.ProductOptions createOptions() {
		// Called from the Product initializer, before any field of this class is set.
		return new SocketDeploymentOptions();
	}


}
