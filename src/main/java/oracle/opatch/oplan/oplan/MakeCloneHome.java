package oracle.opatch.oplan.oplan;

import java.util.HashMap;
import java.util.Map;

import model.common.OracleHome;

/**
 * The clones that out-of-place plans patch: each home's clone sits beside it, at its path with
 * "_clone" added, and the same home always gives the same clone. A clone is its own clone.
 */
public class MakeCloneHome {
	private final Map<OracleHome, OracleHome> clones = new HashMap<OracleHome, OracleHome>();

	public OracleHome getHomeClone(OracleHome home) {
		if (clones.containsValue(home)) {
			return home;
		}
		return clones.computeIfAbsent(home, h -> new OracleHome(h.getPath() + "_clone"));
	}
}
