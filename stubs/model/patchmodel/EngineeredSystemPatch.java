/* Stand-in for the outside system-model library, which no registry serves: only what OPlan calls. */
package model.patchmodel;

import java.util.List;

/** A patch of a whole engineered system, which needs at least the given OPlan version. */
public class EngineeredSystemPatch extends MultiPatch {
	private final String minOPlanVersion;

	public EngineeredSystemPatch(String patchID, String patchLocation, List<GenericSingletonPatch> subPatches,
			List<String> automations, String minOPlanVersion) {
		super(patchID, patchLocation, subPatches, automations);
		this.minOPlanVersion = minOPlanVersion;
	}

	public String getMinOPlanVersion() {
		return minOPlanVersion;
	}
}
