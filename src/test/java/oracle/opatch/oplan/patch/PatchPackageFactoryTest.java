/*
 * Checks PatchPackageFactory reading patches from folders, zips and bundle XML streams, and from
 * an id, a location and a target list. The OPlan singleton is reset before each test. fromZip
 * packs the given XML as p/bundle.xml beside one automation file and reads it with /patches/p as
 * the location, from which sub-patch locations are built.
 */
package oracle.opatch.oplan.patch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import model.patchmodel.EngineeredSystemPatch;
import model.patchmodel.GenericSingletonPatch;
import model.patchmodel.OPatchSingleton;
import model.patchmodel.PatchBundle;
import model.patchmodel.PatchPackage;

import oracle.opatch.oplan.Fixtures;
import oracle.opatch.oplan.oplan.OPlanUserException;
import oracle.osysmodel.patchsdk.PatchPackageException;

public class PatchPackageFactoryTest {
	/**
	 * Entities are listed with location 2 before 1, so the tests can show that sub-patches keep
	 * document order; each location becomes the sub-patch id and a path under the package.
	 */
	static final String BUNDLE_XML = "<bundle><entity location='2'><target type='rac'/></entity>"
			+ "<entity location='1'><target type='crs'/></entity></bundle>";
	/**
	 * The first %s is the oplan-version and the second is the tool of the second sub-patch.
	 */
	static final String ESYS_XML = "<engineered-system-patch id='40000000' oplan-version='%s'>"
			+ "<patch id='40000001' tool='OPATCH'><target type='crs'/><target type='db'/></patch>"
			+ "<patch id='40000002' tool='%s'><target type='ilom'/></patch></engineered-system-patch>";

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();
	private final PatchPackageFactory factory = PatchPackageFactory.getInstance();

	@Before
	public void freshOPlan() throws Exception {
		Fixtures.freshOPlan();
	}

	private static List<String> ids(List<GenericSingletonPatch> patches) {
		return patches.stream().map(PatchPackage::getPatchID).toList();
	}

	private PatchPackage fromZip(String bundleXml) throws Exception {
		return factory.getPatchPackageFromZip(Fixtures.zip("p/bundle.xml", bundleXml, "p/automation/a.xml", "<automation/>"), "/patches/p");
	}

	@Test
	public void singlePatchFolderGetsItsInventoryIdPatchmdAndRac() throws Exception {
		// The single example yields an OPatchSingleton with id 31000000, patchmd XML that names
		// the CPU rollback script, and rac as its only target.
		OPatchSingleton patch = (OPatchSingleton) factory.getPatchPackageFromDir(Fixtures.SINGLE);
		assertEquals("31000000", patch.getPatchID());
		assertTrue(patch.getPatchMDxml().contains("catcpu_rollback.sql"));
		assertEquals(Arrays.asList("rac"), patch.getApplicableTargets());
	}

	@Test
	public void bundleFolderGetsItsEntitiesInOrderAndItsAutomations() throws Exception {
		PatchBundle bundle = (PatchBundle) factory.getPatchPackageFromDir(Fixtures.BUNDLE);
		assertEquals("30000000", bundle.getPatchID());
		// Sub-patches come in folder order; the second targets crs and rac, and the bundle carries
		// four automations, the first of them in-place.
		assertEquals(Arrays.asList("30000001", "30000002"), ids(bundle.getSubPatches()));
		assertEquals(Arrays.asList("crs", "rac"), bundle.getSubPatches().get(1).getApplicableTargets());
		assertTrue(((OPatchSingleton) bundle.getSubPatches().get(0)).getPatchMDxml().contains("catbundle.sql"));
		assertEquals(4, bundle.getAutomations().size());
		assertTrue(bundle.getAutomations().get(0).contains("IN_PLACE"));
	}

	@Test
	public void folderOfNoPatchIsRefused() {
		// An empty folder is refused with a PatchPackageException naming it unsupported.
		PatchPackageException e = assertThrows(PatchPackageException.class, () -> factory.getPatchPackageFromDir(tmp.getRoot()));
		assertTrue(e.getMessage().contains("not supported and could not be validated"));
	}

