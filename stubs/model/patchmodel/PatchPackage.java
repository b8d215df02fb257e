/* Stand-in for the outside system-model library, which no registry serves: only what OPlan calls. */
package model.patchmodel;

/** A patch: its id and the location it is patched from. */
public abstract class PatchPackage {
	private final String patchID;
	private final String patchLocation;

	protected PatchPackage(String patchID, String patchLocation) {
		this.patchID = patchID;
		this.patchLocation = patchLocation;
	}

	public String getPatchID() {
		return patchID;
	}

	public String getPatchLocation() {
		return patchLocation;
	}

	@Override
	public String toString() {
		return patchID;
	}
}
