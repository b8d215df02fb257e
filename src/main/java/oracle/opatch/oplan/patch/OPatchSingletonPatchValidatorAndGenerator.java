package oracle.opatch.oplan.patch;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import model.patchmodel.GenericSingletonPatch;
import model.patchmodel.OPatchSingleton;
import model.patchmodel.PatchPackage;
import model.patchmodel.PatchingTool;

import oracle.opatch.oplan.oplan.IOUtils;
import oracle.osysmodel.patchsdk.PatchPackageException;
import oracle.osysmodel.patchsdk.PatchValidatorAndGenerator;

/**
 * Recognizes a single OPatch patch folder by its etc/config/inventory.xml; the patch ID comes
 * from that inventory and the patchmd.xml beside it is kept with the patch.
 */
public class OPatchSingletonPatchValidatorAndGenerator implements PatchValidatorAndGenerator {
	private static final String INVENTORY = "etc/config/inventory.xml";
	private static final String PATCHMD = "etc/config/patchmd.xml";

	public String getPatchTool() {
		return PatchingTool.OPATCH.toString();
	}

	public boolean validate(String location) {
		return new File(location, INVENTORY).isFile();
	}

	public PatchPackage generate(String location) throws PatchPackageException {
		String patchId = new PatchInventory(read(new File(location, INVENTORY))).getPatchID();
		return generate(patchId, location, new ArrayList<String>());
	}

	/**
	 * The patch at location with the given targets, carrying its patchmd.xml when the location
	 * holds one.
	 */
	public OPatchSingleton generate(String patchId, String location, List<String> applicableTargets) throws PatchPackageException {
		File patchmd = new File(location, PATCHMD);
		return new OPatchSingleton(patchId, location, applicableTargets, patchmd.isFile() ? read(patchmd) : null);
	}

	/**
	 * Adds to the patch each of the targets it doesn't have yet.
	 */
	public static void addApplicabilityTargets(GenericSingletonPatch patch, List<String> applicableTargets) {
		List<String> targets = new ArrayList<String>(patch.getApplicableTargets());
		for (String target : applicableTargets) {
			if (!targets.contains(target)) {
				targets.add(target);
			}
		}
		patch.setApplicableTargets(targets);
	}

	static String read(File file) throws PatchPackageException {
		try (InputStream in = new FileInputStream(file)) {
			return IOUtils.getContent(in);
		} catch (IOException e) {
			throw new PatchPackageException("Couldn't read " + file, e);
		}
	}
}
