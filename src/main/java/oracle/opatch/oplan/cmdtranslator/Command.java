package oracle.opatch.oplan.cmdtranslator;

import java.util.List;

import model.common.AbstractBaseTarget;

import oracle.opatch.oplan.ExecutionMode;
import oracle.opatch.oplan.exec.api.ExecutionStep;
import oracle.opatch.oplan.graphlib.ConfigGraph;
import oracle.opatch.system.automation.jaxb.ActionType;

/**
 * What an automation action does, as execution steps on the targets of a graph.
 */
public abstract class Command {
	protected final ActionType action;

	public Command(ActionType action) {
		this.action = action;
	}

	protected abstract List<? extends AbstractBaseTarget> getApplicableTargets(ConfigGraph g);

	protected abstract List<ExecutionStep> generateExecutionSteps(ConfigGraph g, List<? extends AbstractBaseTarget> actsOnlyOnTargets);

	public boolean isCommandApplicableForPatchesInContext() {
		return true;
	}

	public boolean shouldIncludeStepInExecutionMode(ExecutionMode exeMode) {
		return true;
	}

	/** The steps of the command on its applicable targets of the graph. */
	public List<ExecutionStep> getExecutionSteps(ConfigGraph g) {
		return generateExecutionSteps(g, getApplicableTargets(g));
	}
}