	@Test
	public void bundleZipGivesTheBundleWithItsAutomations() throws Exception {
		PatchBundle bundle = (PatchBundle) fromZip(BUNDLE_XML);
		assertEquals(Arrays.asList("2", "1"), ids(bundle.getSubPatches()));
		// A sub-patch location joins the package location and the entity location.
		assertEquals("/patches/p/1", bundle.getSubPatches().get(1).getPatchLocation());
		assertEquals(Arrays.asList("<automation/>"), bundle.getAutomations());
	}

	@Test
	public void engineeredSystemZipKeepsOnlyRecognizedSubPatchesFoldedToRac() throws Exception {
		// 1.0 is the running version, 1.0.0, written shorter
		EngineeredSystemPatch esys = (EngineeredSystemPatch) fromZip(String.format(ESYS_XML, "1.0", "FIRMWARE"));
		assertEquals("40000000", esys.getPatchID());
		// The FIRMWARE sub-patch is dropped, and the OPATCH one keeps its id while its crs and db
		// targets are reported as rac.
		assertEquals(Arrays.asList("40000001"), ids(esys.getSubPatches()));
		assertEquals(Arrays.asList("rac"), esys.getSubPatches().get(0).getApplicableTargets());
		assertEquals(Arrays.asList("<automation/>"), esys.getAutomations());
	}

	@Test
	public void engineeredSystemZipErrors() {
		// Once OPATCH is renamed OS, neither sub-patch is supported, and reading fails.
		PatchPackageException none = assertThrows(PatchPackageException.class,
				() -> fromZip(String.format(ESYS_XML, "1.0", "FIRMWARE").replace("'OPATCH'", "'OS'")));
		assertTrue(none.getMessage().contains("doesn't contain any supported sub patches"));

		// An oplan-version of 1.0.1 against the running 1.0.0 is refused with an
		// OPlanUserException naming both versions.
		OPlanUserException old = assertThrows(OPlanUserException.class, () -> fromZip(String.format(ESYS_XML, "1.0.1", "OS")));
		assertTrue(old.getMessage().contains("1.0.1") && old.getMessage().contains("1.0.0"));

		// A root element that is neither bundle nor engineered-system-patch is refused.
		PatchPackageException neither = assertThrows(PatchPackageException.class, () -> fromZip("<readme/>"));
		assertTrue(neither.getMessage().contains("neither a Bundle Patch nor an Engineered System Patch"));
	}

	@Test
	public void bundleStreamReadsBothFormatsWithoutAutomations() throws Exception {
		// Stream reading accepts both XML forms but has no automations, so the bundle's list is
		// null; an oplan-version of 0.9 does not stop it here.
		PatchBundle bundle = (PatchBundle) factory.getPatchBundleFromBundleStream(
				new ByteArrayInputStream(BUNDLE_XML.getBytes(StandardCharsets.UTF_8)), "/patches/p");
		assertEquals(Arrays.asList("2", "1"), ids(bundle.getSubPatches()));
		assertNull(bundle.getAutomations());
		EngineeredSystemPatch esys = (EngineeredSystemPatch) factory.getPatchBundleFromBundleStream(
				new ByteArrayInputStream(String.format(ESYS_XML, "0.9", "OS").getBytes(StandardCharsets.UTF_8)), "/patches/e");
		assertEquals(Arrays.asList("40000001"), ids(esys.getSubPatches()));
	}

	@Test
	public void patchOfIdLocationAndTargets() throws Exception {
		// The targets come back in the order given.
		OPatchSingleton patch = (OPatchSingleton) factory.getPatchPackage("123", "/patches/123", Arrays.asList("rac", "crs"));
		assertEquals("123", patch.getPatchID());
		assertEquals("/patches/123", patch.getPatchLocation());
		assertEquals(Arrays.asList("rac", "crs"), patch.getApplicableTargets());
	}
}
