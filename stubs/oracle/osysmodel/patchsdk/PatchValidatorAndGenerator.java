/* Stand-in for the outside patch SDK of the system-model library, which no registry serves: only what OPlan calls. */
package oracle.osysmodel.patchsdk;

import model.patchmodel.PatchPackage;

/** Recognizes one kind of patch folder and makes its patch object. */
public interface PatchValidatorAndGenerator {
	/** The name of a model.patchmodel.PatchingTool constant. */
	String getPatchTool();

	/** Whether the folder at location holds a patch of this kind. */
	boolean validate(String location);

	PatchPackage generate(String location) throws PatchPackageException;
}
