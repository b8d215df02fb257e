/*
 * Checks that CommandTranslator turns an automation strategy in XML into execution steps on the
 * example cluster from Fixtures.graph. Each test first resets the OPlan singleton or fills it with
 * example patches, because translation reads the patches bag of the current OPlan. The plan
 * helpers wrap the actions in an IN_PLACE APPLY automation, which is ROLLING in OPLAN mode unless
 * told otherwise. The lines helper flattens a step to its command strings so whole steps can be
 * compared.
 */
package oracle.opatch.oplan.cmdtranslator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;

import model.patchmodel.GenericSingletonPatch;
import model.patchmodel.OPatchSingleton;
import model.patchmodel.PatchBundle;

import oracle.opatch.oplan.ExecutionMode;
import oracle.opatch.oplan.Fixtures;
import oracle.opatch.oplan.exec.api.ExecutionPlan;
import oracle.opatch.oplan.exec.api.ExecutionStep;
import oracle.opatch.oplan.oplan.OPlanInternalException;

/** Each command, translated from an automation action and run on the example cluster. */
public class CommandTranslatorTest {
	/**
	 * This is the Oracle home on both nodes of the example cluster; its clone is this path plus
	 * _clone.
	 */
	static final String HOME = "/u01/app/product/db_1";
	/**
	 * Format it with %1$s as the home. It follows a "cd home" that the tests prepend, then runs
	 * sqlplus as sysdba with ORACLE_SID taken from srvctl on node1, so the whole first line reads
	 * "cd HOME ; ORACLE_HOME=HOME ...".
	 */
	static final String SQLPLUS = " ; ORACLE_HOME=%1$s ORACLE_SID=$(%1$s/bin/srvctl status instance -d orcl -n node1 | cut -d ' ' -f 2) %1$s/bin/sqlplus / as sysdba";

	private static ExecutionPlan plan(String subType, ExecutionMode mode, String actions) throws Exception {
		return CommandTranslator.getExecutionPlan("<automation operation='APPLY' deployment-type='IN_PLACE' deployment-sub-type='"
				+ subType + "'><strategy>" + actions + "</strategy></automation>", Fixtures.graph(), mode);
	}

	private static ExecutionPlan plan(String actions) throws Exception {
		return plan("ROLLING", ExecutionMode.OPLAN, actions);
	}

	private static List<String> lines(ExecutionStep step) {
		return step.getCommand().stream().map(ExecutionStep.Command::getCommand).toList();
	}

	/**
	 * The type argument is raw attribute text placed into the tag. Each command is
	 * "LOCATION:text", split at the first colon only so the text may contain colons, and every
	 * sql-command gets the fatal-error text Stop.
	 */
	private static String sql(String type, String... commands) {
		StringBuilder action = new StringBuilder("<apply-sql-action connect-as='sysdba' " + type + ">");
		for (String c : commands) {
			action.append("<sql-command type='" + c.split(":", 2)[0] + "'><command>" + c.split(":", 2)[1] + "</command>"
					+ "<error-handling fatal-error='Stop.'/></sql-command>");
		}
		return action.append("</apply-sql-action>").toString();
	}

	@Test
	public void rootcrsRunsOnEachHomeWithItsPathAndNonRollingLast() throws Exception {
		Fixtures.freshOPlan();
		String action = "<command-action type='rootcrs'><command><source>rootcrs.pl</source>"
				+ "<parameter>-DSTCRSHOME</parameter><parameter> -patch </parameter></command></command-action>";
		List<ExecutionStep> steps = plan(action).getSteps();
		assertEquals(2, steps.size());
		assertEquals("node2", steps.get(1).getHost().getHostName());
		String line = "/usr/bin/perl " + HOME + "/crs/install/rootcrs.pl -dstcrshome " + HOME + " -patch";
		assertEquals(Arrays.asList(line), lines(steps.get(0)));
		assertEquals(Arrays.asList(line + " -nonrolling"),
				lines(plan("NON_ROLLING_UPGRADE", ExecutionMode.OPLAN, action).getSteps().get(1)));
	}

	@Test
	public void relinkRunsInTheCloneOfEachHome() throws Exception {
		Fixtures.freshOPlan();
		// Relink cds into the clone's rdbms/lib and sets ORACLE_HOME to the clone, on each of the
		// two homes.
		List<ExecutionStep> steps = plan("<command-action type='RelinkBinaryRacOn'/>").getSteps();
		assertEquals(2, steps.size());
		assertEquals(Arrays.asList("cd " + HOME + "_clone/rdbms/lib; ORACLE_HOME=" + HOME + "_clone make -f ins_rdbms.mk rac_on ioracle"),
				lines(steps.get(1)));
	}

