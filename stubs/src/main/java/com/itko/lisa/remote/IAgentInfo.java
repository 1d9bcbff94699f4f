// Stand-in for the host's class com.itko.lisa.remote.IAgentInfo (only the members this project uses).
package com.itko.lisa.remote;

/** A running agent as seen by AgentClient. */
public interface IAgentInfo {

	int getPid();
}
