/* Stand-in for the outside system-model library, which no registry serves: only what OPlan calls. */
package model.db_crs;

import model.common.AbstractBaseTarget;

public class RACDatabase extends AbstractBaseTarget {
	public RACDatabase(String databaseName) {
		super(databaseName);
	}

	public String getDatabaseName() {
		return toString();
	}
}
