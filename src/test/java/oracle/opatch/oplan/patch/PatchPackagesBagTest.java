/*
 * Checks PatchPackagesBag on hand-built patches: one single patch, a bundle of two sub-patches and
 * an engineered system patch of one, each test using a new bag from the factory. It covers listing
 * by kind and by target, the patch list string, the choice of primary patch, and that a patch
 * matching more than once is listed once.
 */
package oracle.opatch.oplan.patch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import java.util.Arrays;
import java.util.Collections;

import org.junit.Test;

import model.patchmodel.EngineeredSystemPatch;
import model.patchmodel.GenericSingletonPatch;
import model.patchmodel.OPatchSingleton;
import model.patchmodel.PatchBundle;

public class PatchPackagesBagTest {
	private final OPatchSingleton single = new OPatchSingleton("S", "/s", Arrays.asList("rac"), null);
	private final GenericSingletonPatch inBundle = new OPatchSingleton("B1", "/b/B1", Arrays.asList("crs", "rac"), null);
	private final PatchBundle bundle = new PatchBundle("B", "/b",
			Arrays.asList(inBundle, new OPatchSingleton("B2", "/b/B2", Arrays.asList("crs"), null)), null);
	private final EngineeredSystemPatch esys = new EngineeredSystemPatch("E", "/e",
			Arrays.<GenericSingletonPatch>asList(new OPatchSingleton("E1", "/e/E1", Arrays.asList("rac"), null)), null, "1");
	private final PatchPackagesBag bag = PatchPackageFactory.getInstance().getPatchPackageBagInstance();

	@Test
	public void bagListsItsPatchesByKindAndTarget() throws Exception {
		bag.add(single);
		bag.add(bundle);
		bag.add(esys);
		assertEquals(Arrays.asList(single, bundle, esys), bag.getBagContents());
		assertEquals(Arrays.asList(single), bag.getSingletonPatches());
		assertEquals(Arrays.asList(bundle), bag.getBundlePatches());
		assertEquals(Arrays.asList(esys), bag.getEngineeredSystemPatches());
		// The count of 4 is the single plus the three sub-patches, not the bundle or the
		// engineered patch themselves.
		assertEquals(4, bag.getAllPatches().size());
		assertEquals(Arrays.asList(single, inBundle, esys.getSubPatches().get(0)),
				bag.getPatchesForTargetType(ApplicabilityTarget.OPlanRecognizedApplicabilityTarget.rac));
		// The list string gives E, B, S for the insertion order S, B, E.
		assertEquals("E, B, S", bag.getPatchesListAsString());
	}

	@Test
	public void primaryPatchIsTheOneSetElseEngineeredSystemElseBundleElseSingle() throws Exception {
		// An empty bag has no primary patch. Each added kind outranks the one before, and
		// setPrimaryPatchPackage takes precedence over the engineered system patch.
		assertEquals(null, bag.getPrimaryPatchPackage());
		bag.add(single);
		assertSame(single, bag.getPrimaryPatchPackage());
		bag.add(bundle);
		assertSame(bundle, bag.getPrimaryPatchPackage());
		bag.add(esys);
		assertSame(esys, bag.getPrimaryPatchPackage());
		bag.setPrimaryPatchPackage(single);
		assertSame(single, bag.getPrimaryPatchPackage());
	}

	@Test
	public void aPatchOfTwoMatchingTargetsIsListedOnce() throws Exception {
		bag.add(new OPatchSingleton("R", "/r", Arrays.asList("rac", "rac"), null));
		// Even with rac repeated in the patch's targets and in the query, R is counted once.
		assertEquals(1, bag.getPatchesForTargetTypes(Collections.nCopies(2, ApplicabilityTarget.OPlanRecognizedApplicabilityTarget.rac)).size());
	}
}