	@Test
	public void prePostScriptRunsFromThePatchOutsideTheBundleElseTheRacOnlyOne() throws Exception {
		// The padded source " pre.sh " is expected to come out trimmed in the script path.
		String action = "<command-action type='PrePostScript'><command><source> pre.sh </source><parameter>-x</parameter></command></command-action>";
		Fixtures.oplanWith(Fixtures.BUNDLE, Fixtures.SINGLE);
		List<ExecutionStep> steps = plan(action).getSteps();
		assertEquals(2, steps.size());
		// With both examples in the bag, the script comes from the single patch's custom/scripts;
		// with only the bundle, it comes from the bundle's sub-patch 30000001.
		assertEquals(Arrays.asList(Fixtures.SINGLE + "/custom/scripts/pre.sh -x"), lines(steps.get(0)));

		Fixtures.oplanWith(Fixtures.BUNDLE);
		assertEquals(Arrays.asList(Fixtures.BUNDLE + "/30000001/custom/scripts/pre.sh -x"), lines(plan(action).getSteps().get(0)));

		Fixtures.oplanWith(Fixtures.SINGLE);
		// With only the single patch in the bag, no step is made at all.
		assertTrue(plan(action).getSteps().isEmpty());

		// A bundle whose only sub-patch targets crs and rac makes translation throw
		// OPlanInternalException.
		Fixtures.freshOPlan().getOPlanEnv().getPatchesBag().add(new PatchBundle("B", "/b",
				Arrays.<GenericSingletonPatch>asList(new OPatchSingleton("1", "/b/1", Arrays.asList("crs", "rac"), null)), null));
		assertThrows(OPlanInternalException.class, () -> plan(action));
	}

	@Test
	public void applySqlRunsThePatchmdSqlOfEachRacPatchOnEachDatabase() throws Exception {
		Fixtures.oplanWith(Fixtures.BUNDLE, Fixtures.SINGLE);
		List<ExecutionStep> steps = plan(sql("type='apply'", "INLINE_SOURCE:x", "SCRIPT_IN_ORACLE_HOME:y")).getSteps();
		assertEquals(1, steps.size());
		assertEquals("node1", steps.get(0).getHost().getHostName());
		// There is one step on node1 for the one database: the cd and sqlplus line, then the
		// patchmd SQL of each rac patch. For type apply, the given texts x and y do not appear.
		assertEquals(Arrays.asList("cd " + HOME + String.format(SQLPLUS, HOME), "@rdbms/admin/catbundle.sql psu apply", "@rdbms/admin/catcpu.sql"),
				lines(steps.get(0)));
		// Lines after the first are marked SQL, which writeBody in the readme styles as pre.sql.
		assertEquals(ExecutionStep.Command.CommandType.SQL, steps.get(0).getCommand().get(1).getType());

		// ROLLBACK in upper case still selects the rollback scripts; subList(1, 3) skips the cd
		// line.
		assertEquals(Arrays.asList("@rdbms/admin/catpsu_rollback.sql", "@rdbms/admin/catcpu_rollback.sql"),
				lines(plan(sql("type='ROLLBACK'", "INLINE_SOURCE:x")).getSteps().get(0)).subList(1, 3));
		// For switchback the inline text is kept, with ${ORACLE_HOME} and ${PATCH_TYPE} filled in,
		// giving one line per patch kind: PSU, then CPU.
		assertEquals(Arrays.asList("@" + HOME + "/admin/PSU rollback", "@" + HOME + "/admin/CPU rollback"),
				lines(plan(sql("type='switchback'", "INLINE_SOURCE:@${ORACLE_HOME}/admin/${PATCH_TYPE} rollback")).getSteps().get(0)).subList(1, 3));
		// A switchback with no commands still yields an SQL line, and that line is empty.
		assertEquals("", lines(plan(sql("type='switchback'")).getSteps().get(0)).get(1));
		// restore runs the apply script from under the clone's home.
		assertEquals("@" + HOME + "_clone/rdbms/admin/catbundle.sql psu apply",
				lines(plan(sql("type='restore'", "INLINE_SOURCE:x")).getSteps().get(0)).get(1));

		// a rollback script of no known patch kind keeps ${PATCH_TYPE}; a patch with none adds no SQL
		for (String rollback : Arrays.asList("<rollback>$ORACLE_HOME/x.sql</rollback>", "")) {
			// Each pass resets the OPlan, so the bag holds only this one rac patch.
			Fixtures.freshOPlan().getOPlanEnv().getPatchesBag().add(new OPatchSingleton("1", "/p/1", Arrays.asList("rac"),
					"<patchmd><sql>" + rollback + "</sql></patchmd>"));
			assertEquals(rollback.isEmpty() ? "" : "@" + HOME + "/admin/${PATCH_TYPE} rollback",
					lines(plan(sql("type='switchback'", "INLINE_SOURCE:@${ORACLE_HOME}/admin/${PATCH_TYPE} rollback")).getSteps().get(0)).get(1));
		}
	}

