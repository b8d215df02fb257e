/* Stand-in for the outside system-model library, which no registry serves: only what OPlan calls. */
package model.common;

public class OracleHome extends AbstractBaseTarget {
	public OracleHome(String path) {
		super(path);
	}

	public String getPath() {
		return toString();
	}
}
