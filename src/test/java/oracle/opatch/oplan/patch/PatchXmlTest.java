/*
 * Checks the readers of bundle.xml (PatchBundlexml), oneoff inventory (PatchInventory) and patchmd
 * (Patchmd) XML. Each test builds a reader from an inline XML string, then asserts on its getters
 * or on the exception it is expected to throw.
 */
package oracle.opatch.oplan.patch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;

import java.math.BigInteger;
import java.util.Arrays;

import org.junit.Test;

import model.util.BundleValidationException;

/** The rules of the bundle.xml, inventory and patchmd readers. */
public class PatchXmlTest {

	@Test
	public void bundleXmlKeepsEntityOrderTargetsHashAndVersion() throws Exception {
		PatchBundlexml b = new PatchBundlexml("<bundle type='DB'><entity location='2'><target type='rac'/></entity>"
				+ "<entity location='1'/><entity location='2'><target type='crs'/></entity>"
				+ "<automation hash='ff' oplan-version='1.2'/><automation hash='0xff'/></bundle>");
		assertEquals("DB", b.getBundleType());
		// Location "2" appears twice but is listed once, at the position of its first entity.
		assertEquals(Arrays.asList("2", "1"), b.getPatchesOrder());
		// The targets of both entities at location "2" are gathered under that key in document
		// order.
		assertEquals(Arrays.asList("rac", "crs"), b.getPatchToTargetList().get("2"));
		// the invalid second hash keeps the first; the second element has no version
		assertEquals(BigInteger.valueOf(255), b.getOverriddenHash());
		assertNull(b.getMinOplanVersion());
	}

	@Test
	public void bundleXmlRefusals() {
		// The five inputs are: no entity, an entity without location, a target outside any entity,
		// a target without type, and unclosed XML.
		for (String xml : new String[] { "<bundle/>", "<bundle><entity/></bundle>", "<bundle><target type='rac'/></bundle>",
				"<bundle><entity location='1'><target/></entity></bundle>", "<bundle><entity location='1'>" }) {
			// The XML is the assertion message, so a failure names the input that was accepted.
			assertThrows(xml, BundleValidationException.class, () -> new PatchBundlexml(xml));
		}
	}

	@Test
	public void inventoryIdFallsBackToReferenceIdAndIsRequired() {
		assertEquals("7", new PatchInventory("<oneoff_inventory><reference_id number='7'/></oneoff_inventory>").getPatchID());
		PatchInventory none = new PatchInventory("<oneoff_inventory/>");
		// Building from an empty inventory succeeds; the missing data is refused only when a
		// getter is called.
		assertThrows(PatchInventory.PatchInventoryException.class, none::getPatchID);
		assertThrows(PatchInventory.PatchInventoryException.class, none::getMinimumOPatchVersion);
	}

	@Test
	public void patchmdGivesItsSqlCommandsOrRefusesBadXml() throws Exception {
		Patchmd md = new Patchmd("<patchmd><sql><apply> a.sql </apply></sql></patchmd>");
		assertEquals("a.sql", md.getApplySQLPlusCommand());
		// A missing rollback element yields an empty string rather than null, while the apply text
		// above comes back trimmed.
		assertEquals("", md.getRollbackSQLPlusCommand());
		assertThrows(Patchmd.PatchmdParsingException.class, () -> new Patchmd("<patchmd>"));
	}
}
