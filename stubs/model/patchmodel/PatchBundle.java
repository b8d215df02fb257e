/* Stand-in for the outside system-model library, which no registry serves: only what OPlan calls. */
package model.patchmodel;

import java.util.List;

public class PatchBundle extends MultiPatch {
	public PatchBundle(String patchID, String patchLocation, List<GenericSingletonPatch> subPatches, List<String> automations) {
		super(patchID, patchLocation, subPatches, automations);
	}
}
