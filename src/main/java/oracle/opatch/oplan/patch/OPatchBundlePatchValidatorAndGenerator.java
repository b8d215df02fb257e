package oracle.opatch.oplan.patch;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import model.patchmodel.GenericSingletonPatch;
import model.patchmodel.PatchBundle;
import model.patchmodel.PatchPackage;
import model.patchmodel.PatchingTool;
import model.util.BundleValidationException;
import model.util.BundleXmlException;

import oracle.osysmodel.patchsdk.PatchPackageException;
import oracle.osysmodel.patchsdk.PatchValidatorAndGenerator;

/**
 * Recognizes a bundle patch folder by its bundle.xml. Its automation/*.xml files are read with
 * it, in the order of their names.
 */
public class OPatchBundlePatchValidatorAndGenerator implements PatchValidatorAndGenerator {

	public String getPatchTool() {
		return PatchingTool.OPATCH.toString();
	}

	public boolean validate(String location) {
		return new File(location, "bundle.xml").isFile();
	}

	public PatchPackage generate(String location) throws PatchPackageException {
		List<String> automations = new ArrayList<String>();
		File[] files = new File(location, "automation").listFiles((dir, name) -> name.endsWith(".xml"));
		if (files != null) {
			Arrays.sort(files);
			for (File f : files) {
				automations.add(OPatchSingletonPatchValidatorAndGenerator.read(f));
			}
		}
		try {
			return generate(OPatchSingletonPatchValidatorAndGenerator.read(new File(location, "bundle.xml")), location, automations);
		} catch (BundleValidationException | BundleXmlException | IOException e) {
			throw new PatchPackageException(e);
		}
	}

	/**
	 * The bundle at location, named after its folder: each entity of bundle.xml, in its order,
	 * becomes an OPatchSingleton at location/entity with the entity's targets.
	 */
	public PatchBundle generate(String bundlexmlContent, String location, List<String> automations)
			throws BundleValidationException, IOException, BundleXmlException, PatchPackageException {
		PatchBundlexml bundlexml = new PatchBundlexml(bundlexmlContent);
		OPatchSingletonPatchValidatorAndGenerator singletons = new OPatchSingletonPatchValidatorAndGenerator();
		List<GenericSingletonPatch> subPatches = new ArrayList<GenericSingletonPatch>();
		for (String entity : bundlexml.getPatchesOrder()) {
			subPatches.add(singletons.generate(entity, new File(location, entity).getPath(), bundlexml.getPatchToTargetList().get(entity)));
		}
		return new PatchBundle(new File(location).getName(), location, subPatches, automations);
	}
}
