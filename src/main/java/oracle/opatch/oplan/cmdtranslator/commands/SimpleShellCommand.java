/*
 * Gives shell-based commands their targets and steps: Command.getExecutionSteps calls
 * getApplicableTargets, which picks every OracleHome of the graph, then generateExecutionSteps,
 * which builds the context of each home and asks the subclass for its shell lines.
 */
package oracle.opatch.oplan.cmdtranslator.commands;

import java.util.ArrayList;
import java.util.List;

import model.common.AbstractBaseTarget;
import model.common.OracleHome;

import oracle.opatch.oplan.cmdtranslator.Command;
import oracle.opatch.oplan.cmdtranslator.CommandContext;
import oracle.opatch.oplan.cmdtranslator.CommandUtils;
import oracle.opatch.oplan.engine.ContextPopulator;
import oracle.opatch.oplan.exec.api.ExecutionStep;
import oracle.opatch.oplan.graphlib.ConfigGraph;
import oracle.opatch.system.automation.jaxb.ActionType;

/**
 * A command of shell lines, run in a step on each OracleHome.
 */
public abstract class SimpleShellCommand extends Command {

	public SimpleShellCommand(ActionType automationAction) {
		super(automationAction);
	}

	public abstract List<String> getShellCommands(CommandContext context);

	@Override
	protected List<? extends AbstractBaseTarget> getApplicableTargets(ConfigGraph g) {
		return g.getTargets(OracleHome.class);
	}

	@Override
	protected List<ExecutionStep> generateExecutionSteps(ConfigGraph g, List<? extends AbstractBaseTarget> actsOnlyOnTargets) {
		List<ExecutionStep> steps = new ArrayList<ExecutionStep>();
		for (AbstractBaseTarget target : actsOnlyOnTargets) {
			// The home is linked to its host first and then to the databases, so the host found in
			// this context is the one that holds this home.
			CommandContext context = ContextPopulator.populateContext(g, target);
			// A null name makes the step take the action's type as its name.
			ExecutionStep step = CommandUtils.getBasicExecutionStep(action, context, null);
			for (String cmd : getShellCommands(context)) {
				// Lines become SHELL commands, in the order the subclass returns them.
				step.getCommand().add(new ExecutionStep.Command(cmd));
			}
			steps.add(step);
		}
		return steps;
	}
}
