package oracle.opatch.oplan.cmdtranslator;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import jakarta.xml.bind.JAXB;

import oracle.opatch.oplan.ExecutionMode;
import oracle.opatch.oplan.cmdtranslator.commands.PrePostScriptCommand;
import oracle.opatch.oplan.cmdtranslator.commands.RelinkBinaryRacOn;
import oracle.opatch.oplan.cmdtranslator.commands.RootCrsCommand;
import oracle.opatch.oplan.cmdtranslator.commands.SqlCommand;
import oracle.opatch.oplan.cmdtranslator.commands.SqlPatchCommand;
import oracle.opatch.oplan.exec.api.ExecutionPlan;
import oracle.opatch.oplan.exec.api.ExecutionStep;
import oracle.opatch.oplan.graphlib.ConfigGraph;
import oracle.opatch.oplan.oplan.OPlan;
import oracle.opatch.system.automation.jaxb.ActionType;
import oracle.opatch.system.automation.jaxb.Automation;
import oracle.opatch.system.automation.jaxb.Strategy;

/**
 * Translates automation actions into commands, through the builders of every command.
 */
public class CommandTranslator {
	private static final List<CommandBuilder<?>> builders = Arrays.<CommandBuilder<?>>asList(
			new PrePostScriptCommand.Builder(), new RelinkBinaryRacOn.Builder(), new RootCrsCommand.Builder(),
			new SqlCommand.Builder(), new SqlPatchCommand.Builder());

	/** The command of the first builder that knows the action, or null. */
	public static Command getCommand(ActionType action, Strategy strategy) {
		for (CommandBuilder<?> builder : builders) {
			Command command = builder.getCommand(action, strategy);
			if (command != null) {
				return command;
			}
		}
		return null;
	}

	/**
	 * The plan of an automation XML on the graph: the steps of each action's command, in order,
	 * when the command applies to the patches given and keeps its steps in the mode.
	 */
	public static ExecutionPlan getExecutionPlan(String automationXml, ConfigGraph g, ExecutionMode mode) {
		Automation automation = JAXB.unmarshal(new StringReader(automationXml), Automation.class);
		OPlan.getInstance().getOPlanEnv().setProperty("currentDeploymentSubType", automation.getDeploymentSubType().toString());
		List<ExecutionStep> steps = new ArrayList<ExecutionStep>();
		for (ActionType action : automation.getStrategy().getAction()) {
			Command command = getCommand(action, automation.getStrategy());
			if (command != null && command.isCommandApplicableForPatchesInContext()
					&& command.shouldIncludeStepInExecutionMode(mode)) {
				steps.addAll(command.getExecutionSteps(g));
			}
		}
		return new ExecutionPlan(automation, steps);
	}
}
