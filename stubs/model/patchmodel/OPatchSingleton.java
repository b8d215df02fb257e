/* Stand-in for the outside system-model library, which no registry serves: only what OPlan calls. */
package model.patchmodel;

import java.util.List;

/** A single patch applied with OPatch, with the text of its patchmd XML (null when it has none). */
public class OPatchSingleton extends GenericSingletonPatch {
	private final String patchMDxml;

	public OPatchSingleton(String patchID, String patchLocation, List<String> applicableTargets, String patchMDxml) {
		super(patchID, patchLocation, applicableTargets);
		this.patchMDxml = patchMDxml;
	}

	public String getPatchMDxml() {
		return patchMDxml;
	}
}
