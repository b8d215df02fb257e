package oracle.opatch.oplan.oplan;

import java.util.Properties;

import oracle.opatch.oplan.patch.PatchPackageFactory;
import oracle.opatch.oplan.patch.PatchPackagesBag;

/**
 * What one run of oplan works with: the bag of the patches given and its properties.
 */
public class OPlanEnv {
	private final PatchPackagesBag patchesBag = PatchPackageFactory.getInstance().getPatchPackageBagInstance();
	private final Properties properties = new Properties();

	public PatchPackagesBag getPatchesBag() {
		return patchesBag;
	}

	public String getProperty(String name) {
		return properties.getProperty(name);
	}

	public void setProperty(String name, String value) {
		properties.setProperty(name, value);
	}
}
