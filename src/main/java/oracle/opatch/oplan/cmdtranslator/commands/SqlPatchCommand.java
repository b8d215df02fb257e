/*
 * Builds one execution step per RAC database target. Each step runs the home's OPatch/datapatch
 * with ORACLE_HOME set and ORACLE_SID resolved on the step's host through srvctl. When the action
 * acts on the clone, each context is adjusted before its step is built. An -oh parameter in the
 * action adds the clone home's path to the command. The Builder makes this command only for a
 * CommandAction typed SqlPatch.
 */
package oracle.opatch.oplan.cmdtranslator.commands;

import java.util.ArrayList;
import java.util.List;

import model.common.AbstractBaseTarget;
import model.common.OracleHome;
import model.db_crs.RACDatabase;

import oracle.opatch.oplan.cmdtranslator.Command;
import oracle.opatch.oplan.cmdtranslator.CommandBuilder;
import oracle.opatch.oplan.cmdtranslator.CommandContext;
import oracle.opatch.oplan.cmdtranslator.CommandUtils;
import oracle.opatch.oplan.engine.ContextPopulator;
import oracle.opatch.oplan.exec.api.ExecutionStep;
import oracle.opatch.oplan.graphlib.ConfigGraph;
import oracle.opatch.oplan.oplan.OPlan;
import oracle.opatch.system.automation.jaxb.ActionType;
import oracle.opatch.system.automation.jaxb.CommandAction;
import oracle.opatch.system.automation.jaxb.Strategy;

/**
 * datapatch command.
 */
public class SqlPatchCommand extends Command {

	private static final String ohOption = "-oh";
	/**
	 * Stored as a CommandAction so its clone flag and command parameters can be read.
	 */
	CommandAction automationAction;

	/**
	 * Constructor.
	 */
	public SqlPatchCommand(CommandAction automationAction) {
		super(automationAction);
		this.automationAction = automationAction;
	}

	@Override
	protected List<ExecutionStep> generateExecutionSteps(ConfigGraph g, List<? extends AbstractBaseTarget> actsOnlyOnTargets) {
		List<ExecutionStep> steps = new ArrayList<ExecutionStep>();
		// The targets are treated as RAC databases, matching getApplicableTargets.
		List<RACDatabase> dbs =
				(List<RACDatabase>)actsOnlyOnTargets;
		for (RACDatabase target : dbs) {
			CommandContext context =
					ContextPopulator.populateContext(g, target);
			if (automationAction.isActsOnClone()) {
				ContextPopulator.fixCloneContext(context);
			}
			steps.add(getExecutionStep(context));
		}
		return steps;
	}

	private ExecutionStep getExecutionStep(CommandContext context) {
		ExecutionStep executionStep = CommandUtils.getBasicExecutionStep(automationAction, context, null);

		OracleHome oh = context.getFirstTarget(OracleHome.class);
		RACDatabase db = context.getTarget(RACDatabase.class);

		// ORACLE_SID is the second space-separated field of srvctl's status output for this
		// database's instance on the step's host.
		StringBuilder cmd = new StringBuilder("ORACLE_HOME=" + oh.getPath() + " ORACLE_SID=$("
		             + oh.getPath() + "/bin/srvctl status instance -d " 
				     + db.getDatabaseName() + " -n " + executionStep.getHost().getHostName() + " | cut -d \' \' -f 2) "
				     + oh.getPath() + "/OPatch/datapatch");

 		List<oracle.opatch.system.automation.jaxb.Command> automationCommands = automationAction.getCommand();
 		for (oracle.opatch.system.automation.jaxb.Command c : automationCommands) {
 			for (String param : c.getParameter()) {
 				// Only -oh, matched in any case, is passed on, as lower-case -oh followed by the
 				// clone path; other parameters are dropped. For example, "-OH" with clone
 				// /u01/clone adds " -oh /u01/clone". Each -oh occurrence appends the option again.
 				if (ohOption.equalsIgnoreCase(param)) {
 					cmd.append(" ").append(ohOption).append(" ").append(getCloneHome(context));
 				}
 			}
 		}
		executionStep.getCommand().add(new ExecutionStep.Command(cmd.toString()));
		return executionStep;
	}

	@Override
	protected List<? extends AbstractBaseTarget> getApplicableTargets(ConfigGraph g) {
		return g.getTargets(RACDatabase.class);
	}
	
	/**
	 * Looks up the clone of the context's first Oracle home through the OPlan singleton's
	 * clone-home holder.
	 */
	private String getCloneHome(CommandContext context){
		OracleHome  oh = context.getFirstTarget( OracleHome.class );
		OracleHome clone = OPlan.getInstance().getMakeCloneHome().getHomeClone(oh); 
		return clone.getPath();
	}
	
	/**
	 * Builder for {@code SqlPatchCommand}.
	 */
	public static class Builder implements CommandBuilder {
		public Command getCommand(ActionType actionType, Strategy strategy) {
			if ((actionType instanceof CommandAction) && (actionType.getType().equals(CommandActionType.SqlPatch.toString()))) {
				return new SqlPatchCommand((CommandAction)actionType);
			}
			return null;
		}
	}
}
