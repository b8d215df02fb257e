/* Stand-in for the outside system-model library, which no registry serves: only what OPlan calls. */
package model.patchmodel;

import java.util.List;

/** A patch made of sub-patches, with the automation XML texts read with it. */
public abstract class MultiPatch extends PatchPackage {
	private final List<GenericSingletonPatch> subPatches;
	private final List<String> automations;

	protected MultiPatch(String patchID, String patchLocation, List<GenericSingletonPatch> subPatches, List<String> automations) {
		super(patchID, patchLocation);
		this.subPatches = subPatches;
		this.automations = automations;
	}

	public List<GenericSingletonPatch> getSubPatches() {
		return subPatches;
	}

	public List<String> getAutomations() {
		return automations;
	}
}
