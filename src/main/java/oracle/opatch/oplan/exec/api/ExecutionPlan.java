/*
 * Holds the automation a plan came from with its steps; ExeuctionPlanUtil filters plans by the
 * automation's operation, and the list is returned as it was given.
 */
package oracle.opatch.oplan.exec.api;

import java.util.List;

import oracle.opatch.system.automation.jaxb.Automation;

/**
 * The steps that carry out one automation.
 */
public class ExecutionPlan {
	private final Automation automation;
	private final List<ExecutionStep> steps;

	public ExecutionPlan(Automation automation, List<ExecutionStep> steps) {
		this.automation = automation;
		this.steps = steps;
	}

	public Automation getAutomation() {
		return automation;
	}

	public List<ExecutionStep> getSteps() {
		return steps;
	}
}
