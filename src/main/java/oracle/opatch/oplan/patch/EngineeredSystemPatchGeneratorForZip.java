/*
 * Reads the bundle element with BundleXmlHelper, walks its patch elements in document order, and
 * builds each kept one as an OPatch singleton through OPatchSingletonPatchValidatorAndGenerator,
 * so a patchmd.xml under location/id goes with it. The result keeps the bundle's id and
 * oplan-version attributes and the automations passed in.
 */
package oracle.opatch.oplan.patch;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import model.patchmodel.EngineeredSystemPatch;
import model.patchmodel.GenericSingletonPatch;
import model.patchmodel.PatchingTool;
import model.util.BundleValidationException;
import model.util.BundleXmlException;
import model.util.BundleXmlHelper;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import oracle.osysmodel.patchsdk.PatchPackageException;

/**
 * Makes the engineered system patch of an engineered system bundle.xml. Only the sub-patches of a
 * tool oplan recognizes are kept, each at location/id with its targets folded to rac.
 */
public class EngineeredSystemPatchGeneratorForZip {

	public EngineeredSystemPatch generate(String bundlexmlContent, String location, List<String> automations)
			throws BundleValidationException, BundleXmlException, PatchPackageException {
		Element bundle = new BundleXmlHelper().readBundle(bundlexmlContent);
		List<PatchingTool> tools = SupportedPatchTools.getOplanRecognizedPatchingTools();
		OPatchSingletonPatchValidatorAndGenerator singletons = new OPatchSingletonPatchValidatorAndGenerator();
		List<GenericSingletonPatch> subPatches = new ArrayList<GenericSingletonPatch>();
		// getElementsByTagName searches all descendants, so patch elements at any depth count, not
		// only direct children of the bundle.
		NodeList patches = bundle.getElementsByTagName("patch");
		for (int i = 0; i < patches.getLength(); i++) {
			Element patch = (Element) patches.item(i);
			// Tool names are compared by exact, case-sensitive match with the names of the
			// recognized PatchingTool constants.
			if (tools.stream().noneMatch(t -> t.name().equals(patch.getAttribute("tool")))) {
				continue;
			}
			List<String> targets = new ArrayList<String>();
			NodeList targetElements = patch.getElementsByTagName("target");
			for (int j = 0; j < targetElements.getLength(); j++) {
				// The target types are gathered, but they are folded to rac below, so their values
				// don't change the result.
				targets.add(((Element) targetElements.item(j)).getAttribute("type"));
			}
			String id = patch.getAttribute("id");
			subPatches.add(singletons.generate(id, new File(location, id).getPath(),
					ApplicabilityTarget.makeOPlanRecognizedApplicableTargetsList(targets)));
		}
		return new EngineeredSystemPatch(bundle.getAttribute("id"), location, subPatches, automations,
				bundle.getAttribute("oplan-version"));
	}
}
