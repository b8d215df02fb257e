/* Stand-in for the outside system-model library, which no registry serves: only what OPlan calls. */
package model.common;

public class Host extends AbstractBaseTarget {
	public Host(String hostName) {
		super(hostName);
	}

	public String getHostName() {
		return toString();
	}
}
