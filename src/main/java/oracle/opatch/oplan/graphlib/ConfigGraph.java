package oracle.opatch.oplan.graphlib;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import model.common.AbstractBaseTarget;
import model.common.Host;
import model.common.OracleHome;
import model.db_crs.RACDatabase;

/**
 * The targets of a cluster and their links: each host is linked to its OracleHome, and each RAC
 * database to the home on every host.
 */
public class ConfigGraph {
	private final Map<AbstractBaseTarget, List<AbstractBaseTarget>> links = new LinkedHashMap<AbstractBaseTarget, List<AbstractBaseTarget>>();

	/**
	 * Builds the graph of a system description: "hosts" and "databases", comma separated, and
	 * "home", the path of the OracleHome on each host.
	 */
	public ConfigGraph(Properties systemDescription) {
		List<OracleHome> homes = new ArrayList<OracleHome>();
		for (String hostName : systemDescription.getProperty("hosts").trim().split("\\s*,\\s*")) {
			OracleHome home = new OracleHome(systemDescription.getProperty("home").trim());
			link(new Host(hostName), home);
			homes.add(home);
		}
		for (String databaseName : systemDescription.getProperty("databases").trim().split("\\s*,\\s*")) {
			RACDatabase database = new RACDatabase(databaseName);
			for (OracleHome home : homes) {
				link(database, home);
			}
		}
	}

	private void link(AbstractBaseTarget a, AbstractBaseTarget b) {
		getLinkedTargets(a).add(b);
		getLinkedTargets(b).add(a);
	}

	public List<AbstractBaseTarget> getLinkedTargets(AbstractBaseTarget target) {
		return links.computeIfAbsent(target, t -> new ArrayList<AbstractBaseTarget>());
	}

	/**
	 * The targets of the given type, in the order they were described.
	 */
	public <T extends AbstractBaseTarget> List<T> getTargets(Class<T> type) {
		List<T> res = new ArrayList<T>();
		for (AbstractBaseTarget target : links.keySet()) {
			if (type.isInstance(target)) {
				res.add(type.cast(target));
			}
		}
		return res;
	}
}
