/* Stand-in for the outside patch SDK of the system-model library, which no registry serves: only what OPlan calls. */
package oracle.osysmodel.patchsdk;

import java.util.ArrayList;
import java.util.List;

import model.patchmodel.PatchPackage;

public class PatchFactory {
	private final List<PatchValidatorAndGenerator> validatorsAndGenerators = new ArrayList<PatchValidatorAndGenerator>();

	public void addPatchValidatorAndGenerator(PatchValidatorAndGenerator vg) {
		validatorsAndGenerators.add(vg);
	}

	/** The patch from the first validator that accepts the location, else null. */
	public PatchPackage getInstance(String location) throws PatchPackageException {
		for (PatchValidatorAndGenerator vg : validatorsAndGenerators) {
			if (vg.validate(location)) {
				return vg.generate(location);
			}
		}
		return null;
	}
}
