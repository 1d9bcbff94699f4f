// Stand-in for the host's class com.itko.lisa.remote.IAgent (only the members this project uses).
package com.itko.lisa.remote;

public interface IAgent {

	/** Thread group the agent's helper threads run in. */
	ThreadGroup AGENT_GROUP = new ThreadGroup("AGENT_GROUP");
}
