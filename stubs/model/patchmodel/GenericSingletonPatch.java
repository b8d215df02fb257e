/* Stand-in for the outside system-model library, which no registry serves: only what OPlan calls. */
package model.patchmodel;

import java.util.List;

/** A single patch and the target types it applies to. */
public class GenericSingletonPatch extends PatchPackage {
	private List<String> applicableTargets;

	public GenericSingletonPatch(String patchID, String patchLocation, List<String> applicableTargets) {
		super(patchID, patchLocation);
		this.applicableTargets = applicableTargets;
	}

	public List<String> getApplicableTargets() {
		return applicableTargets;
	}

	public void setApplicableTargets(List<String> applicableTargets) {
		this.applicableTargets = applicableTargets;
	}
}
