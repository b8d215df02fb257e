/* Stand-in for the outside system-model library, which no registry serves: only what OPlan calls. */
package model.patchmodel;

/** The tools that patches are applied with. */
public enum PatchingTool {
	OPATCH
}