	@Test
	public void applySqlOfAnotherTypeRunsItsOwnSqlInTheCloneWhenItActsOnIt() throws Exception {
		Fixtures.freshOPlan();
		String clone = HOME + "_clone";
		// For another type, its own command runs: spaces are trimmed, ${ORACLE_HOME} becomes the
		// clone because acts-on-clone is true, DB_NAME and HOST_NAME are filled, and the unknown
		// ${X} is left as it is.
		ExecutionStep step = plan(sql("type='check' acts-on-clone='true'", "SCRIPT_IN_ORACLE_HOME: @${ORACLE_HOME}/c.sql ${DB_NAME} ${HOST_NAME} ${X} ")).getSteps().get(0);
		assertEquals(Arrays.asList("cd " + clone + String.format(SQLPLUS, clone), "@" + clone + "/c.sql orcl node1 ${X}"), lines(step));
		// The fatal-error text of each sql-command becomes that command's error message.
		assertEquals("Stop.", step.getCommand().get(1).getErrorMessage());

		String inClone = sql("type='check'", "SCRIPT_IN_CLONED_ORACLE_HOME:x");
		// A script in the cloned home cds into the clone, but ORACLE_HOME stays the original home
		// unless the action acts on the clone.
		assertTrue(lines(plan(inClone).getSteps().get(0)).get(0).startsWith("cd " + clone + " ; ORACLE_HOME=" + HOME + " "));
		String inCloneActingOnIt = sql("type='check' acts-on-clone='true'", "SCRIPT_IN_CLONED_ORACLE_HOME:x");
		assertTrue(lines(plan(inCloneActingOnIt).getSteps().get(0)).get(0).startsWith("cd " + clone + " ; ORACLE_HOME=" + clone + " "));
	}

	@Test
	public void applySqlRefusesMixedScriptLocationsAndStreamsIsLeftOutInEm() throws Exception {
		Fixtures.freshOPlan();
		// Mixing script locations within one action throws IllegalArgumentException.
		assertThrows(IllegalArgumentException.class,
				() -> plan(sql("type='check'", "INLINE_SOURCE:x", "SCRIPT_IN_CLONED_ORACLE_HOME:y")));
		String streams = sql("type='streams'", "INLINE_SOURCE:x");
		// A streams action yields no step in EM mode and one step in OPLAN mode.
		assertTrue(plan("ROLLING", ExecutionMode.EM, streams).getSteps().isEmpty());
		assertEquals(1, plan("ROLLING", ExecutionMode.OPLAN, streams).getSteps().size());
	}

	@Test
	public void sqlPatchRunsDatapatchOnEachDatabaseWithTheCloneAsOh() throws Exception {
		Fixtures.freshOPlan();
		List<ExecutionStep> steps = plan("<command-action type='SqlPatch'><command><source>datapatch</source>"
				+ "<parameter>-verbose</parameter><parameter>-OH</parameter></command></command-action>").getSteps();
		assertEquals(1, steps.size());
		// datapatch runs from the original home's OPatch with the SID from node1; -OH is
		// lowercased and followed by the clone path, and -verbose does not appear in the line.
		assertEquals(Arrays.asList("ORACLE_HOME=" + HOME + " ORACLE_SID=$(" + HOME + "/bin/srvctl status instance -d orcl -n node1 | cut -d ' ' -f 2) "
				+ HOME + "/OPatch/datapatch -oh " + HOME + "_clone"), lines(steps.get(0)));
	}
}
